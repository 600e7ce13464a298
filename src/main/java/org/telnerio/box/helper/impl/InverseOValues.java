/*
 * Supplies the objects that point to one object through one object property, found once through
 * the worker's owners call and then cached, while every tproperty accessor fails with an exception
 * naming the property.
 */
package org.telnerio.box.helper.impl;

import org.telnerio.box.BoxWorker;

public final class InverseOValues extends OValues {
	private final int objectId;
	private final int opropId;
	private int[] values = null;
	
	public InverseOValues(final BoxWorker worker, final int objectId, final int opropId) {		
		super(worker);
		this.objectId = objectId;
		this.opropId = opropId;
	}

	@Override
	public int[] ovalues() {
		if (values == null) {
			values = worker.owners(objectId, opropId);
		}
		return values;
	}

	@Override
	public <T> T tpropException() {
		throw new UnsupportedOperationException(worker.name(opropId) + " is not tproperty");
	}
}
