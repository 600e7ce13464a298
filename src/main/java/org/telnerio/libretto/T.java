package org.telnerio.libretto;

/**
 * Constants of the query language.
 */
public final class T {
	/**
	 * The cardinality of a parameter that takes the whole input collection.
	 */
	public static final int COLLECTION_WISE = -1;

	/**
	 * The cardinality of a parameter that takes one value at a time.
	 */
	public static final int ONE = 1;

	private T() {
	}
}
