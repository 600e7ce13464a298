/*
 * Runs Ontology.find with the AND and OR options over 1000 objects. Each object holds four string
 * values built from its index. For every hit, the test reads the four values back and checks that
 * the query terms really occur in them. Every query must also return at least one hit. Cleanup
 * runs in a finally block: objects are deleted first, then properties in reverse order of
 * creation.
 */
package org.fenvara.model.test;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.FindOption;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.test.support.SessionTestCase;

public class FindTestCase extends SessionTestCase{

	private Connection con;
	private Ontology ont;

	@Override
	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://findtestcase");
	}

	@Override
	protected void tearDown() throws Exception {
		ont.delete();
		con.close();
	}

	/**
	 * Returns one flag per query term, set when any value contains that term, ignoring case. For
	 * terms {"101","100"} against object 100's values {"abc100def","101qwer","mn102","103"}, both
	 * flags are true. Every value must be non-null, because each one is lower-cased.
	 */
	private static boolean[] findProp(String[] q, String[] v) {
		boolean[] ret = new boolean[q.length];
		for (int t=0;t<ret.length;t++) {
			for (String s : v) {
				if (s.toLowerCase().contains(q[t].toLowerCase())) {
					ret[t] = true;
					break;
				}
			}
		}
		return ret;
	}

	public void testFind() throws Exception {
		TProperty tprop1 = ont.createTProperty("test1", null, "http://telnerio.org/#string", 0, null);
		TProperty tprop2 = ont.createTProperty("test2", null, "http://telnerio.org/#string", 0, null);
		TProperty tprop3 = ont.createTProperty("test3", null, "http://telnerio.org/#string", 0, null);
		// test4 is declared with a different type URI from the other three, yet below it is still
		// filled through addTPropertyString.
		TProperty tpropInt = ont.createTProperty("test4", null, "http://telnerio.org/#int", 0, null);
		List<OntObject> objectPool = new ArrayList<OntObject>();
		// Object t gets abc<t>def, <t+1>qwer, mn<t+2> and <t+3>. For example, object 12 holds
		// abc12def, so the term 12 matches many objects.
		for (int t=0;t<1000;t++) {
			OntObject obj = ont.createOntObject();
			obj.addTPropertyString(tprop1, "abc" + t + "def");
			obj.addTPropertyString(tprop2, (t+1) + "qwer");
			obj.addTPropertyString(tprop3, "mn" + (t+2));
			obj.addTPropertyString(tpropInt, String.valueOf(t+3));
			objectPool.add(obj);
		}
		try {

			String q = "12";
			int count = 0;
			// With a single term, AND and OR must both return only objects containing it, so the
			// two loops share the same check.
			for (OntObject obj : ont.find(FindOption.AND, q)) {
				count++;
				String v1 = obj.getTPropertyString(tprop1);
				String v2 = obj.getTPropertyString(tprop2);
				String v3 = obj.getTPropertyString(tprop3);
				String v4 = obj.getTPropertyString(tpropInt);
				// This check uses a case-sensitive contains, unlike findProp. That is harmless
				// because the terms are digits.
				assertTrue(v1.contains(q) || v2.contains(q) || v3.contains(q) || v4.contains(q));
			}
			assertTrue(count > 0);

			count = 0;
			for (OntObject obj : ont.find(FindOption.OR, q)) {
				count++;
				String v1 = obj.getTPropertyString(tprop1);
				String v2 = obj.getTPropertyString(tprop2);
				String v3 = obj.getTPropertyString(tprop3);
				String v4 = obj.getTPropertyString(tpropInt);
				assertTrue(v1.contains(q) || v2.contains(q) || v3.contains(q) || v4.contains(q));
			}
			assertTrue(count > 0);

			count = 0;
			String q1 = "101";
			String q2 = "100";
			// Object 100 holds 100 in abc100def and 101 in 101qwer, so at least one object meets
			// both terms.
			for (OntObject obj : ont.find(FindOption.AND, q1, q2)) {
				count++;
				String v1 = obj.getTPropertyString(tprop1);
				String v2 = obj.getTPropertyString(tprop2);
				String v3 = obj.getTPropertyString(tprop3);
				String v4 = obj.getTPropertyString(tpropInt);

				boolean[] f = findProp(new String[]{q1,q2}, new String[] {v1, v2, v3, v4});
				assertTrue(f[0] && f[1]);
			}
			assertTrue(count > 0);

			count = 0;
			q1 = "101";
			q2 = "100";
			for (OntObject obj : ont.find(FindOption.OR, q1, q2)) {
				count++;
				String v1 = obj.getTPropertyString(tprop1);
				String v2 = obj.getTPropertyString(tprop2);
				String v3 = obj.getTPropertyString(tprop3);
				String v4 = obj.getTPropertyString(tpropInt);

				boolean[] f = findProp(new String[]{q1,q2}, new String[] {v1, v2, v3, v4});
				assertTrue(f[0] || f[1]);
			}
			assertTrue(count > 0);
		} finally {
			// Objects are deleted before the properties they carry values for.
			for (OntObject ontObject : objectPool)
				ontObject.delete();
			tpropInt.delete();
			tprop3.delete();
			tprop2.delete();
			tprop1.delete();
		}
	}
}
