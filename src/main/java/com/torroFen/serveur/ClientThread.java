package com.torroFen.serveur;

import com.torroFen.message.FileMessage;
import com.torroFen.message.Message;
import com.torroFen.message.ServiceMessage;
import com.torroFen.services.ServiciesIndex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class ClientThread extends Thread {
	public static boolean verbose = false;
    private Socket socket;
    private ServiciesIndex index;

    public ClientThread(ServiciesIndex index, Socket socket) {
        this.index = index;
        this.socket = socket;
    }

    @Override
    public void run() {
        String getCommand= "";
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // Reads up to the blank line that ends the headers. The last GET or POST line read
            // wins.
            while ((line = in.readLine())!= null) {
                if (line.startsWith("GET") || line.startsWith("POST")) {
                	if (verbose)
                		System.out.println(line);
                    getCommand = line;
                }
                if (line.isEmpty())
                    break;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // "GET /a.txt?x=1 HTTP/1.1" becomes "/a.txt?x=1". Inner spaces are removed too.
        String request = getCommand.replaceAll("GET ", "").replaceAll("POST ", "").replaceAll(" HTTP/.*","").replaceAll(" ","");
        if (verbose)
        	System.out.println("-> " + request);
        // A missing request line would give "", which ServiceMessage cannot cut with substring(1).
        // A non-empty placeholder falls through to 404.
        if (request.equals(""))
            request = "ezkdjfbvkjbdfjndcjnzfjnofonfojnzofjneozfjbnozjfnozjfn";
        try {
			Message msg = getReturnMessage(request);
			if (verbose)
				System.out.println(msg.summary());

			OutputStream os = socket.getOutputStream();
			os.write(msg.toBytes());
			// One request per connection; closing the stream ends the exchange.
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also when the client has left or a service throws.
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        
    }
    
	/**
	 * Create a message to send to the Simple HTTP (or REST) Client
	 * @param request
	 *            the request of the client (e.g. /foo/test.txt?user=Neo) with eventual arguments for REST requests
	 * @return the message answering the request (a service answer or the content of a file)
	 */
    public Message getReturnMessage(String request) {
    	// Array order sets priority: a service name is tried before a file of the same path.
    	Message[] msgTypes = new Message[] { new ServiceMessage(request, index), new FileMessage(request) };
    	
    	int idx = 1;
    	Message msg = msgTypes[0];
    	// Stops at the first message that fills. If none does, the last one is returned, carrying
    	// its 404 code.
    	while (! msg.fillMessage() && idx < msgTypes.length) {
    		msg = msgTypes[idx];
    		idx++;  		
    	}
    	
		return msg;
    }
    
}
