/*
 * Supplies the object values that one object holds under one object property, fetched once through
 * the worker's objects call and then cached, while every tproperty accessor fails with an
 * exception naming the property.
 */
package org.telnerio.box.helper.impl;

import org.telnerio.box.BoxWorker;

public final class DirectOValues extends OValues {
	private final int objectId;
	private final int opropId;
	private int[] values = null;
	
	public DirectOValues(final BoxWorker worker, final int objectId, final int opropId) {		
		super(worker);
		this.objectId = objectId;
		this.opropId = opropId;
	}
	
	public int[] ovalues() {
		if (values == null) {
			values = worker.objects(objectId, opropId);
		}
		return values;
	}
	
	public <T> T tpropException() {
		throw new UnsupportedOperationException(worker.name(opropId) + " is not tproperty");
	}
}
