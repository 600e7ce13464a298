/*
 * Removes one object value, by position, from an object's list under an o-property. preverify
 * checks that the object and property exist and that the index lies inside the current list.
 * doAction reads the value at that index into oldValue before deleting it, so the undo action can
 * re-add the same value at the same position.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;

import org.telnerio.box.event.RemoveOValueEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class RemoveOValue implements WriteAction, RemoveOValueEvent {

    private final String name;
    private final String opropertyName;
    private final int index;

    public RemoveOValue(String[] args) {
        // The third saved element is the index as decimal text, parsed back here; non-numeric text
        // throws NumberFormatException.
        this(args[0], args[1], Integer.parseInt(args[2]));
    }

    public RemoveOValue(String name, String opropertyName, int index) {
        this.name = name;
        this.opropertyName = opropertyName;
        this.index = index;
    }

    @Override
    final public void preverify(Storage storage) {
        // Assert name is an object
        storage.verifyExistentObject(name);

        // Assert it is an o-property name
        storage.verifyExistentOProperty(opropertyName);

        // check if index is valid
        BMapIntIntLazy v = storage.ovalues.get(storage.id(opropertyName));
        // No map for the property means no object has any value under it yet.
        if (v == null) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all)");
        }
        IntList list = v.getDirect(storage.id(name));
        int size = list.size();
        if (size == 0) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all)");
        }
        // Example: with three values, valid indexes are 0 to 2 and the message reads "must be 0;2
        // inclusive".
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + (size - 1) + " inclusive)");
        }
    }

    /**
     * Set only by doAction; until then getOldValue and getUndoAction see null.
     */
    private String oldValue;

    @Override
    final public void doAction(Storage storage) {
        int id = storage.id(name);

        // No null check here, because this relies on preverify having found a map and a valid
        // index.
        BMapIntIntLazy map = storage.ovalues.get(storage.id(opropertyName));
        oldValue = storage.name(map.getDirect(id).get(index));
        map.removeDirect(id, index);
    }

    @Override
    final public String[] saveData() {
        return new String[] { name, opropertyName, String.valueOf(index) };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new AddOValue(name, opropertyName, oldValue, index);
    }

    @Override
    public final String getObjectName() {
        return name;
    }

    @Override
    public final String getPropertyName() {
        return opropertyName;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final String getOldValue() {
        return oldValue;
    }
}
