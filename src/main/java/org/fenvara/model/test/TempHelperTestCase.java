/*
 * Checks marking objects as temporary and cleaning them up through TempHelper, working straight on
 * a BoxWorker from a transaction that tearDown commits. Marking twice keeps the mark, and cleanUp
 * removes all 1001 marked objects so the ontology is empty again.
 */
package org.fenvara.model.test;

import org.fenvara.model.test.support.SessionTestCase;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.TempHelper;

public class TempHelperTestCase extends SessionTestCase {

	private BoxWorker worker;

	@Override
	protected void setUp() {
		worker = session.openTransaction().getWorker();
	}
	
	@Override
	protected void tearDown() {
		worker.commit();
		worker.close();
	}
	
	public void testTemp() {
		BoxWriter writer = worker.write();
		int ont = writer.newOntology("http://temp.test");
		try {
			// A new ontology has no objects, and cleanUp with nothing marked must leave it that
			// way.
			assertEquals(0, worker.objects(ont).length);
			
			TempHelper.cleanUp(worker);
			assertEquals(0, worker.objects(ont).length);
			
			int obj = writer.newObject(writer.newName(ont));
			assertFalse(TempHelper.isTemporary(worker, obj));
			TempHelper.makeTemporary(worker, obj);
			assertTrue(TempHelper.isTemporary(worker, obj));
			
			// second time
			TempHelper.makeTemporary(worker, obj);
			assertTrue(TempHelper.isTemporary(worker, obj));
			
			for (int t=0; t<1000; t++) {
				int m = writer.newObject(worker.name(ont, "name"+t));
				assertFalse(TempHelper.isTemporary(worker, m));
				TempHelper.makeTemporary(worker, m);
				assertTrue(TempHelper.isTemporary(worker, m));
			}
			
			// Every object in the ontology was marked, so cleanUp must leave none.
			TempHelper.cleanUp(worker);
			assertEquals(0, worker.objects(ont).length);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			writer.delete(ont);
		}
	}
	
}
