package org.telnerio.libretto.function;

import java.util.Arrays;
import java.util.List;

import org.telnerio.libretto.LocalContext;
import org.telnerio.libretto.collection.OntCollection;

/**
 * A function of the query language. A collection-wise function gets the whole input collection
 * as its first argument; any other gets one input value at a time.
 */
public abstract class FunctionDef {
	private final String name;
	private final boolean collectionWise;
	private final List<FunctionType> types;

	protected FunctionDef(final String name, final boolean collectionWise, final FunctionType... types) {
		this.name = name;
		this.collectionWise = collectionWise;
		this.types = Arrays.asList(types);
	}

	/**
	 * The full name, uri#local.
	 */
	public String getName() {
		return name;
	}

	public boolean isCollectionWise() {
		return collectionWise;
	}

	public List<FunctionType> getTypes() {
		return types;
	}

	public abstract OntCollection call(LocalContext ctx, List<OntCollection> args);
}
