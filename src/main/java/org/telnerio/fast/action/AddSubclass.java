/*
 * Makes one existing class a direct subclass of another. preverify rejects a class linked to
 * itself, unknown classes, an edge that already exists and any edge that would close a cycle.
 * doAction records the subclass's current direct superclasses, adds the edge and drops the
 * storage's cached structure. The undo removes the same edge.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.AddSubclassEvent;
import org.telnerio.fast.storage.Storage;

public class AddSubclass implements WriteAction, AddSubclassEvent  {
    private final String superName;
    private final String subName;
    /**
     * Filled by doAction and reported through getOldSuperNames.
     */
    private final Collection<String> oldSuperNames = new ArrayList<>();

    public AddSubclass(String[] data) {
        this(data[0], data[1]);
    }
    
    public AddSubclass(String superName, String subName) {
        this.superName = superName;
        this.subName = subName;
    }
    
    @Override
    public final void preverify(Storage storage) {
        if (superName.equals(subName)) throw new IllegalArgumentException("Class cannot be subclass of yourself");
        storage.verifyExistentClass(superName);
        storage.verifyExistentClass(subName);
        if (storage.subclasses.getDirect(storage.id(superName)).contains(storage.id(subName)))
            throw new IllegalArgumentException(subName + " is already direct subclass of " + superName);
        // If the subclass is already an ancestor of the superclass, the new edge would close a
        // loop. For example, with B a superclass of A, adding A as a superclass of B finds B among
        // A's superclasses and fails.
        if (storage.getAllSuperclasses(storage.id(superName)).contains(storage.id(subName))) 
            throw new IllegalArgumentException("Class hierarchy cycle detected");
    }
    
    @Override
    public final void doAction(final Storage storage) {
        int subId = storage.id(subName);
        // Collects the subclass's direct superclasses before the edge is added, so the new
        // superclass is not among them.
        storage.subclasses.getReverse(subId).forEach(new IntProcessor() {
            @Override
            public boolean process(int i) {
                oldSuperNames.add(storage.name(i));
                return true;
            }
        });
        storage.subclasses.add(storage.id(superName), subId);
        // Clears cached structure so later reads see the new edge.
        storage.dropStructureCache();
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            superName,
            subName};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new RemoveSubclass(superName, subName);
    }

    @Override
    public final String getSuperName() {
        return superName;
    }

    @Override
    public final String getSubName() {
        return subName;
    }

    @Override
    public final Collection<String> getOldSuperNames() {
        return oldSuperNames;
    }
}
