package org.fenvara.model.test;

import org.fenvara.model.Session;

/**
 * Testcase wrapper which wraps all testcases 5 times
 * 
 */
public class AllTestSuite5 extends AllTestSuite {

	public AllTestSuite5(Session session) throws IllegalAccessException,
			InstantiationException {
		super(session);
		// Four passes on top of the parent's one, five in all.
		for (int t = 0; t < 4; t++) {
			addAllCases();
		}
	}

}
