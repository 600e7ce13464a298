/*
 * Checks that OntClass, OntObject, OProperty and TProperty instances compare equal no matter how
 * they are obtained: from the create call, from a lookup by full name on the connection, or from a
 * lookup by short name on the ontology. Each test creates one entity called NAME in the ontology
 * made in setUp. It asserts equals in both directions for every pair of the three handles. It then
 * deletes the entity in a finally block, so a failed assertion still leaves the ontology empty for
 * tearDown.
 */
package org.fenvara.model.test;

import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.test.support.SessionTestCase;

public class EqualsTestCase extends SessionTestCase {

	private static final String NAME = "equalstest";
	private Connection con;
	private Ontology ont;

	@Override
	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");
	}

	/**
	 * The ontology is deleted first, while the connection that created it is still open. The
	 * connection is closed afterwards.
	 */
	@Override
	protected void tearDown() throws Exception {
		ont.delete();
		con.close();
	}

	public void testEqualsOntClass() throws Exception{
		OntClass cl = ont.createOntClass(NAME);
		try {
			OntClass cl2 = con.getOntClassByFullName(cl.getFullName());
			// Both directions are asserted because a handle from a different lookup path could
			// pass equals one way only.
			assertTrue(cl.equals(cl2));
			assertTrue(cl2.equals(cl));
			// This is the third route to the same entity: a lookup by short name on the ontology,
			// not by full name on the connection.
			OntClass cl3 = ont.getOntClass(NAME);
			assertTrue(cl3.equals(cl));
			assertTrue(cl3.equals(cl2));
			assertTrue(cl.equals(cl3));
			assertTrue(cl2.equals(cl3));
		} finally {
			cl.delete();
		}
	}

	public void testEqualsOntObject() throws Exception {
		OntObject obj1 = ont.createOntObject(NAME);
		try {
			OntObject obj2 = con.getOntObjectByFullName(obj1.getFullName());
			assertTrue(obj1.equals(obj2));
			assertTrue(obj2.equals(obj1));
			OntObject obj3 = ont.getOntObject(NAME);
			assertTrue(obj3.equals(obj1));
			assertTrue(obj3.equals(obj2));
			assertTrue(obj1.equals(obj3));
			assertTrue(obj2.equals(obj3));
		} finally {
			obj1.delete();
		}
	}

	public void testEqualsOProperty() throws Exception{
		// Only the name is supplied. The four remaining creation arguments are passed as null.
		OProperty prop1 = ont.createOProperty(NAME, null, null, null, null);
		try {
			OProperty prop2 = con.getOPropertyByFullName(prop1.getFullName());
			assertTrue(prop1.equals(prop2));
			assertTrue(prop2.equals(prop1));
			OProperty prop3 = ont.getOProperty(NAME);
			assertTrue(prop3.equals(prop1));
			assertTrue(prop3.equals(prop2));
			assertTrue(prop1.equals(prop3));
			assertTrue(prop2.equals(prop3));
		} finally {
			prop1.delete();
		}
	}

	public void testEqualsTProperty() throws Exception {
		TProperty prop1 = ont.createTProperty(NAME, null, null, null, null);
		try {
			TProperty prop2 = con.getTPropertyByFullName(prop1.getFullName());
			assertTrue(prop1.equals(prop2));
			assertTrue(prop2.equals(prop1));
			TProperty prop3 = ont.getTProperty(NAME);
			assertTrue(prop3.equals(prop1));
			assertTrue(prop3.equals(prop2));
			assertTrue(prop1.equals(prop3));
			assertTrue(prop2.equals(prop3));
		} finally {
			prop1.delete();
		}
	}
}
