/*
 * Removes one direct superclass-to-subclass link. preverify rejects the call unless both classes
 * exist and sub is listed directly under super. doAction removes the link, drops the storage's
 * structure cache, and collects the names of the classes that still list sub directly, available
 * through getNewSuperNames. Undo re-adds the link.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.RemoveSubclassEvent;
import org.telnerio.fast.storage.Storage;

public class RemoveSubclass implements WriteAction, RemoveSubclassEvent {

    private final String superName;
    private final String subName;
    private final Collection<String> newSuperNames = new ArrayList<String>();

    public RemoveSubclass(String[] s) {
        this(s[0], s[1]);
    }

    public RemoveSubclass(String superName, String subName) {
        this.superName = superName;
        this.subName = subName;
    }

    @Override
    final public void preverify(Storage storage) {
        storage.verifyExistentClass(superName);
        storage.verifyExistentClass(subName);

        // Only the direct link counts; a class reachable only through an intermediate class is
        // rejected here.
        if (!storage.subclasses.getDirect(storage.id(superName)).contains(storage.id(subName))) {
            throw new IllegalArgumentException(subName + " is not direct subclass of " + superName);
        }
    }

    @Override final public void doAction(Storage storage) {
        int superId = storage.id(superName);
        int subId = storage.id(subName);

        int index = storage.subclasses.getDirect(superId).indexOf(0, subId);
        storage.subclasses.removeDirect(superId, index);
        storage.dropStructureCache();

        // add new superclass names
        storage.subclasses.getReverse(subId).forEach(new IntProcessor() {
            @Override public boolean process(int i) {
                newSuperNames.add(storage.name(i));
                return true;
            }
        });
    }

    @Override final public String[] saveData() {
        return new String[] { superName, subName };
    }

    @Override final public WriteAction getUndoAction() {
        return new AddSubclass(superName, subName);
    }

    @Override public final String getSuperName() {
        return superName;
    }

    @Override public final String getSubName() {
        return subName;
    }

    @Override public final Collection<String> getNewSuperNames() {
        return newSuperNames;
    }
}
