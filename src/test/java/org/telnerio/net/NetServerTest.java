/*
 * setUp reserves a free port by opening and closing a ServerSocket, then builds a JettyServer on
 * it with login user/secret and a temporary data folder. It reads the inner Jetty Server by
 * reflection, starts the JettyServer on a daemon thread and polls the port until it accepts. Tests
 * call the server through ClientBox or a raw connection, and tearDown stops the inner Server.
 */
package org.telnerio.net;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.mortbay.jetty.Server;
import org.telnerio.net.client.ClientBox;
import org.telnerio.net.server.JettyServer;

/**
 * The box's HTTP server on 127.0.0.1 and a free port, and its client.
 */
public class NetServerTest extends TestCase {

	private File dir;
	private int port;
	private Server server;

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("net").toFile();
		// Port 0 gives a free port number; the socket is closed so Jetty can bind that port.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		final JettyServer jetty = new JettyServer(port, "user", "secret", dir.getPath());
		Field field = JettyServer.class.getDeclaredField("server");
		field.setAccessible(true);
		// The inner Server is kept so tests and tearDown can stop it directly.
		server = (Server)field.get(jetty);
		// Started on a daemon thread, so setUp need not wait inside start and the thread does not
		// keep the JVM alive.
		Thread thread = new Thread() {
			public void run() {
				try {
					jetty.start();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
		// Up to 100 tries 100 ms apart, about 10 seconds; if the port never opens, setUp still
		// returns and the first request fails.
		for (int t = 0; t < 100; t++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@Override
	protected void tearDown() throws Exception {
		server.stop();
	}

	private URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + port + path);
	}

	public void testReplyAndClose() throws Exception {
		ClientBox client = new ClientBox(url("/server/123"), "user", "secret");
		// While the server runs, the folder holds a lock file; stopping removes it and leaves
		// dump.data.
		assertEquals(1, client.query());
		assertTrue(new File(dir, "lock").exists());
		server.stop();
		assertFalse(new File(dir, "lock").exists());
		assertTrue(new File(dir, "dump.data").exists());
	}

	public void testRefused() throws Exception {
		HttpURLConnection con = (HttpURLConnection)url("/server/123").openConnection();
		con.setRequestMethod("PUT");
		// An unauthenticated PUT gets 401 with a Basic challenge for realm "telnerio server".
		assertEquals(401, con.getResponseCode());
		assertEquals("Basic realm=\"telnerio server\"", con.getHeaderField("WWW-Authenticate"));
		try {
			// The constructor already contacts the server and throws a RuntimeException whose
			// message starts with the status code.
			new ClientBox(url("/server/123"), "user", "wrong");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Code: 401"));
		}
		try {
			new ClientBox(url("/"), "user", "secret");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Code: 404"));
		}
	}
}
