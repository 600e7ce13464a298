/*
 * Registers a new type name. preverify requires the name to be unused, and doAction creates its id
 * with the type kind and maps it to the ontology derived from the name. The name alone is saved,
 * and the undo deletes the type.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateTypeEvent;
import org.telnerio.fast.storage.Storage;

public class CreateType implements WriteAction, CreateTypeEvent {    
    private final String name;

    public CreateType(String[] data) {
        this(data[0]);
    }
    
    public CreateType(String name) {
        this.name = name;
    }
    
    @Override
    public final void preverify(Storage storage) {
        storage.verifyNewEntity(this.name, "type");
    }

    @Override
    public final void doAction(Storage storage) {
        storage.types.put(storage.createName(name, Entity.TYPE), storage.ontology(name));
    }

    @Override
    public final String[] saveData() {
        return new String[]{name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new DeleteType(name);
    }

    @Override
    public final String getName() {
        return name;
    }
}
