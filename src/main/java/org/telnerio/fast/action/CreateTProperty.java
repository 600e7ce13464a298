/*
 * Registers a new typed property. The name must be unused; doAction creates its id with the
 * typed-property kind, maps it to its ontology and gives it an explicit null domain. The undo
 * deletes the property.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateTPropertyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateTProperty implements WriteAction, CreateTPropertyEvent {    
    private final String name;

    public CreateTProperty(String[] data) {
        this(data[0]);
    }
    
    public CreateTProperty(String object) {
        this.name = object;
    }

    @Override
    public final String getPropertyName() {
        return name;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyNewEntity(name, "TProperty");
    }

    @Override
    public final void doAction(Storage storage) {
        int id = storage.createName(name, Entity.TPROPERTY);
        storage.tProperties.put(id, storage.ontology(name));
        // With a null domain, AddTValue's domain check accepts any object until a domain is set.
        storage.tpropDomain.put(id, null);
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new DeleteTProperty(name);
    }
}
