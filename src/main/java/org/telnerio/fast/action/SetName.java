/*
 * Renames an entity of any kind, provided the new name is unused and belongs to the same ontology
 * as the old one. doAction delegates to storage.changeName; undo is a rename back with the two
 * names swapped.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.SetNameEvent;
import org.telnerio.fast.storage.Storage;

public class SetName implements WriteAction, SetNameEvent {

    private final String name;
    private final String newName;
    public SetName(String[] args) {
        this(args[0], args[1]);
    }
    public SetName(String name, String newName) {
        this.name = name;
        this.newName = newName;
    }

    @Override
    public String getOldName() {
        return name;
    }

    @Override
    public String getNewName() {
        return newName;
    }

    @Override
    public void preverify(Storage storage) {
        // old name may be an entity of any type
        storage.verifyExistentEntity(name);
        storage.verifyNewEntity(newName, "entity");

        // we also check if ontologies are the same
        if (!storage.ontology(name).equals(storage.ontology(newName))) {
            throw new IllegalArgumentException("Ontology cannot be changed");
        }
    }

    @Override
    public void doAction(Storage storage) {
        storage.changeName(name, newName);
    }

    @Override
    public String[] saveData() {
        return new String[]{name, newName};
    }

    @Override
    public WriteAction getUndoAction() {
        return new SetName(newName, name);
    }
}
