/*
 * Checks that work done in a transaction disappears on rollback, and runs many transactions at
 * once on the same ontology name. testTransaction creates an ontology, class, object and
 * properties, rolls back, and then checks through a fresh connection that none of them remain.
 * testStress starts 200 threads that each require the name to be free in their own transaction,
 * then either roll back or delete everything and close.
 */
package org.fenvara.model.test;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Random;

import org.fenvara.model.Connection;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.Session;
import org.fenvara.model.test.support.SessionTestCase;
import org.telnerio.box.exception.NotFoundException;

/**
 * tests for {@link Session#openTransaction()}
 * 
 */
public class TransactionTestCase extends SessionTestCase {
	
	private static final String NAME = "http://transaction.test";
	
	public void testTransaction() throws Exception {
		Connection con = session.openTransaction();
		int oldSize;
		try {
			// The count is taken inside the transaction before anything is created, to compare
			// with what a later connection sees.
			oldSize = con.getOntologies().size();
			
			Ontology ont = con.createOntology(NAME);
			OntClass cl = ont.createOntClass("testclass");
			ont.createOntObject("testobject", cl);
			
            Collection<Ontology> onts = con.getOntologies();
			// Inside the transaction the new entities can be found by full name.
			assertTrue(onts.contains(con.getOntology(NAME)));
			cl = con.getOntClassByFullName(NAME+"#testclass");
			OntObject ontObject = con.getOntObjectByFullName(NAME+"#testobject");
			Collection<OntClass> ontClassCollection = ontObject.getOntClasses();
			assertEquals(1, ontClassCollection.size());
			assertTrue(ontClassCollection.contains(cl));
			
			ont.createTProperty("testtprop", cl, "http://telnerio.org/#string", 0,null);
			ont.createOProperty("testoprop", cl, cl, 0,null);
			
		} finally {
			con.closeRollback();
		}
		// A separate connection after the rollback must not find the ontology or its entities.
		con = session.openConnection();
		try {
            Collection<Ontology> onts = con.getOntologies();

            try {
                con.getOntology(NAME);
                fail("should rise NotFoundException");
            } catch (NotFoundException e) {            }
            assertEquals(oldSize, onts.size());
            assertEquals(null, con.getEntity(NAME + "#testclass"));
            assertEquals(null, con.getEntity(NAME + "#testobject"));
        } finally {
            con.close();
        }
	}
	
	public void testStress() throws InterruptedException {
		String name = "http://stress-test";
		Collection<StressThread> threads= new ArrayList<StressThread>();
		for (int t = 0; t < 200; t++) {
			threads.add(new StressThread(session, name));
		}
		try {
			for (Thread thread : threads) {
				thread.start();
			}
		} finally {
			// join runs even if starting a thread fails, and it also makes each thread's failed
			// flag visible here.
			for (Thread thread : threads) {
				thread.join();
			}
			for (StressThread thread: threads) {
				assertFalse(thread.failed);
			}
		}
	}
	
	protected static class StressThread extends Thread {
		
		protected final Session session;
		protected final String ontologyName;
		/**
		 * Set only by run's catch block and read by the test after join.
		 */
		protected boolean failed = false;
		
		public StressThread(Session session, String ontologyName) {
			this.session = session;
			this.ontologyName = ontologyName;
		}
		
		@Override
		public void run() {
			Connection con = session.openTransaction();
			try {
				
				try {
					con.getOntology(ontologyName);
					// Finding the ontology counts as failure, and this exception reaches the outer
					// catch that sets failed.
					throw new IllegalAccessException("ontology exists");
				} catch (NotFoundException e) {
					
					Ontology ont = con.createOntology(ontologyName);

					if (!ont. getAllOntObjects().isEmpty())
						throw new IllegalStateException("many objects");

					for (int t =0; t < 1000; t++) {
						ont.createOntObject();
					}

					Random rnd = new Random();
					// Each thread picks at random between rollback and explicit deletion, so both
					// ways of freeing the name run concurrently.
					if (rnd.nextBoolean()) {
						// rollback
						con.closeRollback();
						return;
					} else {
						// Objects are deleted before their ontology, then close ends the
						// transaction.
						for (OntObject object : ont.getAllOntObjects()) {
							object.delete();
						}
						ont.delete();
						con.close();
						
					}
				}
			} catch (Exception e) {
				failed = true;
				e.printStackTrace();
				con.closeRollback();
			}
		}
		
	}
	
}
