/*
 * Deletes an ontology URI only when no type, class, object, t-property or o-property still maps to
 * it, checked through the reverse side of each of those five maps. doAction then removes the
 * ontology id and its name and annotations; undo recreates it from the URI.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntSet;

import org.telnerio.box.event.DeleteOntologyEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteOntology implements WriteAction, DeleteOntologyEvent {

    private final String uri;

    public DeleteOntology(String[] args) {
        this(args[0]);
    }

    public DeleteOntology(String uri) {
        this.uri = uri;
    }

    @Override
    final public String getURI() {
        return uri;
    }

    /**
     * Throws for a non-empty set, naming one arbitrary member picked by getAny as an example of
     * what still belongs to the ontology.
     */
    private void assertEmpty(Storage storage, IntSet set, String what) {
        if (!set.isEmpty()) {
            throw new DeleteException("Ontology", uri, "it has " + what + " (" + storage.name(set.getAny()));
        }
    }

    @Override
    final public void preverify(Storage storage) {
        storage.verifyExistentOntology(uri);
        int ontId = storage.id(uri);
        assertEmpty(storage, storage.types.getReverse(ontId), "a type");
        assertEmpty(storage, storage.classes.getReverse(ontId), "a class");
        assertEmpty(storage, storage.objects.getReverse(ontId), "an object");
        assertEmpty(storage, storage.tProperties.getReverse(ontId), "a tproperty");
        assertEmpty(storage, storage.oProperties.getReverse(ontId), "an oproperty");
    }

    @Override
    final public void doAction(Storage storage) {
        // The ontology is removed by value here, unlike the direct-key removal used for other
        // entity maps.
        storage.ontologies.removeValue(storage.id(uri));
        storage.deleteNameAndAnno(uri);
    }

    @Override
    final public String[] saveData() {
        return new String[] { uri };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new CreateOntology(uri);
    }
}
