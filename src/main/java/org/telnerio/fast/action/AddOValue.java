/*
 * Adds a link from one object to another object under an object property, at a chosen position in
 * the subject's ordered value list. preverify checks that all three names exist, that the
 * cardinality limit and the index bound hold, and that the subject fits the property's domain and
 * the target fits its range. doAction then stores the target's id and records the position
 * actually used in realIndex. getUndoAction and getIndex both read realIndex, so they only give
 * the right result after doAction has run.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;

import org.telnerio.box.event.AddOValueEvent;
import org.telnerio.box.exception.RangeException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class AddOValue extends AddValue implements AddOValueEvent {
    private final String value;
    /**
     * Requested position; -1 means append after the existing values.
     */
    private final int index;
    
    //need for undo
    private int realIndex;

    /**
     * The array layout is name, property, value, index, the same order saveData writes, so a saved
     * action rebuilds unchanged.
     */
    public AddOValue(String[] data) {
        this(data[0], data[1], data[2], Integer.parseInt(data[3]));
    }
    
    public AddOValue(String name, String propertyName, String value, int index) {
        super(name, propertyName);
        this.value = value;
        this.index = index;
    }

    /**
     * A null range means the property accepts objects of any class. Otherwise the target passes if
     * one of its classes is the range, or if the range is among their superclasses; if neither
     * holds, a RangeException names the range class.
     */
    private void verifyRange(Storage storage) {
        Integer range = storage.opropRange.getDirect(storage.id(propertyName));
        if (range != null) {
            IntList list = storage.objectClasses.getDirect(storage.id(value));
            if (list.contains(range)) return;
            if (storage.getAllSuperclasses(list).contains(range)) return; //parent class of current class of object
            throw new RangeException(name, propertyName, storage.name(range), value);
        }
    }

    @Override
    public final void preverify(Storage storage) {
        if (value == null) throw new IllegalArgumentException("value cannot be null (" + propertyName + ')');
        storage.verifyExistentObject(name);
        storage.verifyExistentOProperty(propertyName);
        storage.verifyExistentObject(value);
        Integer propId = storage.id(propertyName);
        BMapIntIntLazy v = storage.ovalues.get(propId);
        // Counts the subject's current values; a property with no value map yet counts as zero.
        int size = v == null ? 0 : v.getDirect(storage.id(name)).size();
        Integer card = storage.propMaxCard.get(propId);
        // Rejects the add once the list is full: with a maximum of 2 and 2 values stored, size
        // equals card and the add fails. The check is skipped when useCard is off or no maximum is
        // set.
        if (storage.useCard && card != null && size == card) 
            throw new IllegalArgumentException("too many values (" + card + " already) for " + propertyName);
        // Valid positions run from 0 to size inclusive, plus -1 for append; with 3 values stored,
        // -1, 0, 1, 2 and 3 pass.
        if (index < -1 || index > size) 
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + size + " inclusive) for " + propertyName);
        verifyDomain(storage, storage.opropDomain);
        verifyRange(storage);
    }

    @Override
    public final void doAction(Storage storage) {
        IntObjectMap<BMapIntIntLazy> ovalues = storage.ovalues;
        int propId = storage.id(propertyName);
        BMapIntIntLazy v = ovalues.get(propId);
        // Value maps are created per property on first use.
        if (v == null) {
            v = new BMapIntIntLazy();
            ovalues.put(propId, v);
        }
        Integer id = storage.id(name);
        // Read before the add: with 3 values stored and index -1 this is 3, the slot the appended
        // value takes.
        realIndex = index == -1 ? v.getDirect(id).size() : index;
        v.add(id, index, storage.id(value));
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name, 
            propertyName, 
            value,
            String.valueOf(index)};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new RemoveOValue(name, propertyName, realIndex);
    }

    @Override
    public final String getValue() {
        return value;
    }

    @Override
    public final int getIndex() {
        return realIndex;
    }
}
