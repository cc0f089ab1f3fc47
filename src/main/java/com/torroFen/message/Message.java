/*
 * Abstract base for HTTP responses: a subclass sets msg, code and type in fillMessage, and toBytes
 * then builds an HTTP/1.0 status line, headers and body from them. Content-Length comes from
 * getSize, which reads msg rather than the size field.
 */
package com.torroFen.message;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class Message {
	/** The raw bytes data */
	protected byte[] msg = null;
	/** The return code of the message : 200 OK, 404 Impossible */
	protected int code;
	/** MIME type of msg*/
	protected String type;
	protected int size;

	public Message(String type) {
		super();
		this.type = type;
	}

	/** Fill {@link #msg} with the required data*/
	public abstract boolean fillMessage();
	
	public int getSize() {
		// If fillMessage never set msg, the length is 0, so Content-Length is 0 and no body
		// follows.
		if (msg == null )
			return 0;
		else
			return msg.length;
	}

	public byte[] toBytes() {
		StringBuffer sb = new StringBuffer();
		// Any code other than 200, such as 404, gets the reason "Not Found".
		sb.append("HTTP/1.0 "+getCode()+(getCode() == 200 ? " OK" : " Not Found")+"\n");
		Date aujourdhui = new Date();
		final DateFormat fullDateFormatEN = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, new Locale("EN", "en"));
		sb.append("Date: "+fullDateFormatEN.format(aujourdhui)+"\n");
		sb.append("Server: Jordan Simple HTTP and REST Serveur\n");
		sb.append("Content-Type: "+getType()+"\n");
		sb.append("Content-Length: "+getSize()+"\n");
		// TODO: calculer une vrai date
		sb.append("Expires: Sat, 01 Jan 2020 00:59:59 GMT\n");
		sb.append("Last-modified: Fri, 09 Aug 1996 14:21:40 GMT\n");
		// This blank line ends the headers, and the body bytes follow it directly.
		sb.append("\n");
		byte[] headBytes = sb.toString().getBytes();
		int msgLen = (msg == null ? 0 : msg.length);
		byte[] bytes = new byte[headBytes.length + msgLen];
		
		int i;
		// The header is copied first, and i ends at headBytes.length, so a 150-byte header puts
		// msg[0] at bytes[150].
		for (i = 0; i < headBytes.length; i++)
			bytes[i] = headBytes[i];
		for (int j = 0; j < msgLen; j++)
			bytes[i+j] = msg[j];
		
		return bytes;
	}

	public String getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public String summary() {
		StringBuffer sb = new StringBuffer("<- ");
		sb.append(getCode());
		return sb.toString();
	}
}
