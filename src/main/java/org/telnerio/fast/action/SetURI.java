/*
 * Renames an ontology and each name that belongs to it. doAction walks the names in storage.ids
 * and pairs each one whose ontology part equals the old URI with a rewritten name. It then applies
 * those renames and last renames the ontology itself. The undo is the same action with the two
 * URIs swapped.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.HashMap;
import java.util.Map;

import org.telnerio.box.event.SetURIEvent;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.fast.storage.Storage;

public class SetURI implements WriteAction,SetURIEvent {

	private final String uri;
	private final String newUri;
	
	public SetURI(String[] data) {
		this(data[0], data[1]);
	}
	
	public SetURI(String uri, String newUri) {
		this.uri=uri;
		this.newUri=newUri;
	}
	
	public String getOldURI() {
		return uri;
	}
	
	public String getNewURI() {
		return newUri;
	}

	@Override
	public void preverify(Storage storage) {
		storage.verifyExistentOntology(uri);
		storage.verifyNewOntology(newUri);
	}

	@Override
	public void doAction(final Storage storage) {
		// The renames are collected first and applied only after forEachName ends, so storage.ids
		// does not change while it is being walked.
		final Map<String,String> rename = new HashMap<String,String>();
		storage.ids.forEachName(new ObjectProcessor<String>() {			
			@Override
			public boolean process(String name) {
				SplittedName data = NameHelper.splitName(name);
				if(data!=null && data.ontology().equals(uri)) {
					// The local part is kept: with old URI A and new URI B, A#Person becomes
					// B#Person.
					String newName = newUri+'#'+data.local();
					rename.put(name,newName);
				}				
				return true;
			}
		});
		
		for(Map.Entry<String, String> entry:rename.entrySet()) {
			storage.changeName(entry.getKey(), entry.getValue());
		}
		
		storage.changeName(uri, newUri);
		
	}

	@Override
	public String[] saveData() {
		return new String[]{uri, newUri};
	}

	@Override
	public WriteAction getUndoAction() {
		return new SetURI(newUri, uri);
	}

}
