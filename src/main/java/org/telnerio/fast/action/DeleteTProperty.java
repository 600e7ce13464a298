/*
 * Deletes a t-property that holds no values for any object. preverify rejects the deletion when
 * the property's value map has any key; doAction then clears the property from the domain, range
 * and property maps and drops its entry from all four typed value maps, whichever one held it,
 * before removing the name and annotations.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteTPropertyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class DeleteTProperty implements WriteAction, DeleteTPropertyEvent {
    
    private final String name;
    public DeleteTProperty(String[] s) {
        this(s[0]);
    }
    public DeleteTProperty(String name) {
        this.name = name;
    }

    @Override
    final public String getPropertyName() {
        return name;
    }

    @Override
    final public void preverify(Storage storage) {
        storage.verifyExistentTProperty(name);

        // no values
        BMapInt ts = storage.getValueMap(storage.id(name));
        // A null map means the property never got a value map, which counts as having no values.
        if (ts != null && ts.keys().length != 0) {
            throw new DeleteException("Tproperty", name, "There is a string value, so TProperty cannot be deleted");
        }

    }

    @Override
    final public void doAction(Storage storage) {
        int id = storage.id(name);
        storage.tpropDomain.removeDirectKey(id);
        storage.tpropRange.removeDirectKey(id);
        storage.tProperties.removeDirectKey(id);
        storage.tstrings.removeKey(id);
        storage.tintegers.removeKey(id);
        storage.tlongs.removeKey(id);
        storage.tbooleans.removeKey(id);

        storage.deleteNameAndAnno(name);
    }

    @Override
    final public String[] saveData() {
        return new String[] { name };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new CreateTProperty(name);
    }
}
