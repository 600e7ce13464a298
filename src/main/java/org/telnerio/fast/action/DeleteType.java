/*
 * Deletes a user-defined type: preverify refuses types that belong to the predefined ontology and
 * types that any t-property uses as its range. doAction removes the type's ontology entry plus its
 * name and annotations.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.DeleteTypeEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteType implements WriteAction, DeleteTypeEvent {
    
    private final String name;

    public DeleteType(String[] s) {
        this(s[0]);
    }
    public DeleteType(String name) {
        this.name = name;
    }

    @Override
    public void preverify(Storage storage) {

        // Assert existent type
        storage.verifyExistentType(name);

        int id = storage.id(name);
        // types maps a type id to its ontology id, which the predefined check compares against.
        int ontId = storage.types.getDirect(id);

        // Cannot delete a predefined type
        if (ontId == storage.id("http://telnerio.org/").intValue()) {
            throw new DeleteException("Type", name, "Predefined type cannot be deleted");
        }

        // range
        if (!storage.tpropRange.getReverse(id).isEmpty()) {
            throw new DeleteException("Type", name, "Used as a range");
        }
    }

    @Override
    public void doAction(Storage storage) {
        int typeId = storage.id(name);
        storage.types.removeDirectKey(typeId);
        storage.deleteNameAndAnno(name);
        // We do not touch object types
    }

    @Override
    public String[] saveData() {
        return new String[] { name };
    }

    @Override
    public WriteAction getUndoAction() {
        return new CreateType(name);
    }

    @Override
    public String getName() {
        return name;
    }
}
