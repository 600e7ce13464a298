package org.telnerio.libretto.function;

import org.telnerio.box.BoxWorker;

/**
 * One signature of a function: the name, cardinality and type of each parameter.
 */
public class FunctionType {
	private final String[] names;
	private final int[] cards;
	private final String[] types;

	/**
	 * Types are full names of types that every store holds.
	 */
	public FunctionType(final String[] names, final int[] cards, final String[] types) {
		this.names = names;
		this.cards = cards;
		this.types = types;
	}

	public int getArity() {
		return names.length;
	}

	public String getName(final int i) {
		return names[i];
	}

	public int getCard(final int i) {
		return cards[i];
	}

	public int getType(final BoxWorker worker, final int i) {
		return worker.resolve(types[i]);
	}
}
