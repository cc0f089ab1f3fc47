package com.torroFen.message;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.activation.MimetypesFileTypeMap;

/**
 * Message build from a file. If the path match with a file in the root directory the file content is returned in the message,
 * otherwise a 404 message is sent.
 * File 's MIME type is computed before content injection.
 *
 */
public class FileMessage extends Message {
	private String path;
	private File file;
	private static File root;
	
	public FileMessage(String path) {
		// The MIME type is set below, from the file that is sent.
		super(null);

		// Some simple HTTP request contain ?request and must be treated here
		if (path.contains("?")) {
			// "/a.txt?x=1" becomes "/a.txt"; everything after the first "?" is dropped.
			this.path = path.split("\\?")[0];
		} else {
			this.path = path;
		}
			
		// Indicate the error if nothing is replaced from ServiceMessage and FileMessage
		code = 404;
		
		// Requires setRoot to have been called first, since root is static. "/" (query cut) maps
		// to index.html.
		if (this.path.equals("/"))
			this.path = root.getPath() + "/index.html";
		else
			this.path = root.getPath() + this.path;
		type = searchType(this.path);
	}

	/**
	 * Find the file's MIME type from path
	 */
	private static String searchType(String path) {
		File file = new File(path);
		MimetypesFileTypeMap mftm = new MimetypesFileTypeMap();
		return mftm.getContentType(file);
	}

	/**
	 * Fill the message with the path content if path is correct
	 */
	@Override
	public boolean fillMessage() {
		// Besides the check, this assigns file, which the read below uses.
		if (! isCorrectPath())
			return false;
		
		try {
			msg = Files.readAllBytes(Paths.get(file.getPath()));
		} catch (IOException e) {
			// An unreadable file keeps its 404 code.
			e.printStackTrace();
			return false;
		}
		code = 200;
		return true;
	}

	/**
	 * Tells if the path is below root directory and if it points to a regular file or not
	 */
	private boolean isCorrectPath() {
		file = new File(path);
		Path abs;
		Path rootAbs;
		try {
			// normalize folds ".." segments, so "/../x" resolves outside root and fails the
			// startsWith test.
			abs = file.toPath().toAbsolutePath().normalize();
			rootAbs = root.toPath().toAbsolutePath().normalize();
		} catch (InvalidPathException e) {
			return false;
		}
		if (! abs.startsWith(rootAbs))
			return false;
		else
			return (file.exists() && ! file.isDirectory());
	}
	
	@Override
	public String summary() {
		return super.summary() + " " + path;
	}
	
	public static void setRoot(File directory) {
		root = directory;
	}
}
