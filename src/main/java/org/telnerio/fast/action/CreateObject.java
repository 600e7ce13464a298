/*
 * Registers a new object name. preverify requires the name to be unused, and doAction creates its
 * id with the object kind and maps it to the ontology derived from the name. The undo deletes the
 * object.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateObjectEvent;
import org.telnerio.fast.storage.Storage;

public class CreateObject implements WriteAction, CreateObjectEvent {    
    private final String name;

    public CreateObject(String[] data) {
        this(data[0]);
    }
    
    public CreateObject(String object) {
        this.name = object;
    }

    @Override
    public String getObjectName() {
        return name;
    }

    @Override
    public void preverify(Storage storage) {
        storage.verifyNewEntity(name, "object");
    }

    @Override
    public void doAction(Storage storage) {
        storage.objects.put(storage.createName(name, Entity.ONTOBJECT), storage.ontology(name));
    }

    @Override
    public String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public WriteAction getUndoAction() {
        return new DeleteObject(name);
    }
}
