/*
 * Removes one typed value, by position, from an object's list under a t-property. The storage
 * supplies the value map for the property, whichever value type it holds. preverify checks the
 * object, the property and the index range. doAction keeps the removed value as text in oldValue
 * so undo can add it back at the same index.
 */
package org.telnerio.fast.action;

import org.telnerio.box.event.RemoveTValueEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;

public class RemoveTValue implements WriteAction, RemoveTValueEvent {

    private final String name;
    private final String tpropertyName;
    private final int index;

    public RemoveTValue(String[] s) {
        this(s[0], s[1], Integer.parseInt(s[2]));
    }

    public RemoveTValue(String name, String tpropertyName, int index) {
        this.name = name;
        this.tpropertyName = tpropertyName;
        this.index = index;
    }

    @Override
    final public void preverify(Storage storage) {

        // === is name an object?
        storage.verifyExistentObject(name);

        // === is tpropertyName
        storage.verifyExistentTProperty(tpropertyName);

        int tpropId = storage.id(tpropertyName);

        // === is the index valid
        BMapInt v = storage.getValueMap(tpropId);
        // A null map means the property has no values stored for any object.
        if (v == null) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all) for " + tpropertyName);
        }
        int size = v.getDirectSize(storage.id(name));
        if (size == 0) {
            throw new IllegalArgumentException("index: " + index + " (there are no values at all) for " + tpropertyName);
        }
        // For two values the valid range is 0 to 1; a negative index is rejected by the same test.
        if (index < 0 || index >= size) {
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + (size - 1) + " inclusive) for " + tpropertyName);
        }
    }

    /**
     * Null until doAction runs.
     */
    private String oldValue;

    @Override
    final public void doAction(Storage storage) {
        int id = storage.id(name);
        int tpropId = storage.id(tpropertyName);

        BMapInt map = storage.getValueMap(tpropId);
        // The value is read as a string before removal, since the undo action and getOldValue
        // carry it in that form whatever the property's value type.
        this.oldValue = map.getDirectAsString(id, index);
        map.removeDirect(id, index);
    }

    @Override
    final public String[] saveData() {
        return new String[] { name, tpropertyName, String.valueOf(index) };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new AddTValue(name, tpropertyName, oldValue, index);
    }

    @Override
    public final String getObjectName() {
        return name;
    }

    @Override
    public final String getPropertyName() {
        return tpropertyName;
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
