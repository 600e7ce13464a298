/*
 * Uses an in-memory FastSession to check three things: AnnoHelper lookup through a subclass,
 * Eraser's progress steps and its removal of the ontology, and MMapHelper on a closed connection;
 * the finally block closes the connection and the session.
 */
package org.fenvara.model.helper;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.model.TProperty;
import org.telnerio.box.helper.ProgressListener;

/**
 * The model helpers that the contract suite leaves out: Eraser, AnnoHelper, and MMapHelper on a
 * connection with no worker.
 */
public class ModelHelpersTest extends TestCase {

	public void testHelpers() {
		Session session = new FastSession();
		Connection con = session.openConnection();
		try {
			Ontology ont = con.createOntology("http://e");
			OntClass base = ont.createOntClass("Base");
			OntClass sub = ont.createOntClass("Sub", base);
			base.putAnnotation("http://e#note", "from base");
			// Sub has no note of its own, so the value comes from Base; an unknown key gives null.
			assertEquals("from base", AnnoHelper.getAnnotationInh(sub, "http://e#note"));
			assertNull(AnnoHelper.getAnnotationInh(sub, "http://e#none"));
			TProperty name = ont.createTProperty("name", base, "http://telnerio.org/#string", 0, null);
			ont.createOntObject("x", sub).addTPropertyString(name, "v");
			final List<String> steps = new ArrayList<String>();
			Eraser.eraseOntology(ont, new ProgressListener() {
				public void nextStep(String text) {
					steps.add(text);
				}
			});
			// Six progress texts are expected for this ontology, and afterwards the worker no
			// longer resolves its uri.
			assertEquals(6, steps.size());
			assertNull(con.getWorker().id("http://e"));
			Connection closed = session.openConnection();
			closed.close();
			try {
				// A closed connection has no worker, so the helper must throw
				// UnsupportedOperationException.
				MMapHelper.name(closed, name);
				fail("no worker");
			} catch (UnsupportedOperationException e) {
			}
		} finally {
			con.close();
			session.close();
		}
	}
}
