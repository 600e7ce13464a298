package org.telnerio.libretto.adapter;

import org.telnerio.box.BoxWorker;

/**
 * An entity of the store in a query result; equal by id, shown by its full name.
 */
public class EntityId {
	private final BoxWorker worker;
	private final int id;

	public EntityId(final BoxWorker worker, final int id) {
		this.worker = worker;
		this.id = id;
	}

	public int id() {
		return id;
	}

	@Override
	public boolean equals(final Object o) {
		return o instanceof EntityId && ((EntityId)o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return worker.name(id);
	}
}
