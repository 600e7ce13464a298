/*
 * Deletes an object property that no object uses. preverify requires the property to exist and to
 * have no stored values. doAction removes its domain, its range, its registry entry, its value map
 * and its name. The undo recreates the property with no domain and no range set.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteOPropertyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class DeleteOProperty implements WriteAction, DeleteOPropertyEvent {
    private final String name;

    public DeleteOProperty(String[] data) {
        this(data[0]);
    }
    
    public DeleteOProperty(String name) {
        this.name = name;
    }

    @Override
    public final String getPropertyName() {
        return name;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentOProperty(name);
        BMapIntIntLazy ov = storage.ovalues.get(storage.id(name));
        // A value map whose key list is empty still counts as unused, so deletion goes ahead.
        if (ov != null && ov.keys().length != 0) {
            throw new DeleteException("Oproperty", name, "It has ovalues");
        }
    }
    
    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        storage.opropDomain.removeDirectKey(id);
        storage.opropRange.removeDirectKey(id);
        storage.oProperties.removeDirectKey(id);
        // Drops the property's value map, if one exists, together with the other entries.
        storage.ovalues.removeKey(id);
        storage.deleteNameAndAnno(name);
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new CreateOProperty(name);
    }
}
