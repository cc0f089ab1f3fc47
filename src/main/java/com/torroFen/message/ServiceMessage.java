package com.torroFen.message;

import com.torroFen.services.Service;
import com.torroFen.services.ServiciesIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Message build from a request. A service is computed from the request and returned in the message after
 * filling the arguments in the service.
 * <br/> <b>Type is set to text/plain by default</b>
 *
 */
public class ServiceMessage extends Message {

	private Service service;
	private Map<String, String> args;
	private String request;

	public ServiceMessage(String request, ServiciesIndex index) {
		super("text/plain");
		String[] splitRequest = request.split("\\?");
		// Drops the leading "/": "/Test?a=1" names service "Test". Request must not be empty.
		String servName = splitRequest[0].substring(1);
		service = index.containsKey(servName) ? index.get(servName) : null;
		this.request = splitRequest[0];
		args = new HashMap<>();
		if (splitRequest.length > 1) {
			String[] splitArgs = splitRequest[1].split("&");
			for (String arg : splitArgs) {
				// "a=1&b" gives {a="1", b=""}. A repeated key keeps its last value.
				String[] splitArg = arg.split("=");
				args.put(splitArg[0], splitArg.length > 1 ? splitArg[1] : "");
			}
		}
	}

	@Override
	public boolean fillMessage() {
		// Returning false lets the caller fall back to the next message type.
		if (service == null)
			return false;
		
		StringBuffer sb = new StringBuffer(service.getAnswer(args));
		
		msg = sb.toString().getBytes();
		size = sb.length();
		code = 200;
		return true;
	}
	
	@Override
	public String summary() {
		return super.summary() + " " + request;
	}
}
