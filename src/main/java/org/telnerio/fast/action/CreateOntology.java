/*
 * Registers a new ontology URI. preverify requires that the ontology does not already exist, and
 * doAction creates its id with the ontology kind and adds that id to the ontology set. Unlike the
 * other create actions, no owning ontology is looked up. The undo deletes the ontology.
 */
package org.telnerio.fast.action;

import org.telnerio.box.Entity;
import org.telnerio.box.event.CreateOntologyEvent;
import org.telnerio.fast.storage.Storage;

public class CreateOntology implements WriteAction, CreateOntologyEvent {
    private final String uri;

    public CreateOntology(String[] data) {
        this(data[0]);
    }
    
    public CreateOntology(String uri) {
        this.uri = uri;
    }

    @Override
    public final String getURI() {
        return uri;
    }

    @Override
    public final void preverify(Storage storage) {
        storage.verifyNewOntology(uri);
    }

    @Override
    public final void doAction(Storage storage) {
        storage.ontologies.add(storage.createName(uri, Entity.ONTOLOGY));
    }

    @Override
    public final String[] saveData() {
        return new String[]{uri};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new DeleteOntology(uri);
    }
}
