/*
 * Tests a small HTTP server end to end over real sockets. Before each test, a temp folder gets a
 * web root with files, a subdirectory and a file outside it. A Serveur is then started on a free
 * port, with an Echo service added to its index, and after each test it must stop within five
 * seconds. Each test sends raw request text through send and checks the raw answer: the status
 * line, the headers, and the body after the blank line.
 */
package com.torroFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torroFen.serveur.ClientThread;
import com.torroFen.serveur.Serveur;
import com.torroFen.tests.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

class ServeurTest {
	@TempDir
	Path tmp;
	private int port;
	private Serveur server;

	@BeforeEach
	void start() throws IOException {
		// secret.txt sits one level above the root, so the ../ request has a real file it must
		// fail to reach.
		Path root = Files.createDirectories(tmp.resolve("www"));
		Files.writeString(root.resolve("index.html"), "<h1>index</h1>");
		Files.writeString(root.resolve("a.txt"), "hello");
		// A file is named like the Echo service, so the tests show that the service is answered
		// instead of the file.
		Files.writeString(root.resolve("Echo"), "the file");
		// An empty directory, which must answer 404 rather than anything else.
		Files.createDirectories(root.resolve("sub"));
		Files.writeString(tmp.resolve("secret.txt"), "outside the root");
		port = freePort();
		server = new Serveur(root.toFile(), port);
		// A service of one's own: answers its arguments, sorted.
		server.getIndex().put("Echo", args -> new StringBuffer(new TreeMap<>(args).toString()));
		server.start();
	}

	@AfterEach
	void stop() {
		// If stopServer hangs, the test fails after five seconds instead of blocking the run.
		assertTimeoutPreemptively(Duration.ofSeconds(5), server::stopServer);
	}

	@org.junit.jupiter.api.Test
	void mainStartsOnTheGivenPortWithTheExampleService() throws IOException {
		// This needs its own port, because the shared server already holds port.
		int mainPort = freePort();
		Test.main(new String[] { String.valueOf(mainPort) });
		String answer = send(mainPort, "GET /Test?user=Neo HTTP/1.1");
		assertTrue(answer.startsWith("HTTP/1.0 200"), answer);
		assertTrue(answer.contains("Ceci est un test de service"), answer);
		// www is resolved against the working directory, not the temp folder.
		assertTrue(new File("www").isDirectory());
	}

	@org.junit.jupiter.api.Test
	void servesFilesWithTheirTypeTheQueryIgnored() throws IOException {
		assertOk(send(port, "GET / HTTP/1.1"), "text/html", "<h1>index</h1>");
		assertOk(send(port, "GET /?x=1 HTTP/1.1"), "text/html", "<h1>index</h1>");
		String file = send(port, "GET /a.txt?x=1 HTTP/1.1");
		assertOk(file, "text/plain", "hello");
		// 5 is the byte count of hello, and the header line ends with a bare newline.
		assertTrue(file.contains("Content-Length: 5\n"), file);
	}

	@org.junit.jupiter.api.Test
	void answers404ForMissingFolderOrOutsideTheRoot() throws IOException {
		// Covers a missing file, a directory, and a path escaping the root.
		for (String path : new String[] { "/missing.txt", "/sub", "/../secret.txt" }) {
			String answer = send(port, "GET " + path + " HTTP/1.1");
			assertTrue(answer.startsWith("HTTP/1.0 404"), path + ": " + answer);
			assertTrue(answer.contains("Content-Length: 0\n"), path + ": " + answer);
		}
	}

	@org.junit.jupiter.api.Test
	void callsOwnServiceByNameWithItsArgumentsBeforeAFile() throws IOException {
		assertOk(send(port, "GET /Echo?a=1&b HTTP/1.1"), "text/plain", "{a=1, b=}");
		// With no query the arguments are empty, so the body is {}.
		assertTrue(send(port, "GET /Echo HTTP/1.1").endsWith("\n\n{}"));
	}

	@org.junit.jupiter.api.Test
	void callsTheServiceFromAPostLine() throws IOException {
		// send appends the blank line that ends these headers.
		String answer = send(port, "POST /Echo?a=1 HTTP/1.1\r\nContent-Length: 0");
		assertTrue(answer.endsWith("\n\n{a=1}"), answer);
	}

	@org.junit.jupiter.api.Test
	void logsEachRequestAndItsResultWhenVerbose() throws IOException {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			// verbose is static and shared by all client threads, so it is set explicitly before
			// each step.
			ClientThread.verbose = false;
			send(port, "GET /a.txt HTTP/1.1");
			assertEquals("", log.toString());
			ClientThread.verbose = true;
			send(port, "GET /a.txt HTTP/1.1");
			send(port, "GET /nothing HTTP/1.1");
		} finally {
			System.setOut(out);
		}
		String root = tmp.resolve("www").toString();
		// Each request logs its line, its path, then the status with the file path under the root,
		// even for 404.
		assertEquals("GET /a.txt HTTP/1.1\n-> /a.txt\n<- 200 " + root + "/a.txt\n"
				+ "GET /nothing HTTP/1.1\n-> /nothing\n<- 404 " + root + "/nothing\n", log.toString());
	}

	@org.junit.jupiter.api.Test
	void stopServerReturnsAndClosesThePort() throws Exception {
		assertTrue(send(port, "GET /a.txt HTTP/1.1").startsWith("HTTP/1.0 200"));
		assertTimeoutPreemptively(Duration.ofSeconds(5), server::stopServer);
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
		// The server is a Thread, and its run must finish once stopped.
		server.join(5000);
		assertFalse(server.isAlive());
	}

	/** A 200 answer of that type whose body is that text. */
	private static void assertOk(String answer, String type, String body) {
		assertTrue(answer.startsWith("HTTP/1.0 200"), answer);
		assertTrue(answer.contains("Content-Type: " + type + "\n"), answer);
		assertTrue(answer.endsWith("\n\n" + body), answer);
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system choose, and closing the socket frees the port for the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Sends one request (its line and headers) and reads the whole answer. */
	private static String send(int port, String request) throws IOException {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			// A server that never closes the connection fails the read after five seconds instead
			// of hanging.
			socket.setSoTimeout(5000);
			socket.getOutputStream().write((request + "\r\n\r\n").getBytes());
			// Reads until the server closes the connection, so one answer per connection is
			// expected.
			return new String(socket.getInputStream().readAllBytes());
		}
	}
}
