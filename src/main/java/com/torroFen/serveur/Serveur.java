package com.torroFen.serveur;

import com.torroFen.message.FileMessage;
import com.torroFen.services.ServiciesIndex;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Serveur extends Thread {
	private ServerSocket ss;
	private int port;
	private volatile boolean run;
	private ServiciesIndex index;

	public Serveur(int port) {
		// "www" is resolved against the working directory.
		this(new File("www"), port);
	}

	public Serveur(File rootDirectory, int port) {
		this.port = port;
		this.run = true;
		try {
			ss = new ServerSocket(this.port);
		} catch (IOException e) {
			// A port already in use fails here, before the launch message.
			throw new UncheckedIOException(e);
		}
		System.out.println("Server lanch on port : " + port);
		this.index = new ServiciesIndex();
		// Root is static, so it is shared by every Serveur. The last constructed one sets it for
		// all file requests.
		FileMessage.setRoot(rootDirectory);
		
		// mkdir creates only the last directory level.
		if (! rootDirectory.exists())
			rootDirectory.mkdir();
	}

	@Override
	public void run() {
		// stopServer closes the listening socket, which ends a blocked accept.
		while (run) {
			Socket clientSocket = null;
			try {
				clientSocket = ss.accept();
				// Création du thread client
				ClientThread ct = new ClientThread(index, clientSocket);
				ct.start();
			} catch (IOException e) {
				if (run)
					e.printStackTrace();
			}

		}

	}

	public void stopServer() {
		run = false;
		try {
			ss.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get the service index. using the name of the file create the service
	 * index when you create a new service :<br>
	 * <b>index.put("serviceCalling", new ServiceClass())</b>.
	 * 
	 * @return the service index
	 */
	public ServiciesIndex getIndex() {
		return index;
	}
}
