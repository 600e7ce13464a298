/*
 * Deletes a class only when nothing refers to it. preverify rejects predefined classes, and also
 * any class that has superclasses, subclasses or objects, or that serves as a property's domain or
 * range; the exception message names what blocks the delete. doAction then removes the class's
 * hierarchy and registry entries and its name, and drops cached structure. The undo recreates the
 * class with no links.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntCollection;
import com.teacode.collection.primitive.process.IntProcessor;

import org.telnerio.box.event.DeleteClassEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;

public class DeleteClass implements WriteAction, DeleteClassEvent {    
    private final String name;

    public DeleteClass(String[] data) {
        this(data[0]);
    }
    
    public DeleteClass(String name) {
        this.name = name;
    }

    public final String getClassName() {
        return name;
    }
    
    /**
     * Package-visible helper that joins up to limit entity names with ", ". The processor returns
     * false once limit names have been written, which ends the walk; for example, with limit 10
     * and 12 ids, only 10 names appear.
     */
    static String getEntities(final Storage storage, IntCollection ids, final int limit) {
        final StringBuilder sb = new StringBuilder();
        ids.forEach(new IntProcessor() {
            private int t = 0;
            @Override
            public boolean process(int id) {
                if (t == limit) {
                    return false;
                }
                if (t > 0) {
                    sb.append(", ");
                }
                sb.append(storage.name(id));
                t++;
                return true;
            }
        });
        return sb.toString();
    }
    
    @Override
    public final void preverify(Storage storage) {
        storage.verifyExistentClass(name);
        int id = storage.id(name);
        
        // Each class belongs to an ontology; classes in the predefined ontology are protected from
        // deletion.
        int ontId = storage.classes.getDirect(id);
        if (ontId == storage.id("http://telnerio.org/")) {
            throw new DeleteException("Class", name, "Predefined class cannot be deleted (" + name + ")");
        }
        
        // The order of these checks decides which reason is reported when several apply.
        if (!storage.subclasses.getReverse(id).isEmpty()) {
            throw new DeleteException("Class", name, "It has superclass(es) " + getEntities(storage, storage.subclasses.getReverse(id), 10));
        }
        
        if (!storage.subclasses.getDirect(id).isEmpty()) {
            throw new DeleteException("Class", name, "It has subclass(es) " + getEntities(storage, storage.subclasses.getDirect(id), 10));
        }
        
        if (!storage.objectClasses.getReverse(id).isEmpty()) {
            throw new DeleteException("Class", name, "It has object(s)");
        }
        
        if (!storage.tpropDomain.getReverse(id).isEmpty()) {
            // Only one property is named: whichever one getAny returns.
            throw new DeleteException("Class", name, "It is used as the domain of " + storage.name(storage.tpropDomain.getReverse(id).getAny()) + " TProperty");
        }
        
        if (!storage.opropDomain.getReverse(id).isEmpty()) {
            throw new DeleteException("Class", name, "It is used as the domain of " + storage.name(storage.opropDomain.getReverse(id).getAny()) + " OProperty");
        }
        
        if (!storage.opropRange.getReverse(id).isEmpty()) {
            throw new DeleteException("Class", name, "It is used as a range");
        }
    }
    
    @Override
    public final void doAction(Storage storage) {
        int id = storage.id(name);
        // The hierarchy and registry entries are removed before the name, since both are keyed by
        // the id resolved from that name.
        storage.subclasses.removeReverseKey(id);
        storage.classes.removeDirectKey(id);
        storage.deleteNameAndAnno(name);
        // Clears cached structure so later reads no longer include the deleted class.
        storage.dropStructureCache();
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new CreateClass(name);
    }
}
