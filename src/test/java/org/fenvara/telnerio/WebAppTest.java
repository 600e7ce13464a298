package org.fenvara.telnerio;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import org.fenvara.telnerio.client.Client;
import org.fenvara.telnerio.client.ClientResult;
import org.fenvara.telnerio.client.ResponseException;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.webapp.WebAppContext;

import com.teacode.bml.BML;
import com.teacode.bml.LoadMode;
import com.teacode.util.Base64;

/**
 * The query web app from src/main/webapp in Jetty on 127.0.0.1, with its admin file and data
 * folder in a temporary folder, and the Client that queries it.
 */
public class WebAppTest extends TestCase {

	/**
	 * Temporary folder used as the web app root; a restart through start serves the same folder,
	 * so written data survives it.
	 */
	private File webapp;
	private Server server;
	/**
	 * Ends in "/server/"; a data folder name such as "m2p" is appended to form the request URL.
	 */
	private String base;

	@Override
	protected void setUp() throws Exception {
		webapp = Files.createTempDirectory("webapp").toFile();
		File inf = new File(webapp, "WEB-INF");
		new File(inf, "admin").mkdirs();
		new File(inf, "data/m2p").mkdirs();
		new File(inf, "data/other").mkdirs();
		Files.copy(new File("src/main/webapp/WEB-INF/web.xml").toPath(), new File(inf, "web.xml").toPath());
		// The admin file is read as UTF-8, and replace swaps every closing ontology tag for the
		// extra ontobject followed by a new closing tag, so the copy holds one more resource,
		// "other".
		String admin = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/admin/admin.xml").toPath()), "UTF-8");
		String other = "<ontobject name=\"other\"><objectClass name=\"http://fenvara.org/server/admin#Resource\"/>"
				+ "<tvalue tproperty=\"http://fenvara.org/server/admin#name\" value=\"other\"/></ontobject></ontology>";
		Files.write(new File(inf, "admin/admin.xml").toPath(), admin.replace("</ontology>", other).getBytes("UTF-8"));
		start();
	}

	private void start() throws Exception {
		server = new Server();
		SelectChannelConnector connector = new SelectChannelConnector();
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(new WebAppContext(webapp.getPath(), "/"));
		server.start();
		// The port is read after server.start(), once the connector is bound to the port the
		// system chose for the requested 0.
		base = "http://127.0.0.1:" + connector.getLocalPort() + "/server/";
	}

	@Override
	protected void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Each call makes a new Client, so every query carries its own login; gzip asks for a
	 * compressed reply.
	 */
	private ClientResult query(String login, String password, String path, boolean gzip, String query) throws Exception {
		return new Client(new URL(base + path), login, password, gzip).query(query);
	}

	public void testQuery() throws Exception {
		ClientResult result = query("user", "user", "m2p", false, "ontology . 'http://w'; class A; A &_ {}; *:*/count(); *:*");
		assertNull(result.getError());
		assertEquals(5, result.getResult().size());
		Collection<String> count = result.getResult().get(3);
		assertEquals(Arrays.asList("1"), count);
		assertTrue(result.getResult().get(4).iterator().next().startsWith("http://w#_"));
		assertEquals("http://w", result.getMapping().get(""));
		assertNotNull(result.getRawTime());
		assertFalse(result.isGZip());
		// A second request still sees the object from the first, so the earlier query was kept.
		// The compressed reply's single list must equal the earlier *:* list.
		ClientResult zipped = query("user", "user", "m2p", true, "*:*");
		assertTrue(zipped.isGZip());
		assertTrue(zipped.getReadBytes() > 0);
		assertEquals(result.getResult().get(4), zipped.getResult().get(0));
	}

	public void testGetAndGzip() throws Exception {
		// A raw GET with the query in the URL and Basic credentials checks that the server
		// compresses when Accept-Encoding asks for gzip.
		HttpURLConnection con = (HttpURLConnection)new URL(base + "m2p?query=count(*:*)").openConnection();
		con.setRequestProperty("Authorization", "Basic " + Base64.encodeBytes("user:user".getBytes()));
		con.setRequestProperty("Accept-Encoding", "gzip");
		assertEquals(200, con.getResponseCode());
		assertEquals("gzip", con.getContentEncoding());
		InputStream in = new GZIPInputStream(con.getInputStream());
		// The reply is BML with lists loaded as arrays, so "result" holds one array per statement;
		// on an empty data folder count(*:*) gives "0".
		Map<?, ?> reply = (Map<?, ?>)BML.load(in, LoadMode.LIST_AS_ARRAY);
		assertEquals("count(*:*)", reply.get("query"));
		assertEquals("0", ((Object[])((Object[])reply.get("result"))[0])[0]);
	}

	public void testErrorRollsBack() throws Exception {
		// The query creates an ontology and then fails on an unknown name. The error names that
		// token and no results come back, and the next request checks that the ontology was not
		// kept.
		ClientResult result = query("user", "user", "m2p", false, "ontology . 'http://gone'; asdf");
		assertTrue(result.getError(), result.getError().contains("asdf"));
		assertTrue(result.getResult().isEmpty());
		result = query("user", "user", "m2p", false, "fn:get-ontologies()");
		assertFalse(result.getResult().get(0).contains("http://gone"));
	}

	public void testRefusals() throws Exception {
		// 401 for an unknown login or a wrong password, 403 for the "other" folder this user may
		// not reach, and 404 for a missing folder and for the bare base path.
		assertCode(401, "nobody", "user", "m2p");
		assertCode(401, "user", "wrong", "m2p");
		assertCode(403, "user", "user", "other");
		assertCode(404, "user", "user", "unknown");
		assertCode(404, "user", "user", "");
	}

	/**
	 * Client reports an HTTP refusal as a ResponseException carrying the status. fail throws an
	 * AssertionFailedError, which this catch does not take, so a query that succeeds fails the
	 * test with the path as its message.
	 */
	private void assertCode(int code, String login, String password, String path) throws Exception {
		try {
			query(login, password, path, false, "*:*");
			fail(path);
		} catch (ResponseException e) {
			assertEquals(code, e.getResponseCode());
		}
	}

	/**
	 * Four threads send the first requests to the fresh app at the same time. Failures inside a
	 * thread do not reach JUnit, so each Throwable is collected and checked after every join.
	 */
	public void testConcurrentFirstRequests() throws Exception {
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					try {
						assertNull(query("user", "user", "m2p", false, "*:*").getError());
					} catch (Throwable e) {
						errors.add(e);
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(errors.toString(), 0, errors.size());
	}

	public void testDataStaysAfterRestart() throws Exception {
		// After the restart, prefix is statement 0, so index 1 holds the count of K, which must be
		// 1 if the folder's data was reloaded.
		query("user", "user", "m2p", false, "ontology . 'http://kept'; class K; K &_ {}");
		server.stop();
		start();
		ClientResult result = query("user", "user", "m2p", false, "prefix k 'http://kept'; k:K/count()");
		assertEquals(Arrays.asList("1"), result.getResult().get(1));
	}
}
