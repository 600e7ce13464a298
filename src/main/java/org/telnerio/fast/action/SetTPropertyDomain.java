/*
 * Sets or clears the class that is the domain of a T property, kept in storage.tpropDomain, with
 * the same check, apply and undo steps as the object-property version. Its checks differ: the
 * property must exist as a T property, and its value map from storage.getValueMap must be absent
 * or have no keys.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetTPropertyDomainEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class SetTPropertyDomain implements WriteAction,SetTPropertyDomainEvent {

	private final String name;
	private final String domain;
	/**
	 * Taken by doAction from the current mapping and handed to the undo action, so getOldDomain
	 * returns null before doAction runs.
	 */
	private String oldDomain;
	
	public SetTPropertyDomain(String[] data) {
		this(data[0], data[1]);
	}
	
	public SetTPropertyDomain(String name, String domain) {
		this.name=name;
		this.domain=domain;
	}
	
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentTProperty(name);
		if(domain!=null) {
			storage.verifyExistentClass(domain);
		}
		BMapInt ts = storage.getValueMap(storage.id(name));
		if(ts!=null && ts.keys().length!=0) throw new IllegalStateException("There are values, so domain cannot be changed");	
	}
	
	@Override
	public final void doAction(Storage storage) {		
		int id = storage.id(name);
		BMapOneIntInt propDomain = storage.tpropDomain;
		Integer oldDomainId = propDomain.getDirect(id);
		if(oldDomainId!=null) {
			oldDomain=storage.name(oldDomainId);
		}
		// Null clears the domain, so undoing a change on a property that had no domain passes null
		// back here.
		if(domain==null) propDomain.put(id, null);
		else propDomain.put(id, storage.id(domain));		
	}

	@Override
	public final String[] saveData() {
		return new String[]{name, domain};
	}
	
	@Override 
	public final WriteAction getUndoAction() {
		return new SetTPropertyDomain(name, oldDomain);
	}

	@Override
	public final String getPropertyName() {
		return name;
	}

	@Override
	public final String getDomain() {
		return domain;
	}

	@Override
	public final String getOldDomain() {
		return oldDomain;
	}
}
