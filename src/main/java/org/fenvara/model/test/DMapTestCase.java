/*
 * Fills an ontology with 1000 objects whose names double as the value of one string property, half
 * short and half long. It then checks reads of the values and finds by each name prefix. An
 * OntologyCleaner records every created entity and removes them in a finally block, before
 * tearDown deletes the ontology.
 */
package org.fenvara.model.test;

import java.util.Collection;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.FindOption;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.test.support.OntologyCleaner;
import org.fenvara.model.test.support.SessionTestCase;

public class DMapTestCase extends SessionTestCase {
	
	private Connection con;
	private Ontology ont;

	@Override
	protected void setUp() {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");
	}

	@Override
	protected void tearDown() {
		try {
			ont.delete();
			con.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void testDMap() {
		OntologyCleaner cleaner = new OntologyCleaner();
		try {
			// Minimum 0 and no maximum, so an object could hold several values, but the checks
			// below expect exactly one each.
			TProperty tprop = ont.createTProperty("dmap", null, "http://telnerio.org/#dmapString", 0, null);
			cleaner.addEntity(tprop);
			int SIZE = 1000;
			String SHORT_PREFIX = "short";
			// Far longer than the short names, and includes non-ASCII letters.
			String LONG_PREFIX = "-АБВ-абв-too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly"+
					"too-big-value-for-storing-as-key-directly";
			for (int t=0; t<SIZE; t++) {
				// Even t gives short names such as "short4", and odd t gives LONG_PREFIX followed
				// by t, such as LONG_PREFIX + "7". Each name is also stored as the object's value.
				String v = (t % 2 == 0) ? (SHORT_PREFIX+String.valueOf(t)) : (LONG_PREFIX+t);
				OntObject ontObject = ont.createOntObject(v);
				ontObject.addTPropertyString(tprop, v);
				cleaner.addEntity(ontObject);
			}
			
			for (OntObject ontObject : ont.getAllOntObjects()) {
				assertEquals(ontObject.getName(), ontObject.getTPropertyString(tprop));
			}

			// Every name differs, so the test expects one value per object, 1000 in all.
			assertEquals(SIZE, tprop.getAllValues().size());
			for (String s : tprop.getAllValues()) {
				assertTrue(s.contains(SHORT_PREFIX) || s.contains(LONG_PREFIX));
			}
			
			// No long name contains "short" and no short name contains LONG_PREFIX, so the
			// expected split is 500 and 500. The OR find over both prefixes must return all 1000.
			Collection<OntObject> results = ont.find(FindOption.AND, SHORT_PREFIX);
			assertEquals(SIZE/2, results.size());
			for (OntObject ontObject : results) {
				List<String> values = ontObject.getTPropertyStrings(tprop);
				assertEquals(1, values.size());
				assertTrue(values.contains(ontObject.getName()));
				assertTrue(ontObject.getName().contains(SHORT_PREFIX));
			}

			results = ont.find(FindOption.AND, LONG_PREFIX);
			assertEquals(SIZE/2, results.size());
			for (OntObject ontObject : results) {
				List<String> values = ontObject.getTPropertyStrings(tprop);
				assertEquals(1, values.size());
				assertTrue(values.contains(ontObject.getName()));
				assertTrue(ontObject.getName().contains(LONG_PREFIX));
			}

			results = ont.find(FindOption.OR, LONG_PREFIX, SHORT_PREFIX);
			assertEquals(SIZE, results.size());
			for (OntObject ontObject : results) {
				List<String> values = ontObject.getTPropertyStrings(tprop);
				assertEquals(1, values.size());
				assertTrue(values.contains(ontObject.getName()));
				assertTrue(ontObject.getName().contains(SHORT_PREFIX)||ontObject.getName().contains(LONG_PREFIX));
			}

		} finally {
			cleaner.cleanup();
		}
	}

}
