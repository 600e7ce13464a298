/*
 * Sets or clears the class held as an object property's domain, as a reversible write action.
 * preverify checks the names and refuses while the property has ovalues. doAction then stores the
 * class id in storage.opropDomain and keeps the previous class name, which getUndoAction turns
 * into the reverse action. The undo must therefore be taken after doAction, because until then the
 * old domain is still null.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetOPropertyDomainEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class SetOPropertyDomain implements WriteAction,SetOPropertyDomainEvent {

	private final String name;
	private final String domain;
	private String oldDomain=null;
	
	public SetOPropertyDomain(String[] data) {
		this(data[0], data[1]);
	}
	
	public SetOPropertyDomain(String name, String domain) {
		this.name=name;
		this.domain=domain;
	}
	
	@Override
	public final void preverify(Storage storage) {
		storage.verifyExistentOProperty(name);
		if(domain!=null) {
			storage.verifyExistentClass(domain);
		}
		BMapIntIntLazy ov=storage.ovalues.get(storage.id(name));
		// An absent or empty ovalue map passes, but even one stored ovalue blocks the change.
		if(ov!=null && ov.keys().length!=0) throw new IllegalStateException("There are ovalues, so domain cannot be changed");
	}
	
	@Override
	public final void doAction(Storage storage) {		
		int id = storage.id(name);
		BMapOneIntInt propDomain = storage.opropDomain;
		Integer oldDomainId = propDomain.getDirect(id);
		if(oldDomainId!=null) {
			oldDomain = storage.name(oldDomainId);
		}
		if(domain==null) propDomain.put(id, null);
		else propDomain.put(id, storage.id(domain));		
	}

	@Override
	public final String[] saveData() {
		return new String[]{name, domain};
	}
	
	@Override 
	public final WriteAction getUndoAction() {
		return new SetOPropertyDomain(name, oldDomain);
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
