/*
 * Builds one suite that runs every model test case against a single Session supplied by the
 * caller.
 */
package org.fenvara.model.test;

import org.fenvara.model.Session;
import org.fenvara.model.test.support.SessionTestSuite;

/**
 * Testcase wrapper which wraps all testcases
 * 
 */
public class AllTestSuite extends SessionTestSuite {

	/**
	 * Registers each case class once, in this fixed order. The constructor calls it once, and
	 * AllTestSuite5 calls it four more times, so each case is queued five times in all.
	 */
	protected void addAllCases() throws InstantiationException,
			IllegalAccessException {
		addTestCase(ConnectionTestCase.class);
		addTestCase(EqualsTestCase.class);
		addTestCase(ListenerTestCase.class);
		addTestCase(CreateDeleteTestCase.class);
		addTestCase(TPropertyTestCase.class);
		addTestCase(FindTestCase.class);
		addTestCase(AnnotationTestCase.class);
		addTestCase(TempHelperTestCase.class);
		addTestCase(MapHelperTestCase.class);
		addTestCase(TransactionTestCase.class);
		addTestCase(DMapTestCase.class);
	}

	public AllTestSuite(Session session) throws IllegalAccessException,
			InstantiationException {
		super(session);
		addAllCases();
	}

}
