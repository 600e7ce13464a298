/*
 * Sets or clears the range of a T property in storage.tpropRange, with the undo built from the
 * range that doAction finds. Unlike the other setters, a non-null range must name an existing
 * type, checked by verifyExistentType, rather than an existing class.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetTPropertyRangeEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class SetTPropertyRange implements WriteAction,SetTPropertyRangeEvent {

	private final String name;
	private final String range;
	private String oldRange;
	
	public SetTPropertyRange(String[] data) {
		this(data[0], data[1]);
	}

	public SetTPropertyRange(String name, String range) {
		this.name = name;
		this.range = range;
	}

	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentTProperty(name);
		if(range!=null) {
			storage.verifyExistentType(range);
		}		
		BMapInt ts = storage.getValueMap(storage.id(name));
		// Any stored value blocks the change, and the message names the property.
		if(ts!=null && ts.keys().length!=0) throw new IllegalStateException("There are values, so range cannot be changed for "+name);	
	}
	
	@Override
	public final void doAction(Storage storage) {		
		int id = storage.id(name);
		// Read before it is overwritten so getOldRange and getUndoAction can restore it; an unset
		// range leaves oldRange null.
		Integer oldRangeId = storage.tpropRange.getDirect(id);
		if(oldRangeId!=null) {
			oldRange=storage.name(oldRangeId);
		}
		if(range==null) storage.tpropRange.put(id, null);
		else storage.tpropRange.put(id, storage.id(range));		
	}

	@Override
	public final String[] saveData() {
		return new String[]{name, range};
	}
	
	@Override 
	public final WriteAction getUndoAction() {
		return new SetTPropertyRange(name, oldRange);
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getRange() {
		return range;
	}

	@Override
	public final String getOldRange() {
		return oldRange;
	}
	
	
}
