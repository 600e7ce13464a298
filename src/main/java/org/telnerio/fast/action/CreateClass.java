/*
 * Registers a new class name. preverify requires the name to be unused. doAction creates the
 * name's id with the class kind and maps that id to the ontology id that storage.ontology derives
 * from the name. The undo deletes the class again.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateClassEvent;
import org.telnerio.fast.storage.Storage;

public class CreateClass implements WriteAction, CreateClassEvent {
    private final String name;

    public CreateClass(String[] data) {
        this(data[0]);
    }
    
    public CreateClass(String ontClass) {
        this.name = ontClass;
    }
    
    @Override
    public final String getClassName() {
        return name;
    }
    
    @Override
    public final void preverify(Storage storage) {
        storage.verifyNewEntity(name, "class");
    }
    
    @Override
    public final void doAction(Storage storage) {
        storage.classes.put(storage.createName(name, Entity.ONTCLASS), storage.ontology(name));
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new DeleteClass(name);
    }
}
