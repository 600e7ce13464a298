/*
 * A storage change: verify it, apply it, produce its undo, serialize its arguments.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public interface WriteAction {

	void preverify(Storage storage);
	void doAction(Storage storage);
	WriteAction getUndoAction();	
	String[] saveData();
}
