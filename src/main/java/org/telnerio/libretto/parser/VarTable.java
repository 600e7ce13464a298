package org.telnerio.libretto.parser;

import java.util.ArrayList;
import java.util.List;

import org.telnerio.libretto.LibrettoException;

/**
 * Variables of a query run: a name, its index and its value.
 */
public class VarTable {
	private final List<String> names = new ArrayList<String>();
	private final List<Object> values = new ArrayList<Object>();

	/**
	 * The index of a bound variable.
	 */
	public synchronized int checkVar(final String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new LibrettoException("Unknown variable " + name);
		}
		return index;
	}

	public synchronized Object getVarValue(final int index) {
		return values.get(index);
	}

	public synchronized void setVar(final String name, final Object value) {
		int index = names.indexOf(name);
		if (index < 0) {
			names.add(name);
			values.add(value);
		} else {
			values.set(index, value);
		}
	}
}
