/*
 * Checks that an ontology outlives the connection that created it and that a closed connection
 * refuses lookups.
 */
package org.fenvara.model.test;

import org.fenvara.model.Connection;
import org.fenvara.model.test.support.SessionTestCase;

/**
 * Test cases for {@link Connection} methods
 * 
 */
public class ConnectionTestCase extends SessionTestCase {

	public void testConnection() throws Exception {
		String URL = "http://test-url";

		// test create
		Connection con = session.openConnection();
		con.createOntology(URL);
		con.close();

		// test delete
		try {
			// con is closed at this point, so any Exception passes the test. The finally block
			// reopens a connection and deletes the ontology.
			con.getOntology(URL);
			fail("should raise Exception");
		} catch (Exception e) {
		} finally {
			con = session.openConnection();
			con.getOntology(URL).delete();
			con.close();
		}
	}
}
