/*
 * Registers a new object property. preverify checks that the name is unused; doAction creates its
 * id, maps it to its ontology and stores an explicit null domain. The undo deletes the property.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateOPropertyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateOProperty implements WriteAction, CreateOPropertyEvent {    
    private final String name;

    public CreateOProperty(String[] data) {
        this(data[0]);
    }
    
    public CreateOProperty(String object) {
        this.name = object;
    }

    @Override
    public final String getPropertyName() {
        return name;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyNewEntity(name, "oproperty");
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.createName(name, Entity.OPROPERTY);
        storage.oProperties.put(id, storage.ontology(name));
        // A null domain means no restriction; AddValue.verifyDomain skips the domain check when it
        // finds one.
        storage.opropDomain.put(id, null);
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new DeleteOProperty(name);
    }
}
