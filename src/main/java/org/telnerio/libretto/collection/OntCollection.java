package org.telnerio.libretto.collection;

import java.util.List;

import org.telnerio.box.BoxWorker;

/**
 * An ordered result of a query.
 */
public interface OntCollection extends List<Object> {
	/**
	 * True for a collection of objects, also when it is empty.
	 */
	boolean isObjCol();

	void addObject(BoxWorker worker, int id);

	void addObjects(BoxWorker worker, int[] ids);
}
