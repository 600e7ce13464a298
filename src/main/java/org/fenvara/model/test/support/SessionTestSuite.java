package org.fenvara.model.test.support;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import junit.framework.TestSuite;

import org.fenvara.model.Session;

/**
 * A suite of session test cases that all run against one session.
 */
public class SessionTestSuite extends TestSuite {

	private final Session session;

	public SessionTestSuite(Session session) {
		this.session = session;
	}

	/**
	 * Adds one test per public no-argument method of the class whose name starts with "test".
	 */
	public void addTestCase(Class<? extends SessionTestCase> testClass) throws InstantiationException,
			IllegalAccessException {
		for (Method method : testClass.getMethods()) {
			if (method.getName().startsWith("test") && method.getParameterTypes().length == 0
					&& Modifier.isPublic(method.getModifiers())) {
				SessionTestCase test = testClass.newInstance();
				test.setName(method.getName());
				test.setSession(session);
				addTest(test);
			}
		}
	}
}
