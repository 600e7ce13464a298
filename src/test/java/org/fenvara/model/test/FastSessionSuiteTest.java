/*
 * Runs the model's contract suite twice, once on an in-memory FastSession and once on a session
 * backed by a fresh temp directory. A shared helper drops one test, runs the rest, and fails with
 * the text of every error and failure.
 */
package org.fenvara.model.test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.fenvara.fast.adapter.FastSession;
import org.fenvara.model.Session;

/**
 * Runs the contract suite of the model against FastSession in memory and on disk.
 * AnnotationTestCase.testAnnotationOntObject is left out: it annotates an object, which the box
 * refuses by design.
 */
public class FastSessionSuiteTest extends TestCase {

	private static void run(TestSuite all) {
		TestSuite suite = new TestSuite();
		for (Test test : Collections.list(all.tests())) {
			// Only testAnnotationOntObject in AnnotationTestCase is skipped; every other test is
			// kept.
			if (!(test instanceof AnnotationTestCase && ((TestCase)test).getName().equals("testAnnotationOntObject"))) {
				suite.addTest(test);
			}
		}
		TestResult result = new TestResult();
		suite.run(result);
		StringBuilder sb = new StringBuilder();
		for (java.util.Enumeration<?> e = result.errors(); e.hasMoreElements();) {
			sb.append(e.nextElement()).append('\n');
		}
		for (java.util.Enumeration<?> e = result.failures(); e.hasMoreElements();) {
			sb.append(e.nextElement()).append('\n');
		}
		// The collected text is the assertion message, so a failing run shows each problem. The
		// next check keeps a suite that ran no tests from passing.
		assertEquals(sb.toString(), 0, result.errorCount() + result.failureCount());
		assertTrue(result.runCount() > 0);
	}

	public void testInMemory() throws Exception {
		Session session = new FastSession();
		try {
			run(new AllTestSuite(session));
		} finally {
			session.close();
		}
	}

	public void testOnDisk() throws Exception {
		File dir = Files.createTempDirectory("fenvara").toFile();
		Session session = new FastSession(dir);
		try {
			run(new AllTestSuite5(session));
		} finally {
			session.close();
		}
	}
}
