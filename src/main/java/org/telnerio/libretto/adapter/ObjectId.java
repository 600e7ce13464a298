package org.telnerio.libretto.adapter;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;

/**
 * An object of the store in a query result.
 */
public class ObjectId extends EntityId {
	private ObjectId(final BoxWorker worker, final int id) {
		super(worker, id);
	}

	/**
	 * Null when the id is not an object.
	 */
	public static ObjectId newId(final BoxWorker worker, final int id) {
		return worker.entity(id) == Entity.ONTOBJECT ? new ObjectId(worker, id) : null;
	}
}
