/*
 * Checks that annotations can be read, set, replaced and removed on five kinds of model entity.
 * Each test gets a fresh ontology from setUp, creates its entity inside it, runs the shared check
 * and deletes the entity in a finally block. tearDown then deletes the ontology and closes the
 * connection.
 */
package org.fenvara.model.test;

import java.util.List;

import org.fenvara.model.AnnotatedEntity;
import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.test.support.SessionTestCase;

public class AnnotationTestCase extends SessionTestCase {

	private Connection con;
	private Ontology ont;

	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");
	}

	protected void tearDown() throws Exception {
		ont.delete();
		con.close();
	}

	private static void testAnnotationEntity(AnnotatedEntity ae)
			throws Exception {
		List<String> ls = ae.getAnnotationNames();
		// Later counts are taken relative to this size, so the check also passes on entities that
		// start with annotations of their own.
		int baseSize = ls.size();
		String t = ae.getAnnotation("http://fenvara.org/model#title");
		assertNull(t);
		// Check put capability
		String v = "Sample title";
		ae.putAnnotation("http://fenvara.org/model#title", v);
		t = ae.getAnnotation("http://fenvara.org/model#title");
		assertEquals(v, t);
		// Check replace capability
		ae.putAnnotation("org.fenvara.model.Title", v + 1);
		// The put just above used a different key, yet the title must now read "Sample title1" (v
		// + 1). Both keys are therefore expected to reach the same annotation.
		t = ae.getAnnotation("http://fenvara.org/model#title");
		assertEquals(v + 1, t);
		// Check another basic capability
		String n = "http://name.test.com#name";
		String v2 = "another";
		ae.putAnnotation(n, v2);
		t = ae.getAnnotation(n);
		assertEquals(v2, t);

		String v3 = "another2";
		ae.putAnnotation(n, v3);
		t = ae.getAnnotation(n);
		assertEquals(v3, t);

		// Check get capability
		ls = ae.getAnnotationNames();
		// Two new names, not three: the title and n. The second title key must not be listed
		// separately, and the repeated put to n must not add another name.
		assertEquals(baseSize + 2, ls.size());
		assertTrue(ls.contains("http://fenvara.org/model#title"));
		assertTrue(ls.contains(n));

		// Check delete capability
		ae.putAnnotation(n, null);
		// A put with a null value must delete the name, bringing the count back down by one.
		ls = ae.getAnnotationNames();
		assertEquals(baseSize + 1, ls.size());
		assertTrue(ls.contains("http://fenvara.org/model#title"));
	}

	public void testAnnotationOntology() throws Exception {
		testAnnotationEntity(ont);
	}

	public void testAnnotationOntObject() throws Exception {
		OntObject obj = ont.createOntObject("ontobject");
		try {
			testAnnotationEntity(obj);
		} finally {
			obj.delete();
		}
	}

	public void testAnnotationClass() throws Exception {
		OntClass cl = ont.createOntClass("ontclass");
		try {
			testAnnotationEntity(cl);
		} finally {
			cl.delete();
		}
	}
	
	

	public void testAnnotationTProperty() throws Exception {
		TProperty tprop = ont.createTProperty("name", null, null, null, null);
		try {
			testAnnotationEntity(tprop);
		} finally {
			tprop.delete();
		}
	}

	public void testAnnotationOProperty() throws Exception {
		OProperty oprop = ont.createOProperty("name",null, null, null, null);
		try {
			testAnnotationEntity(oprop);			
		} finally {
			oprop.delete();
		}

	}

}
