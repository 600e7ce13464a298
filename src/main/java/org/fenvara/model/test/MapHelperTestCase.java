/*
 * Exercises MMapHelper on a map object whose entries are keyed by strings. A key holds text values
 * through tkey or an object value through okey; the test expects an exception when one kind is
 * asked for on a key already used as the other. The test builds a temporary map with text keys
 * "ru" and "en" and object key "v". It checks key queries, listings, lookups and reverse name
 * mapping, then removes "v" and reuses it as a text key. Entities made in the test ontology go to
 * an OntologyCleaner. After TempHelper.cleanUp, the map ontology must hold no objects.
 */
package org.fenvara.model.test;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.helper.MMapHelper;
import org.fenvara.model.test.support.OntologyCleaner;
import org.fenvara.model.test.support.SessionTestCase;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.TempHelper;

public class MapHelperTestCase extends SessionTestCase {

	private Connection con;
	private Ontology ont;

	@Override
	protected void setUp() {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");
	}

	/**
	 * Failures during cleanup are printed rather than thrown, so they do not fail the test.
	 */
	@Override
	protected void tearDown() {
		try {
			ont.delete();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The map's entity id, found from its full name, is marked temporary. This lets
	 * TempHelper.cleanUp at the end of testMap remove it, which the final zero-size assertion
	 * depends on.
	 */
	private OntObject createMap(Connection con) {
		OntObject ret = MMapHelper.create(con);
		BoxWorker worker = con.getWorker();
		TempHelper.makeTemporary(worker, worker.id(ret.getFullName()));
		return ret;
	}

	public void testMap() {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			OntObject map = createMap(con);
			// A fresh map answers false for both key kinds.
			assertFalse(MMapHelper.isOkey(con, map, "ru"));
			assertFalse(MMapHelper.isTkey(con, map, "ru"));

			assertFalse(MMapHelper.isTkey(con, map, "v"));
			assertFalse(MMapHelper.isOkey(con, map, "v"));

			String r1 = "На русском";
			map.addTPropertyString(MMapHelper.tkey(con, map, "ru"), "На русском");

			assertTrue(MMapHelper.isMap(con, map));
			// After the first value is added, the map ontology holds exactly one object.
			assertEquals(1, con.getOntology("http://telnerio.org/map").getAllOntObjects().size());

			// A second value under "ru" leaves the key list at the single entry "ru".
			map.addTPropertyString(MMapHelper.tkey(con, map, "ru"), "На русском-2");
			assertTrue(MMapHelper.isMap(con, map));

			assertFalse(MMapHelper.isOkey(con, map, "ru"));
			assertTrue(MMapHelper.isTkey(con, map, "ru"));

			String[] s = MMapHelper.getTKeys(con, map);
			assertEquals(1, s.length);
			assertEquals("ru", s[0]);

			s = MMapHelper.getOKeys(con, map);
			assertEquals(0, s.length);

			String v1 = "English";
			map.addTPropertyString(MMapHelper.tkey(con, map, "en"), "English");

			OntObject obj = ont.createOntObject();
			cleaner.addEntity(obj);

			// "en" is already a text key, so asking for it as an object key must throw.
			try {
				map.addOPropertyValue(MMapHelper.okey(con, map, "en"), obj);
				fail("should rise exception");
			} catch (Exception e) {}

			map.addOPropertyValue(MMapHelper.okey(con, map, "v"), obj);

			assertFalse(MMapHelper.isTkey(con, map, "v"));
			assertTrue(MMapHelper.isOkey(con, map, "v"));

			// Once "v" holds an object value, asking for it as a text key must throw.
			try {
				MMapHelper.tkey(con, map, "v");
				fail("should rise exception");
			} catch (Exception e) {}

			assertEquals("English", map.getTPropertyString(MMapHelper.tkey(con, map, "en")));
			// Two values were added under "ru", and the one read back is the first.
			assertEquals("На русском", map.getTPropertyString(MMapHelper.tkey(con, map, "ru")));
			assertEquals(obj.getFullName(), map.getOPropertyValue(MMapHelper.okey(con, map, "v")).getFullName());

			// MMapHelper.name maps a property back to its key. Properties that yield null are
			// skipped, so only the key names collect here.
			List<String> names = new ArrayList<String>();
			for (OProperty oprop : map.getAllOProperties()) {
				String name = MMapHelper.name(con, oprop);
				if (name != null)
					names.add(name);
			}
			for (TProperty tprop : map.getAllTProperties()) {
				String name = MMapHelper.name(con, tprop);
				if (name != null)
					names.add(name);
			}
			assertTrue(names.contains("en"));
			assertTrue(names.contains("ru"));
			assertTrue(names.contains("v"));

			s = MMapHelper.getTKeys(con, map);
			assertEquals(2, s.length);
			assertTrue(s[0].equals("en") || s[1].equals("en"));
			assertTrue(s[0].equals("ru") || s[1].equals("ru"));

			s = MMapHelper.getOKeys(con, map);
			assertEquals(1, s.length);
			assertEquals("v", s[0]);

			// obj2 refers to the map through a property whose third argument is the map class.
			// removeKey below therefore runs while another object references the map.
			OProperty oprop = ont.createOProperty("testmap", null, con.getOntClassByFullName("http://telnerio.org/map#Map"), null, null);
			cleaner.addEntity(oprop);
			OntObject obj2 = ont.createOntObject();
			obj2.addOPropertyValue(oprop, map);
			cleaner.addEntity(obj2);

			assertTrue(MMapHelper.isOkey(con, map, "v"));
			assertFalse(MMapHelper.isTkey(con, map, "v"));
			// After removal, "v" answers false for both kinds and can be reused as a text key.
			MMapHelper.removeKey(con, map, "v");
			assertFalse(MMapHelper.isOkey(con, map, "v"));
			assertFalse(MMapHelper.isTkey(con, map, "v"));

			map.addTPropertyString(MMapHelper.tkey(con, map, "v"), "English");
			assertFalse(MMapHelper.isOkey(con, map, "v"));
			assertTrue(MMapHelper.isTkey(con, map, "v"));

			BoxWorker worker = con.getWorker();
			String key = "v";
			// The class name is built from a fixed prefix plus the key. The keyExists result is
			// only printed, not asserted.
			String cl = "http://telnerio.org/map#tcl-" + key;
			boolean keyExists = worker.entity(cl) == Entity.ONTCLASS && worker.objects(worker.id(cl).intValue()).length != 0;
			System.out.println("keyExists: " + keyExists);

		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			cleaner.cleanup();
		}
		// This line and the assertion after it run only when the try block completes without an
		// exception, because they sit after the finally block.
		TempHelper.cleanUp(con.getWorker());
		assertEquals(0, con.getOntology("http://telnerio.org/map").getAllOntObjects().size());
	}
}
