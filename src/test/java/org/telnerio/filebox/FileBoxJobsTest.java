/*
 * Each test builds a temporary tree holding a subfolder with a.txt, a top-level b.txt and a
 * symbolic link to a missing file, and maps the root object's URI to that tree in box.roots. The
 * tests then read the tree through a worker and through a read-only client with queries, and check
 * that writing is refused and that the program's main runs.
 */
package org.telnerio.filebox;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.telnerio.box.BoxClient;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.query.QContext;
import org.telnerio.filebox.test.FileBoxTest;

/**
 * The file system as a read-only ontology, with the root object pointed at a temporary tree.
 */
public class FileBoxJobsTest extends TestCase {

	/**
	 * The root object's name; its ontology is the part before "#".
	 */
	private static final String ROOT = FileBox.ONT + "root#root";

	private File tree;
	private FileBox box;

	@Override
	protected void setUp() throws Exception {
		tree = Files.createTempDirectory("tree").toFile();
		new File(tree, "sub").mkdir();
		Files.write(new File(tree, "sub/a.txt").toPath(), "a".getBytes());
		Files.write(new File(tree, "b.txt").toPath(), "b".getBytes());
		// A dangling link; testQueries expects the listing to hold only b.txt and sub, so such a
		// link is left out.
		Files.createSymbolicLink(new File(tree, "dangling").toPath(), new File(tree, "missing").toPath());
		box = new FileBox();
		// The mapping is set directly on roots before any worker is opened.
		box.roots.put(ROOT, tree);
	}

	@Override
	protected void tearDown() {
		box.close();
	}

	public void testReadOnlyWorkers() {
		BoxWorker worker = box.work();
		try {
			assertEquals(FileBox.ONT + "root", worker.name(worker.ontology(worker.resolve(ROOT))));
			// write() must throw a RuntimeException here; fail throws an Error, which passes this
			// catch, so a writable worker fails the test.
			worker.write();
			fail("read only");
		} catch (RuntimeException e) {
		} finally {
			worker.close();
		}
		try {
			box.workAutocommit();
			fail();
		} catch (UnsupportedOperationException e) {
		}
	}

	public void testQueries() {
		List<String> names = box.clientRO(new BoxClient<List<String>>() {
			public List<String> process(BoxWorker worker) throws Exception {
				QContext ctx = new QContext();
				worker.q(ctx, "prefix f '" + FileBox.ONT + "'; prefix r '" + FileBox.ONT + "root';");
				assertTrue(worker.qStrings(ctx, "fn:get-ontologies()").contains(FileBox.ONT + "root"));
				assertEquals(Arrays.asList(ROOT), worker.qStrings(ctx, "f:Root<<f:name>>"));
				assertEquals(tree.getName(), worker.qString(ctx, "&r:root/f:name"));
				assertEquals(tree.getAbsolutePath(), worker.qString(ctx, "&r:root/f:fullName"));
				// The inner f:list lists each entry of the root in name order; only sub has
				// contents, giving a.txt.
				assertEquals(Arrays.asList("a.txt"), worker.qStrings(ctx, "&r:root/f:list<<f:name>>/f:list/f:name"));
				return worker.qStrings(ctx, "&r:root/f:list<<f:name>>/f:name");
			}
		});
		assertEquals(Arrays.asList("b.txt", "sub"), names);
	}

	public void testProgramRuns() throws Exception {
		// Runs the program's main with no arguments; the test passes if it returns without
		// throwing.
		FileBoxTest.main(new String[0]);
	}
}
