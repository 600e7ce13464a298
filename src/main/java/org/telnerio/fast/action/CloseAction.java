/*
 * Marker action whose four operations all throw UnsupportedOperationException. It can be passed
 * wherever a WriteAction is expected, but it can never be verified, applied, saved or undone.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public class CloseAction implements WriteAction {
    
    @Override
    public void preverify(Storage storage) {
        throw new UnsupportedOperationException("Close action cannot be preverified");
    }

    @Override
    public void doAction(Storage storage) {
        throw new UnsupportedOperationException("Close action cannot be executed");
    }

    @Override
    public String[] saveData() {
        throw new UnsupportedOperationException("Close action cannot be saved");
    }

    @Override
    public WriteAction getUndoAction() {
        throw new UnsupportedOperationException("Close action cannot be undone");
    }
}
