/*
 * Exercises an in-memory StorageBox through one worker and its writer. setUp builds a small
 * ontology and commits it, each test then changes or queries it, and tearDown closes the worker
 * before the box. The committed fixture is the state that worker.rollback() returns to. Tests
 * check value storage, annotations, renames, worker modes, listeners and helper classes, and also
 * expect exceptions for bad names, hierarchy cycles, domain and range breaks, cardinality limits
 * and blocked deletes.
 */
package org.telnerio.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.event.AddTValueEvent;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.ArrayHelper;
import org.telnerio.box.helper.DeleteHelper;
import org.telnerio.box.helper.MapHelper;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.OntologyHelper;
import org.telnerio.box.helper.RHelper;
import org.telnerio.box.helper.Searcher;
import org.telnerio.box.helper.SortMode;
import org.telnerio.box.helper.Sorter;
import org.telnerio.box.helper.TempHelper;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.WHelper;
import org.telnerio.box64.test.NameMap;

/**
 * The jobs of the in-memory StorageBox, through its workers.
 */
public class StorageBoxTest extends TestCase {

	/**
	 * Ontology URI shared by all fixture names; every class, property and object name is this plus
	 * "#" and a local part.
	 */
	static final String T = "http://t";

	private StorageBox box;
	private BoxWorker worker;
	private BoxWriter writer;
	/**
	 * Entity ids assigned in setUp: classes a and b, six typed properties, the object property op
	 * and the objects o1 and o2.
	 */
	private int a, b, s, i, l, bool, d, bin, op, o1, o2;

	@Override
	protected void setUp() {
		// Class B is made a subclass of A, and every property has domain A. o1 therefore qualifies
		// as an A through B, while o2 is directly in A. The closing commit fixes this state as the
		// rollback point for each test.
		box = new StorageBox();
		worker = box.work();
		writer = worker.write();
		writer.newOntology(T);
		a = writer.newClass(T + "#A");
		b = writer.newClass(T + "#B");
		writer.addSubclass(a, b);
		s = prop("s", "string");
		i = prop("i", "int");
		l = prop("l", "long");
		bool = prop("bool", "boolean");
		d = prop("d", "date");
		bin = prop("bin", "dmapBinary");
		op = writer.newOProperty(T + "#op");
		writer.setDomain(op, a);
		writer.setRange(op, a);
		o1 = writer.newObject(T + "#o1");
		writer.addObjectClass(o1, b);
		o2 = writer.newObject(T + "#o2");
		writer.addObjectClass(o2, a);
		worker.commit();
	}

	private int prop(String name, String type) {
		int p = writer.newTProperty(T + "#" + name);
		writer.setDomain(p, a);
		writer.setRange(p, worker.resolve("http://telnerio.org/#" + type));
		return p;
	}

	@Override
	protected void tearDown() {
		worker.close();
		box.close();
	}

	/**
	 * newName is expected to give a fresh "#_"-prefixed name under the ontology that no entity
	 * holds yet. A duplicate class name is expected to fail with AlreadyExistsException, and a
	 * name in an unknown ontology with NotFoundException.
	 */
	public void testCreateAndNewName() {
		assertEquals(Entity.ONTOLOGY, worker.entity(T));
		assertEquals(Entity.TYPE, worker.entity(writer.newType(T + "#money")));
		assertEquals(Entity.TPROPERTY, worker.entity(s));
		assertEquals(Entity.OPROPERTY, worker.entity(op));
		assertEquals(Entity.ONTOBJECT, worker.entity(o1));
		String name = writer.newName(worker.resolve(T));
		assertTrue(name.startsWith(T + "#_"));
		assertNull(worker.id(name));
		try {
			writer.newClass(T + "#A");
			fail();
		} catch (AlreadyExistsException e) {
		}
		try {
			writer.newClass("http://none#X");
			fail();
		} catch (NotFoundException e) {
		}
	}

	/**
	 * C goes under B, so the subclass and class queries are expected to be transitive: C reaches A
	 * through B, and o1 reaches A through its direct class B. Making A a subclass of C would close
	 * the loop A > B > C > A, so it must be refused.
	 */
	public void testHierarchy() {
		assertEquals(a, (int)worker.domain(s));
		assertEquals(a, (int)worker.range(op));
		int c = writer.newClass(T + "#C");
		writer.addSubclass(b, c);
		assertTrue(Arrays.equals(new int[] {b}, worker.subclassesDirect(a)));
		assertTrue(RHelper.contains(worker.subclasses(a), c));
		assertTrue(RHelper.contains(worker.classes(c), a));
		assertTrue(Arrays.equals(new int[] {b}, worker.classesDirect(o1)));
		assertTrue(RHelper.contains(worker.classes(o1), a));
		assertTrue(RHelper.contains(worker.objects(a), o1));
		try {
			writer.addSubclass(c, a);
			fail("a cycle");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * The expected string order follows from the calls. "x" is appended, "first" is inserted at
	 * index 0, and the file text is appended, giving [first, x, file text]. Removing index 1 then
	 * drops "x".
	 */
	public void testValues() throws Exception {
		writer.addString(o1, s, "x");
		writer.addString(o1, s, 0, new StringReader("first"));
		File file = File.createTempFile("value", ".txt");
		Files.write(file.toPath(), "из файла".getBytes("UTF-8"));
		writer.addString(o1, s, file, "UTF-8");
		writer.addInt(o1, i, 7);
		writer.addInt(o2, i, 7);
		writer.addLong(o1, l, Long.MIN_VALUE);
		writer.addBoolean(o1, bool, true);
		Date date = new Date(1700000000123L);
		writer.addDateTime(o1, d, date);
		writer.addBinary(o1, bin, new ByteArrayInputStream(new byte[] {0, -1, 127}));
		writer.addObject(o1, op, o2);
		worker.commit();
		assertEquals(Arrays.asList("first", "x", "из файла"), Arrays.asList(worker.strings(o1, s)));
		assertTrue(Arrays.equals(new int[] {7}, worker.ints(o1, i)));
		assertTrue(Arrays.equals(new long[] {Long.MIN_VALUE}, worker.longs(o1, l)));
		assertTrue(worker.booleans(o1, bool)[0]);
		assertEquals(date, worker.dateTimes(o1, d)[0]);
		assertTrue(Arrays.equals(new byte[] {0, -1, 127}, worker.binaries(o1, bin)[0]));
		assertTrue(Arrays.equals(new int[] {o2}, worker.objects(o1, op)));
		// o1 and o2 both hold 7. ints(i) is expected to list the value once, while owners(i, "7")
		// returns both objects.
		assertTrue(Arrays.equals(new int[] {7}, worker.ints(i)));
		assertEquals(2, worker.owners(i, "7").length);
		assertTrue(Arrays.equals(new int[] {o1}, worker.owners(op, o2)));
		worker.write().removeValue(o1, s, 1);
		assertEquals(Arrays.asList("first", "из файла"), Arrays.asList(worker.strings(o1, s)));
	}

	/**
	 * o3 belongs only to Other, which is not A, so it is outside the domain of s and outside the
	 * range of op.
	 */
	public void testValueChecks() {
		int other = writer.newClass(T + "#Other");
		int o3 = writer.newObject(T + "#o3");
		writer.addObjectClass(o3, other);
		try {
			writer.addString(o3, s, "out of domain");
			fail();
		} catch (DomainException e) {
		}
		try {
			writer.addObject(o1, op, o3);
			fail("out of range");
		} catch (RuntimeException e) {
		}
		try {
			writer.addString(o1, i, "seven");
			fail();
		} catch (IllegalArgumentException e) {
		}
		// A string written to the binary property is expected to be parsed as Base64, so text that
		// is not Base64 is refused.
		try {
			writer.addString(o1, bin, "not base64!");
			fail();
		} catch (IllegalArgumentException e) {
		}
		// A maxcard annotation of 1 allows the first int on o1 and rejects the second.
		writer.annotate(i, "http://telnerio.org/#maxcard", "1");
		writer.addInt(o1, i, 1);
		try {
			writer.addInt(o1, i, 2);
			fail();
		} catch (IllegalArgumentException e) {
		}
		// o1 has no values for s at this point, so index 5 is past the end.
		try {
			writer.addString(o1, s, 5, "bad index");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Annotating again under the same key replaces the value, and annotating with null removes the
	 * key from annames. The dotted key is expected to be stored and read under a URI-form name.
	 */
	public void testAnnotations() {
		writer.annotate(a, "http://t#label", "one");
		writer.annotate(a, "http://t#label", "two");
		assertEquals("two", worker.anno(a, "http://t#label"));
		writer.annotate(a, "org.fenvara.model.Title", "title");
		assertEquals("title", worker.anno(a, "http://fenvara.org/model#title"));
		writer.annotate(a, "http://t#label", null);
		assertNull(worker.anno(a, "http://t#label"));
		assertEquals(Arrays.asList("http://fenvara.org/model#title"), Arrays.asList(worker.annames(a)));
		try {
			writer.annotate(o1, "http://t#label", "x");
			fail("objects cannot be annotated");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Renaming the ontology is expected to carry its members along, so o1 resolves under the new
	 * ontology URI.
	 */
	public void testRenameAndDelete() {
		writer.rename(a, T + "#Base");
		assertEquals(a, worker.resolve(T + "#Base"));
		writer.rename(worker.resolve(T), "http://u");
		assertEquals(o1, worker.resolve("http://u#o1"));
		try {
			writer.delete(b);
			fail("a class with objects");
		} catch (DeleteException e) {
		}
		int type = writer.newType("http://u#money");
		int p = writer.newTProperty("http://u#price");
		writer.setRange(p, type);
		try {
			writer.delete(type);
			fail("a type used as a range");
		} catch (DeleteException e) {
		}
		try {
			writer.delete(worker.resolve("http://u"));
			fail("an ontology that is not empty");
		} catch (DeleteException e) {
		}
		// The deletes run in dependency order. o1 goes before its class B, and property p goes
		// before the type it uses as range; each of the earlier refusals depended on such a
		// reference. o1 holding a value does not block its own delete.
		writer.addString(o1, s, "v");
		writer.delete(o1);
		writer.delete(b);
		writer.delete(p);
		writer.delete(type);
		assertNull(worker.id("http://u#o1"));
		assertNull(worker.id("http://u#B"));
		assertNull(worker.id("http://u#money"));
		try {
			writer.delete(worker.resolve("http://telnerio.org/#string"));
			fail("a predefined type");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Rollback is expected to undo the value removal, the object delete and the class creation
	 * made since the commit, but not the committed date.
	 */
	public void testRollbackAndWorkers() {
		writer.addDateTime(o1, d, new Date(5000));
		worker.commit();
		writer.removeValue(o1, d, 0);
		writer.delete(o2);
		writer.newClass(T + "#New");
		worker.rollback();
		assertEquals(new Date(5000), worker.dateTimes(o1, d)[0]);
		assertEquals(Entity.ONTOBJECT, worker.entity(T + "#o2"));
		assertNull(worker.id(T + "#New"));
		worker.commit();
		// Writing through a read-only worker is expected to throw IllegalStateException. The
		// finally block closes that worker whether or not the check passes.
		BoxWorker ro = box.workRO();
		try {
			ro.write().newClass(T + "#X");
			fail("read-only");
		} catch (IllegalStateException e) {
		} finally {
			ro.close();
		}
		// Changes made through an autocommit worker are expected to be visible to the main worker
		// once it closes, with no explicit commit.
		BoxWorker auto = box.workAutocommit();
		auto.write().newClass(T + "#Auto");
		auto.close();
		assertEquals(Entity.ONTCLASS, worker.entity(T + "#Auto"));
	}

	/**
	 * Listeners are expected to receive events only on commit, in the order the changes were made.
	 * Rolled-back changes produce no events.
	 */
	public void testListeners() {
		final List<BoxEvent> events = new ArrayList<BoxEvent>();
		box.getListenerManager().addActionListener(new BoxEventListener() {
			public void process(List<BoxEvent> list) {
				events.addAll(list);
			}
		});
		writer.newClass(T + "#Gone");
		worker.rollback();
		assertTrue(events.isEmpty());
		writer.newClass(T + "#Kept");
		writer.addString(o1, s, "v");
		assertTrue(events.isEmpty());
		worker.commit();
		assertEquals(2, events.size());
		assertEquals(T + "#Kept", ((CreateClassEvent)events.get(0)).getClassName());
		assertEquals("v", ((AddTValueEvent)events.get(1)).getValue());
	}

	public void testHelpers() {
		// The fluent helper is expected to create class W and a string property w whose domain is
		// W.
		WHelper.ontclass(worker, T + "#W").tprop(T + "#w", "http://telnerio.org/#string", 1);
		assertEquals(T + "#W", worker.name(worker.domain(worker.resolve(T + "#w"))));
		writer.addString(o1, s, "Beta");
		writer.addString(o2, s, "alpha");
		assertEquals("Beta", RHelper.stringValue(worker, o1, s));
		assertEquals("Beta", new VMap(worker, o1).get(T + "#s").string());
		// A case-insensitive ascending sort puts "alpha" before "Beta", so o2 comes first. An
		// order by raw character codes would put "Beta" first, because 'B' sorts below 'a'.
		assertTrue(Arrays.equals(new int[] {o2, o1}, Sorter.sortIgnoreCase(worker, new int[] {o1, o2}, SortMode.ASC, s)));
		// Only o2's value "alpha" contains "lph", so the search has a single match.
		assertEquals(o2, (int)Searcher.findBySubstring(worker, "lph").single());
		assertTrue(Arrays.equals(new String[] {"1", "2"}, ArrayHelper.intsToStrings(new int[] {1, 2})));
		assertEquals(T, NameHelper.splitName(T + "#A").ontology());
		assertTrue(RHelper.contains(OntologyHelper.getUsedOntologies(worker, worker.resolve(T)), worker.resolve("http://telnerio.org/")));
		// Setting the same object value twice in a row is expected to leave o2 as the first value
		// of op on o1.
		WHelper.object(worker, o1).setObjectCascade(T + "#op", o2).setObjectCascade(T + "#op", o2);
		assertEquals(o2, worker.objects(o1, op)[0]);
		int map = MapHelper.create(worker, worker.resolve(T));
		MapHelper.tkey(worker, map, "k");
		assertEquals(Arrays.asList("k"), Arrays.asList(MapHelper.getTKeys(worker, map)));
		// The temporary object is committed before cleanUp runs, and cleanUp is expected to remove
		// it afterwards.
		String tempName = writer.newName(worker.resolve(T));
		assertTrue(TempHelper.makeTemporary(worker, writer.newObject(tempName)));
		worker.commit();
		TempHelper.cleanUp(worker);
		assertNull(worker.id(tempName));
		// deleteAllData is expected to remove the fixture ontology itself.
		DeleteHelper.deleteAllData(worker);
		assertNull(worker.id(T));
	}

	public void testNameMapFigures() throws Exception {
		// Standard output is swapped for a UTF-8 buffer so the printed text of NameMap.main can be
		// searched. The finally block restores the original stream even if main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			NameMap.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("object -> ontology: 1000000"));
	}
}
