/*
 * Ensures a storage holds the predefined ontology, types and class. For each name that storage.id
 * does not know, it applies the matching create action to storage at once and collects it. The
 * returned list therefore holds only what was created now, and it is empty when every name already
 * has an id. Ontologies are handled first, then types, then the class.
 */
package org.telnerio.fast.storage;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.fast.action.CreateClass;
import org.telnerio.fast.action.CreateOntology;
import org.telnerio.fast.action.CreateType;
import org.telnerio.fast.action.WriteAction;

public class Initer {

    private static final String[] predefinedOntologies = new String[]{
            "http://telnerio.org/"
    };

    private static final String[] predefinedTypes = new String[]{
            "http://telnerio.org/#string", "http://telnerio.org/#boolean", "http://telnerio.org/#double",
            "http://telnerio.org/#date", "http://telnerio.org/#int", "http://telnerio.org/#long",
            "http://telnerio.org/#dmapString", "http://telnerio.org/#dmapBinary", "http://telnerio.org/#type",
            "http://telnerio.org/#class", "http://telnerio.org/", "http://telnerio.org/#tproperty",
            "http://telnerio.org/#oproperty", "http://telnerio.org/#ontology", "http://telnerio.org/#object",
            "http://telnerio.org/#expr", "http://telnerio.org/#function", "http://telnerio.org/#value"
    };

    private static final String[] predefinedClasses = new String[]{
            "http://telnerio.org/#Temporary"
    };

    private static void execute(Storage storage, Collection<WriteAction> collection, WriteAction action) {
        action.doAction(storage);
        collection.add(action);
    }

    /**
     * DiskWorker journals the returned actions so they are persisted like a normal transaction.
     */
    public static Collection<WriteAction> init(Storage storage) {
        Collection<WriteAction> ret = new ArrayList<WriteAction>();
        for (String ontology : predefinedOntologies) {
            if (storage.id(ontology) == null) {
                execute(storage, ret, new CreateOntology(ontology));
            }
        }
        for (String type : predefinedTypes) {
            if (storage.id(type) == null) {
                execute(storage, ret, new CreateType(type));
            }
        }
        for (String cl : predefinedClasses) {
            if (storage.id(cl) == null) {
                execute(storage, ret, new CreateClass(cl));
            }
        }
        return ret;
    }

}
