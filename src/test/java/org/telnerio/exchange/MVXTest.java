package org.telnerio.exchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.base.BaseBox;
import org.telnerio.box.base.BaseRequireManager;
import org.telnerio.box.base.BuiltinRequireManager;
import org.telnerio.box.helper.DeleteHelper;
import org.telnerio.box.helper.OntoBaseCopier;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.box.helper.XMLHelper;
import org.telnerio.exchange.mvx.xml.XMLPullParser;
import org.telnerio.storage.StorageBox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * MVX files, repository packs, required ontologies and XML documents on a StorageBox.
 */
public class MVXTest extends TestCase {

	private static final String T = "http://t";

	private static final String TEXT = "line 1\nline 2\r\n\ttab & <tag> \"q\" 'a' \u0001 ctl, Юникод \ud83d\ude00";

	private File dir;
	private String home;
	private StorageBox box;
	private BoxWorker worker;

	/**
	 * A box whose repository is at the given address.
	 */
	private static StorageBox repoBox(String repo) throws Exception {
		StorageBox box = new StorageBox();
		Field manager = BaseBox.class.getDeclaredField("manager");
		manager.setAccessible(true);
		manager.set(box, new BaseRequireManager(repo, new BuiltinRequireManager()));
		return box;
	}

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("mvx").toFile();
		home = System.getProperty("user.home");
		System.setProperty("user.home", dir.getPath());
		box = new StorageBox();
		worker = box.work();
	}

	@Override
	protected void tearDown() {
		System.setProperty("user.home", home);
		worker.close();
		box.close();
	}

	private static void fill(BoxWorker worker) {
		BoxWriter writer = worker.write();
		writer.newOntology(T);
		int cl = writer.newClass(T + "#C");
		int s = writer.newTProperty(T + "#s");
		writer.setDomain(s, cl);
		int bin = writer.newTProperty(T + "#bin");
		writer.setRange(bin, worker.resolve("http://telnerio.org/#dmapBinary"));
		int o = writer.newObject(T + "#o");
		writer.addObjectClass(o, cl);
		writer.addString(o, s, TEXT);
		writer.addBinary(o, bin, new byte[] {0, -1, 10});
	}

	private static void assertFilled(BoxWorker worker) {
		int o = worker.resolve(T + "#o");
		assertEquals(TEXT, worker.strings(o, worker.resolve(T + "#s"))[0]);
		assertTrue(Arrays.equals(new byte[] {0, -1, 10}, worker.binaries(o, worker.resolve(T + "#bin"))[0]));
	}

	private File zip(String entry, String xml) throws Exception {
		File file = File.createTempFile("test", ".mvx", dir);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		out.putNextEntry(new ZipEntry(entry));
		out.write(xml.getBytes("UTF-8"));
		out.close();
		return file;
	}

	public void testExportAndImport() throws Exception {
		fill(worker);
		File file = new File(dir, "all.mvx");
		Map<String, String> project = new HashMap<String, String>();
		project.put("project.title", "Проект");
		final List<String> steps = new ArrayList<String>();
		ProgressListener listener = new ProgressListener() {
			public void nextStep(String text) {
				steps.add(text);
			}
		};
		MVX.exportFile(file, worker, project, listener);
		assertFalse(steps.isEmpty());
		DeleteHelper.deleteAllData(worker);
		assertNull(worker.id(T));
		Map<String, String> read = new HashMap<String, String>();
		MVX.importFile(file, worker, read, listener);
		assertEquals(project, read);
		assertFilled(worker);
		XMLPullParser parser = new XMLPullParser(new ByteArrayInputStream("<a> x &amp;<!-- c --> y </a>".getBytes("UTF-8")));
		assertEquals("x & y", parser.parseElementContent("a"));
	}

	public void testOldLayoutAndUnpacked() throws Exception {
		String xml = "<ontobase><ontology uri=\"http://old\"><ontclass name=\"A\"/></ontology></ontobase>";
		MVX.importFile(zip("ontobase/ontobase.xml", xml), worker);
		assertEquals(Entity.ONTCLASS, worker.entity("http://old#A"));
		String text = "<telnerio><require uri=\"http://xml.telnerio.org/\"/><ontology uri=\"http://new\"><type name=\"T\"/></ontology></telnerio>";
		File plain = new File(dir, "plain.xml");
		Files.write(plain.toPath(), text.getBytes("UTF-8"));
		File packed = zip("telnerio.xml", text);
		assertEquals(Arrays.asList("http://new"), MVX.ontologies(packed).ontologies());
		assertEquals(Arrays.asList("http://xml.telnerio.org/"), MVX.ontologies(packed).requires());
		assertNull(worker.id("http://new"));
		MVX.importUnpackedFile(plain, worker);
		assertEquals(Entity.TYPE, worker.entity("http://new#T"));
		assertEquals(RequireLevel.DIRECT, worker.isRequired(worker.resolve("http://xml.telnerio.org/")));
	}

	public void testPackAndCopy() throws Exception {
		fill(worker);
		File pack = new File(dir, OntologyHelper.sha(T) + ".mvx");
		MVX.exportOntology(worker, pack, worker.resolve(T), true);
		assertEquals(Arrays.asList(T), MVX.ontologies(pack).ontologies());
		StorageBox other = new StorageBox();
		BoxWorker w2 = other.work();
		try {
			OntoBaseCopier.copy(worker, w2);
			assertFilled(w2);
		} finally {
			w2.close();
			other.close();
		}
	}

	public void testRequire() throws Exception {
		fill(worker);
		File repo = new File(dir, "repo");
		repo.mkdirs();
		MVX.exportOntology(worker, new File(repo, OntologyHelper.sha(T) + ".mvx"), worker.resolve(T), true);
		String uses = "<telnerio><require uri=\"" + T + "\"/><ontology uri=\"http://u\"><ontclass name=\"U\"/></ontology></telnerio>";
		Files.copy(zip("telnerio.xml", uses).toPath(), new File(repo, OntologyHelper.sha("http://u") + ".mvx").toPath());
		StorageBox repoBox = repoBox(repo.toURI().toString());
		BoxWorker w = repoBox.work();
		try {
			w.write().require("http://u");
			assertEquals(RequireLevel.DIRECT, w.isRequired(w.resolve("http://u")));
			assertEquals(RequireLevel.INDIRECT, w.isRequired(w.resolve(T)));
			assertFilled(w);
			try {
				w.write().newClass(T + "#New");
				fail("read-only");
			} catch (IllegalArgumentException e) {
			}
		} finally {
			w.close();
			repoBox.close();
		}
		// The packs were copied into the cache in the user's home, which a box with an
		// unreachable repository then uses.
		assertTrue(new File(dir, ".telnerio-repo/" + OntologyHelper.sha("http://u") + ".mvx").exists());
		// A download that breaks off leaves the cached copy as it was.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[10]);
				exchange.getResponseBody().flush();
				throw new IOException("dropped");
			}
		});
		server.start();
		StorageBox cached = repoBox("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		w = cached.work();
		try {
			w.write().require("http://u");
			assertFilled(w);
			w.write().require("http://xml.telnerio.org/");
			assertEquals(Entity.ONTCLASS, w.entity("http://xml.telnerio.org/#Document"));
			try {
				w.write().require("http://unknown");
				fail();
			} catch (IllegalArgumentException e) {
			}
		} finally {
			w.close();
			cached.close();
			server.stop(0);
		}
	}

	public void testBadPacksAndFiles() throws Exception {
		File cache = new File(dir, ".telnerio-repo");
		cache.mkdirs();
		String other = "<telnerio><ontology uri=\"http://other\"/></telnerio>";
		Files.copy(zip("telnerio.xml", other).toPath(), new File(cache, OntologyHelper.sha("http://wanted") + ".mvx").toPath());
		try {
			worker.write().require("http://wanted");
			fail("a pack of another ontology");
		} catch (IllegalStateException e) {
		}
		try {
			MVX.importFile(zip("telnerio.xml", "<telnerio><ontology uri=\"http://x\"><ontclass/></ontology></telnerio>"), worker);
			fail("a broken file");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Missing attribute"));
		}
	}

	public void testXMLDocument() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
				+ "<r:root xmlns:r=\"http://example.org/r\" xmlns=\"http://example.org/d\" a=\"1\">"
				+ "<!-- note --><item r:id=\"x\">Текст &amp; more\n</item><?pi data?><empty/></r:root>";
		File file = new File(dir, "doc.xml");
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		int doc = XMLHelper.importXML(worker, worker.write().newOntology("http://xml"), file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLHelper.exportXML(worker, out, doc);
		assertEquals(xml, out.toString("UTF-8"));
		File mvx = new File(dir, "doc.mvx");
		MVX.exportFile(mvx, worker);
		DeleteHelper.deleteAllData(worker);
		MVX.importFile(mvx, worker);
		out.reset();
		XMLHelper.exportXML(worker, out, worker.objects(worker.resolve("http://xml.telnerio.org/#Document"))[0]);
		assertEquals(xml, out.toString("UTF-8"));
	}
}
