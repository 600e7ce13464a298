/*
 * Checks that listeners added to the inherited session's listener manager receive create and
 * delete events for ontologies, objects, classes and properties. Each test registers recording
 * listeners, performs create and delete calls, and compares the last recorded URI or name with the
 * entity just touched. Listeners are removed in finally blocks, so they do not keep receiving
 * events in later tests. The nested listener classes only store data from the latest event, in
 * fields that the tests read and reset directly.
 */
package org.fenvara.model.test;

import java.util.ArrayList;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.event.OPropertyEvent;
import org.fenvara.model.event.OPropertyListener;
import org.fenvara.model.event.OntClassEvent;
import org.fenvara.model.event.OntClassListener;
import org.fenvara.model.event.OntObjectEvent;
import org.fenvara.model.event.OntObjectListener;
import org.fenvara.model.event.OntoListener;
import org.fenvara.model.event.OntologyEvent;
import org.fenvara.model.event.OntologyRenamedEvent;
import org.fenvara.model.event.TPropertyEvent;
import org.fenvara.model.event.TPropertyListener;
import org.fenvara.model.test.support.SessionTestCase;

public class ListenerTestCase extends SessionTestCase {

	/**
	 * testOnto registers this many listeners at once to check that every registered listener is
	 * notified, not only one.
	 */
	private static final int LISTENERS = 20;
	private Connection con;
	private Ontology ont;

	@Override
	protected void setUp() throws Exception {
		con = session.openConnection();
		ont = con.createOntology("http://ontology.example/testcase");
	}

	@Override
	protected void tearDown() throws Exception {
		ont.delete();
		con.close();
	}

	public void testOnto() throws Exception {
		List<TestOntoListener> listeners = new ArrayList<ListenerTestCase.TestOntoListener>();
		for (int t = 0; t < LISTENERS; t++) {
			TestOntoListener listener = new TestOntoListener();
			listeners.add(listener);
			session.getListenerManager().addOntoListener(listener);
		}
		try {
			String name1 = "http://onto1";
			String name2 = "http://ont2";
			// This local ont shadows the field made in setUp, which stays untouched here.
			Ontology ont = con.createOntology(name1);
			try {
				for (TestOntoListener listener : listeners) {
					assertEquals(name1, listener.lastCreatedURL);
				}
				Ontology ont2 = con.createOntology(name2);
				try {
					for (TestOntoListener listener : listeners) {
						assertEquals(name2, listener.lastCreatedURL);
					}
				} finally {
					ont2.delete();
					for (TestOntoListener listener : listeners) {
						assertEquals(name2, listener.lastDeletedURL);
					}
				}
			} finally {
				ont.delete();
				for (TestOntoListener listener : listeners) {
					assertEquals(name1, listener.lastDeletedURL);
				}
			}
		} finally {
			for (TestOntoListener listener : listeners) {
				session.getListenerManager().removeOntoListener(listener);
			}
		}
	}

	public void testOntObjectListener() throws Exception {
		TestOntObjectListener listener = new TestOntObjectListener();
		session.getListenerManager().addOntObjectListener(listener);
		try {
			// Both start as null so the finally block deletes only the objects that were actually
			// created.
			OntObject obj = null;
			OntObject obj2 = null;
			try {
				obj = ont.createOntObject();
				// The event URI is compared with the owning ontology's URI, not with anything
				// specific to the object.
				assertEquals(obj.getOntology().getURI(), listener.lastCreatedURL);
				assertEquals(obj.getName(), listener.lastCreatedName);

				obj2 = ont.createOntObject("a-name");
				assertEquals(obj2.getOntology().getURI(), listener.lastCreatedURL);
				assertEquals(obj2.getName(), listener.lastCreatedName);
			} finally {
				if (obj2 != null) {
					// Here ont shadows the field and holds the ontology URI string, read before
					// the object is deleted.
					String ont = obj2.getOntology().getURI();
					String name = obj2.getName();
					obj2.delete();
					assertEquals(ont, listener.lastDeleteURL);
					// ontObjectDeleted writes the deleted object's name into lastCreatedName, so
					// that is the field checked here.
					assertEquals(name, listener.lastCreatedName);
				}
				if (obj != null) {
					obj.delete();
				}
			}
		} finally {
			session.getListenerManager().removeOntObjectListener(listener);
		}
	}

	public void testOntClassDelete() throws Exception {
		OntClass cl = ont.createOntClass("test1");
		try {
			TestOntClassListener listener = new TestOntClassListener();
			session.getListenerManager().addOntClassListener(listener);
			try {
				assertFalse(listener.deleted);
				cl.delete();
				// Clearing cl stops the outer finally from deleting the class a second time.
				cl = null;
				assertTrue(listener.deleted);
			} finally {
				session.getListenerManager().removeOntClassListener(listener);
			}
		} finally {
			if (cl != null) {
				cl.delete();
			}
		}
	}

	/**
	 * Deleting a class that still has a subclass must throw and must not fire a delete event.
	 * After that, deleting the child and then the base each fire one event.
	 */
	public void testOntClassDelete2() {
		OntClass cl = ont.createOntClass("base");
		OntClass cl2 = ont.createOntClass("child", cl);
		try {
			TestOntClassListener listener = new TestOntClassListener();
			try {
				session.getListenerManager().addOntClassListener(listener);

				listener.deleted = false;
				assertFalse(listener.deleted);
				try {
					cl.delete();
					// Reaching this line means no exception was thrown. The empty catch accepts
					// any exception as the expected outcome.
					fail("should raise Exception");
				} catch (Exception e) {
				}
				assertFalse(listener.deleted);

				cl2.delete();
				cl2 = null;
				assertTrue(listener.deleted);
				listener.deleted = false;
				assertFalse(listener.deleted);
				cl.delete();
				cl = null;
				assertTrue(listener.deleted);
			} finally {
				session.getListenerManager().removeOntClassListener(listener);
			}
		} finally {
			if (cl != null) {
				cl.delete();
			}
			if (cl2 != null) {
				cl2.delete();
			}
		}
	}

	public void testTPropertyListener() throws Exception {
		// This expected string follows the same URI + '#' + name format that TestTPropertyListener
		// builds from the event.
		String name = ont.getURI() + "#tproperty";
		TestTPropertyListener listener = new TestTPropertyListener();
		session.getListenerManager().addTPropertyListener(listener);
		try {
			assertEquals(null, listener.lastCreated);
			assertEquals(null, listener.lastDeleted);
			TProperty tprop = ont.createTProperty("tproperty", null, null, null, null);
			try {
				assertEquals(name, listener.lastCreated);
				// Clearing lastCreated lets the later null check confirm that deleting the
				// property fires no create event.
				listener.lastCreated = null;
				assertEquals(null, listener.lastDeleted);
			} finally {
				tprop.delete();
			}
			assertEquals(null, listener.lastCreated);
			assertEquals(name, listener.lastDeleted);
		} finally {
			session.getListenerManager().removeTPropertyListener(listener);
		}
	}

	public void testOPropertyListener() throws Exception {
		String name = ont.getURI() + "#oproperty";
		TestOPropertyListener listener = new TestOPropertyListener();
		session.getListenerManager().addOPropertyListener(listener);
		try {
			assertEquals(null, listener.lastCreated);
			assertEquals(null, listener.lastDeleted);
			OProperty oprop = ont.createOProperty("oproperty", null, null, null, null);
			try {
				assertEquals(name, listener.lastCreated);
				listener.lastCreated = null;
				assertEquals(null, listener.lastDeleted);
			} finally {
				oprop.delete();
			}
			assertEquals(null, listener.lastCreated);
			assertEquals(name, listener.lastDeleted);
		} finally {
			session.getListenerManager().removeOPropertyListener(listener);
		}
	}

	/**
	 * Records the URI from the latest create and delete events. Rename events are ignored.
	 */
	protected static class TestOntoListener implements OntoListener{
		String lastCreatedURL;
		String lastDeletedURL;
		@Override
		public void ontologyDeleted(OntologyEvent event) {
			lastDeletedURL = event.getURI();
		}
		@Override
		public void ontologyCreated(OntologyEvent event) {
			lastCreatedURL = event.getURI();
		}
		@Override
		public void ontologyRenamed(OntologyRenamedEvent event) {
		}
	}

	/**
	 * ontObjectDeleted stores the name in lastCreatedName and the URI in lastDeleteURL, which is
	 * the pair testOntObjectListener checks after a deletion.
	 */
	protected static class TestOntObjectListener implements OntObjectListener{
		String lastCreatedURL;
		String lastCreatedName;
		String lastDeleteURL;
		protected String lastDeleteName;
		public void ontObjectCreated(OntObjectEvent event) {
			lastCreatedName = event.getName();
			lastCreatedURL = event.getURI();
		}
		public void ontObjectDeleted(OntObjectEvent event) {
			lastCreatedName = event.getName();
			lastDeleteURL = event.getURI();
		}
	}

	/**
	 * The flag is set on any class deletion and is never cleared by the listener itself, so tests
	 * reset it by hand between deletions.
	 */
	protected static class TestOntClassListener implements OntClassListener{
		boolean deleted = false;
		@Override
		public void ontClassDeleted(OntClassEvent event) {
			deleted = true;
		}
		@Override
		public void ontClassCreated(OntClassEvent event) {
		}
	}

	/**
	 * Each string joins the event URI and name with '#', matching the names the property tests
	 * build from ont.getURI().
	 */
	protected static class TestTPropertyListener implements TPropertyListener {
		String lastCreated;
		String lastDeleted;
		public void tPropertyCreated(TPropertyEvent event) {
			lastCreated = event.getURI()+'#'+event.getName();
		}
		public void tPropertyDeleted(TPropertyEvent event) {
			lastDeleted = event.getURI()+'#'+event.getName();
		}
	}

	protected static class TestOPropertyListener implements OPropertyListener {
		String lastCreated;
		String lastDeleted;
		public void oPropertyCreated(OPropertyEvent event) {
			lastCreated = event.getURI()+'#'+event.getName();
		}
		public void oPropertyDeleted(OPropertyEvent event) {
			lastDeleted = event.getURI()+'#'+event.getName();
		}
	}
}
