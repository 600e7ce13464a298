package org.fenvara.model.test.support;

import junit.framework.TestCase;

import org.fenvara.model.Session;

/**
 * A test case that runs against the session its suite hands in.
 */
public abstract class SessionTestCase extends TestCase {

	protected Session session;

	void setSession(Session session) {
		this.session = session;
	}
}
