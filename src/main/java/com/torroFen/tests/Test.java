/*
 * Starts the server on the port given as the first argument, or 4242, with verbose logging and one
 * service registered under "Test".
 */
package com.torroFen.tests;

import com.torroFen.serveur.ClientThread;
import com.torroFen.serveur.Serveur;

import java.io.File;

public class Test {
    public static void main(String[] args) {
        int port = (args.length > 0 ? Integer.parseInt(args[0]) : 4242);
        
        Serveur server = new Serveur(new File("www"), port);
        ClientThread.verbose = true;
        server.getIndex().put("Test", new TestService());
        server.start();
    }
}
