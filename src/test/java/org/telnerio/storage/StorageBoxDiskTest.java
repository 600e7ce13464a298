/*
 * Each test gets a fresh temporary folder and opens a StorageBox on it, mostly writing with fill
 * and reading back with assertContent across close and reopen. Other tests reach the box's disk
 * worker by reflection to run the journal cleanup, drive an ActionsQueue whose processor fails
 * once, and switch maxcard checking with the boolean constructor argument. Further tests count
 * "Verified" log records, open a box from a journal alone, and open a folder with a broken dump.
 * The files involved are the journal trace.data, dump.data and dump.data.new.
 */
package org.telnerio.storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import junit.framework.TestCase;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.queue.ActionsQueue;
import org.telnerio.fast.queue.QueueProcessor;
import org.telnerio.fast.storage.DiskWorker;
import org.telnerio.fast.storage.Verifier;

/**
 * The jobs of a StorageBox on a folder.
 */
public class StorageBoxDiskTest extends TestCase {

	private static final String T = "http://t";

	private File dir;

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("box").toFile();
	}

	/**
	 * Builds values of known length; repeat("x", 1000) is 1000 characters.
	 */
	private static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int t = 0; t < n; t++) {
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * A class with a maxcard 1 string, a long dmap string and a dmap binary, and one object.
	 */
	private static void fill(StorageBox box, String text, byte[] bytes) {
		BoxWorker worker = box.work();
		BoxWriter writer = worker.write();
		writer.newOntology(T);
		int cl = writer.newClass(T + "#C");
		int s = writer.newTProperty(T + "#s");
		writer.annotate(s, "http://telnerio.org/#maxcard", "1");
		// #text gets two values, the long text first and "tiny" second, and assertContent expects
		// them in that order.
		writer.setRange(writer.newTProperty(T + "#text"), worker.resolve("http://telnerio.org/#dmapString"));
		writer.setRange(writer.newTProperty(T + "#bin"), worker.resolve("http://telnerio.org/#dmapBinary"));
		int o = writer.newObject(T + "#o");
		writer.addObjectClass(o, cl);
		writer.addString(o, s, "short");
		writer.addString(o, worker.resolve(T + "#text"), text);
		writer.addString(o, worker.resolve(T + "#text"), "tiny");
		writer.addBinary(o, worker.resolve(T + "#bin"), bytes);
		worker.commit();
		worker.close();
	}

	private static void assertContent(StorageBox box, String text, byte[] bytes) {
		BoxWorker worker = box.workRO();
		try {
			int o = worker.resolve(T + "#o");
			int textProp = worker.resolve(T + "#text");
			assertEquals(Arrays.asList(text, "tiny"), Arrays.asList(worker.strings(o, textProp)));
			StringWriter streamed = new StringWriter();
			// Reading value 0 through a Writer must give the same long text as strings(); the
			// binary is streamed the same way.
			worker.string(o, textProp, 0, streamed);
			assertEquals(text, streamed.toString());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			worker.binaries(o, worker.resolve(T + "#bin"), 0, out);
			assertTrue(Arrays.equals(bytes, out.toByteArray()));
			assertEquals("short", worker.strings(o, worker.resolve(T + "#s"))[0]);
		} finally {
			worker.close();
		}
	}

	public void testKeepsDataAfterClose() {
		// 500 copies of an 18-character piece give 9000 characters with Cyrillic, newline and tab;
		// a seed of 1 makes the 100000 bytes repeatable.
		String text = repeat("Длинное значение\n\t", 500);
		byte[] bytes = new byte[100000];
		new java.util.Random(1).nextBytes(bytes);
		StorageBox box = new StorageBox(dir);
		fill(box, text, bytes);
		box.close();
		// A later commit and another reopen check that added data leaves the stored values as they
		// were.
		box = new StorageBox(dir);
		assertContent(box, text, bytes);
		BoxWorker worker = box.work();
		worker.write().newClass(T + "#Later");
		worker.commit();
		worker.close();
		box.close();
		box = new StorageBox(dir);
		assertContent(box, text, bytes);
		box.close();
	}

	public void testLockedFolderRefused() {
		StorageBox box = new StorageBox(dir);
		try {
			// A second box on a folder that is already open is refused; once the first is closed,
			// the folder opens again.
			new StorageBox(dir);
			fail("the folder is locked");
		} catch (RuntimeException e) {
		} finally {
			box.close();
		}
		new StorageBox(dir).close();
	}

	public void testJournalCleanerFoldsJournalIntoDump() throws Throwable {
		StorageBox box = new StorageBox(dir);
		fill(box, repeat("x", 1000), new byte[] {1, 2, 3});
		File journal = new File(dir, "trace.data");
		// The journal is written by its own thread; wait until it holds the commit.
		long before = -1;
		// Polls up to 50 times at 100 ms until the journal is non-empty and two reads in a row
		// agree; before ends as that settled length.
		for (int t = 0; t < 50 && (before <= 0 || before != journal.length()); t++) {
			before = journal.length();
			Thread.sleep(100);
		}
		// engine is a field of StorageBox's superclass and diskWorker a field of engine's type,
		// both read by reflection.
		Field engine = box.getClass().getSuperclass().getDeclaredField("engine");
		engine.setAccessible(true);
		Field disk = engine.getType().getDeclaredField("diskWorker");
		disk.setAccessible(true);
		DiskWorker diskWorker = (DiskWorker)disk.get(engine.get(box));
		diskWorker.cleanup();
		assertTrue(new File(dir, "dump.data").exists());
		// After cleanup the data is in dump.data and the journal is shorter than before.
		assertTrue(journal.length() < before);
		// A cleanup whose dump cannot be written goes on with the old journal.
		File blocked = new File(dir, "dump.data.new");
		// A folder named dump.data.new makes writing the new dump fail, so cleanup throws.
		blocked.mkdir();
		try {
			diskWorker.cleanup();
			fail("the dump cannot be written");
		} catch (RuntimeException e) {
		}
		// The box still takes a commit after the failed cleanup, and the reopen finds both the
		// filled data and Later, so the old journal was kept.
		BoxWorker worker = box.work();
		worker.write().newClass(T + "#Later");
		worker.commit();
		worker.close();
		box.close();
		blocked.delete();
		box = new StorageBox(dir);
		assertContent(box, repeat("x", 1000), new byte[] {1, 2, 3});
		worker = box.workRO();
		assertNotNull(worker.id(T + "#Later"));
		worker.close();
		box.close();
	}

	public void testJournalGoesOnAfterAFailedBatch() throws Exception {
		final List<WriteAction> processed = Collections.synchronizedList(new ArrayList<WriteAction>());
		// The processor throws on the first action only; the second must still arrive.
		ActionsQueue queue = new ActionsQueue(new QueueProcessor() {
			public void process(WriteAction action) throws Exception {
				processed.add(action);
				if (processed.size() == 1) {
					throw new IOException("disk full");
				}
			}

			public void flush() {
			}

			public void close() {
			}
		}, "journal");
		queue.putCheckActions();
		// Waits up to 5 seconds for the first, failing action before putting the second.
		for (int t = 0; t < 50 && processed.isEmpty(); t++) {
			Thread.sleep(100);
		}
		queue.putCheckActions();
		queue.close();
		assertEquals(2, processed.size());
	}

	public void testUseCard() {
		// With false a second s value is accepted despite maxcard 1; reopened with true, a second
		// value on a new object throws IllegalArgumentException.
		StorageBox box = new StorageBox(dir, false);
		fill(box, "t", new byte[0]);
		BoxWorker worker = box.work();
		worker.write().addString(worker.resolve(T + "#o"), worker.resolve(T + "#s"), "second");
		worker.commit();
		worker.close();
		box.close();
		box = new StorageBox(dir, true);
		worker = box.work();
		int o = worker.write().newObject(T + "#o2");
		worker.write().addString(o, worker.resolve(T + "#s"), "first");
		try {
			worker.write().addString(o, worker.resolve(T + "#s"), "second");
			fail("maxcard 1");
		} catch (IllegalArgumentException e) {
		} finally {
			worker.close();
			box.close();
		}
	}

	public void testVerifierRunsAtStartAndClose() {
		final int[] runs = {0};
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				// Counts records on the Verifier logger whose raw message is exactly "Verified":
				// one after opening, two after closing.
				if ("Verified".equals(record.getMessage())) {
					runs[0]++;
				}
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = Logger.getLogger(Verifier.class.getName());
		logger.addHandler(handler);
		try {
			StorageBox box = new StorageBox(dir);
			assertEquals(1, runs[0]);
			box.close();
			assertEquals(2, runs[0]);
		} finally {
			logger.removeHandler(handler);
		}
	}

	public void testJournalWithoutDumpIsReplayed() throws Exception {
		StorageBox box = new StorageBox(dir);
		fill(box, "journaled", new byte[] {9});
		File copy = Files.createTempDirectory("copy").toFile();
		// The pause lets the journal thread write the commit before trace.data is copied; the copy
		// folder holds a journal and no dump.
		Thread.sleep(500);
		Files.copy(new File(dir, "trace.data").toPath(), new File(copy, "trace.data").toPath());
		box.close();
		box = new StorageBox(copy);
		assertContent(box, "journaled", new byte[] {9});
		box.close();
	}

	public void testBrokenDumpRefused() throws Exception {
		// Unreadable dump content makes opening fail with "Broken dump-file"; once the file is
		// deleted, the folder opens.
		Files.write(new File(dir, "dump.data").toPath(), "not a dump".getBytes());
		try {
			new StorageBox(dir);
			fail("broken dump");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Broken dump-file"));
		}
		new File(dir, "dump.data").delete();
		new StorageBox(dir).close();
	}
}
