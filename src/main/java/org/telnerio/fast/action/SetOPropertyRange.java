/*
 * Follows the same steps as the domain action, but for an object property's range in
 * storage.opropRange. preverify runs first, then doAction records the old range name, then
 * getUndoAction rebuilds the action with that name.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetOPropertyRangeEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class SetOPropertyRange implements WriteAction,SetOPropertyRangeEvent {

	private final String name;
	private final String range;
	/**
	 * Stays null until doAction finds a previous range, and a null here makes the undo clear the
	 * range through put(id, null).
	 */
	private String oldRange;
	
	public SetOPropertyRange(String[] data) {
		this(data[0], data[1]);
	}
	
	public SetOPropertyRange(String name, String range) {
		this.name=name;
		this.range=range;
	}
	
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentOProperty(name);
		if(range!=null) {
			storage.verifyExistentClass(range);
		}
		
		BMapIntIntLazy ov = storage.ovalues.get(storage.id(name));
		if(ov!=null && ov.keys().length!=0) throw new IllegalStateException("There are ovalues, so range cannot be changed");
	}
	
	@Override
	public final void doAction(Storage storage) {
		int id=storage.id(name);
		Integer oldRangeId = storage.opropRange.getDirect(id);
		if(oldRangeId!=null) {
			oldRange=storage.name(oldRangeId);
		}
		// A null range removes the class link instead of looking up an id, so storage.id is never
		// called with null.
		if(range==null) storage.opropRange.put(id,null);
		else storage.opropRange.put(id, storage.id(range));
	}

	@Override
	public final String[] saveData() {
		return new String[]{name, range};
	}
	
	@Override 
	public final WriteAction getUndoAction() {
		return new SetOPropertyRange(name, oldRange);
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
