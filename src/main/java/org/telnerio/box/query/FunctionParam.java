/*
 * Immutable holder for one function parameter: its name, whether it takes a whole collection and
 * the name of its type.
 */
package org.telnerio.box.query;

public class FunctionParam {
	private final String name;
	private final boolean collectionWise;
	private final String type;

	public FunctionParam(final String name, final boolean collectionWise,
			final String type) {
		this.name = name;
		this.collectionWise = collectionWise;
		this.type = type;
	}

	public String getName() {
		return name;
	}
	public boolean isCollectionWise() {
		return collectionWise;
	}
	public String getType() {
		return type;
	}
}
