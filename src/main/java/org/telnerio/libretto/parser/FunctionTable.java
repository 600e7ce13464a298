/*
 * Keeps function definitions in a list in the order they were added, with every access guarded by
 * the table's lock; an index is simply a position in that list.
 */
package org.telnerio.libretto.parser;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.libretto.function.FunctionDef;

/**
 * The functions a handler knows, by full name.
 */
public class FunctionTable {
	private final List<FunctionDef> definitions = new ArrayList<FunctionDef>();

	public synchronized void add(final FunctionDef def) {
		definitions.add(def);
	}

	public synchronized int howManyNames() {
		return definitions.size();
	}

	public synchronized String getName(final int index) {
		return definitions.get(index).getName();
	}

	public synchronized FunctionDef getDefinition(final int index) {
		return definitions.get(index);
	}

	/**
	 * Null for an unknown name.
	 */
	public synchronized FunctionDef find(final String fullName) {
		// Linear scan by exact full name; if two definitions share a name, the one added first
		// wins.
		for (FunctionDef def : definitions) {
			if (def.getName().equals(fullName)) {
				return def;
			}
		}
		return null;
	}
}
