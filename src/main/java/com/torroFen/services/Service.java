package com.torroFen.services;

import java.util.Map;

/**
 * The Service Interface allow the creator to simply add a service to the
 * server<br>
 * To add a service create a java class implements Service and then put it in
 * the Index<br>
 * you can add directly a new service using the following method:
 * {@link com.torroFen.serveur.Serveur#getIndex()}
 *
 */
public interface Service {
	/**
	 * Method called by the client to get an answer. This method can be used to
	 * do REST request or any processes to generate the answer. You must
	 * implement all the service behavior in this method.
	 * 
	 * @param args
	 *            : A Map containing the arguments passed by the client in the
	 *            request.
	 * @return the answer wrapped in a StringBuffer.
	 */
	public abstract StringBuffer getAnswer(Map<String, String> args);

}
