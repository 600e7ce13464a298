/*
 * Marker action that carries no data. saveData returns a shared empty array and every other
 * operation throws, so the action can be saved and reloaded but never verified, applied or undone.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public class Check implements WriteAction {
    private static final String[] DATA = new String[0];
    
    public Check() {
    }
    
    /**
     * Ignores its argument, matching the empty array that saveData writes.
     */
    public Check(String[] data) {
    }

    @Override
    public void preverify(Storage storage) {
        throw new UnsupportedOperationException("Check action cannot be preverified");
    }

    @Override
    public void doAction(Storage storage) {
        throw new UnsupportedOperationException("Check action cannot be executed");
    }

    @Override
    public String[] saveData() {
        return DATA;
    }

    @Override
    public WriteAction getUndoAction() {
        throw new UnsupportedOperationException("Check action cannot be undone");
    }
}
