/*
 * Builds two loaders of Runnable and String modules and chains them. It then checks merged lookup,
 * removal, the info text, and rejection of a module class that was never registered.
 */
package org.fenvara.module.impl;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Module loaders: registering, chaining, looking up by type, removing, and the info XML.
 */
public class ModuleLoaderTest extends TestCase {

	/**
	 * A loader of Runnable and String modules.
	 */
	private static class Loader extends AbstractModuleLoader {
		Loader(Object... modules) {
			super(new Class[] {Runnable.class, String.class});
			for (Object module : modules) {
				// Strings register under String, and everything else registers under Runnable.
				addModule(module instanceof String ? String.class : Runnable.class, module);
			}
		}
	}

	public void testLoaders() {
		Runnable task = new Thread();
		Loader first = new Loader("a", task);
		Loader second = new Loader("a", "b");
		ChainModuleLoader chain = new ChainModuleLoader();
		chain.addModuleLoader(first);
		chain.addModuleLoader(second);
		// The chain lists modules loader by loader, in the order the loaders were added, so
		// duplicates from both loaders remain.
		assertEquals(Arrays.asList("a", "a", "b"), chain.getModules(String.class));
		assertEquals(Arrays.asList(task), chain.getModules(Runnable.class));
		// Removing "a" drops only the copy in the first loader, as the next two checks show; the
		// second loader still holds its own.
		assertTrue(chain.remove("a"));
		assertEquals(Arrays.asList("a", "b"), chain.getModules(String.class));
		assertEquals(Arrays.asList("a", "b"), second.getModules(String.class));
		assertFalse(chain.remove("none"));
		String info = chain.getInfo();
		assertTrue(info, info.startsWith("<node title=\"Загрузчики\"><node title=\"Загрузчик " + Loader.class.getName() + "\">"));
		assertTrue(info, info.contains("<node title=\"" + Thread.class.getName() + "\" />"));
		try {
			chain.getModules(Integer.class);
			fail("unknown module class");
		} catch (RuntimeException e) {
		}
	}
}
