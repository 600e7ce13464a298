/*
 * Adds a typed literal value to an object's property at a chosen position. preverify checks that
 * the object and property exist, that the cardinality limit and index bound hold, that the text
 * parses as the property's type, and that the subject fits the domain. doAction parses the text
 * again and stores it in the map kept for that type, creating the map on first use. Each branch
 * records realIndex, the resolved position that the undo and getIndex rely on, so both are only
 * meaningful after doAction. The saved data keeps the original text and index, not the parsed
 * value.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntObjectMap;

import org.telnerio.box.event.AddTValueEvent;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class AddTValue extends AddValue implements AddTValueEvent {
    private final String value;
    /**
     * Requested position; -1 appends after the existing values.
     */
    private final int index;

    //need for undo
    private int realIndex;

    /**
     * The layout is name, property, value, index, matching the order saveData writes.
     */
    public AddTValue(String[] data) {
        super(data[0], data[1]);
        this.value = data[2];
        this.index = Integer.parseInt(data[3]);
    }
    
    public AddTValue(String name, String propertyName, String value, int index) {
        super(name, propertyName);
        this.value = value;
        this.index = index;
    }

    @Override
    public final void preverify(Storage storage) {
        if (value == null) throw new IllegalArgumentException("value cannot be null (" + propertyName + ')');
        storage.verifyExistentObject(name);
        storage.verifyExistentTProperty(propertyName);
        
        int propId = storage.id(propertyName);
        Integer card = storage.propMaxCard.get(propId);
        BMapInt v = storage.getValueMap(propId);
        // getDirectSize gives this object's current count; a property with no map yet counts as
        // zero.
        int size = v == null ? 0 : v.getDirectSize(storage.id(name));
        // The list is full when size equals the maximum, for example a maximum of 1 with 1 value
        // stored. No check is made when useCard is off or no maximum is set.
        if (storage.useCard && card != null && size == card) 
            throw new IllegalArgumentException("too many integer values (" + card + " already) for " + propertyName);
        // Accepts -1 or any position from 0 to size; with 2 values stored that is -1, 0, 1 and 2.
        if (index < -1 || index > size) 
            throw new IllegalArgumentException("index: " + index + " (must be 0;" + size + " inclusive) for " + propertyName);
        // The value is parsed here only so that malformed text throws before anything is stored;
        // the results are discarded. Property types not listed need no parse.
        if (storage.isIntTProp(propId)) Integer.parseInt(value);
        else if (storage.isLongTProp(propId)) Long.parseLong(value);
        else if (storage.isDateTProp(propId)) DateHelper.parse(value);
        else if (storage.isBooleanTProp(propId)) Boolean.parseBoolean(value);
        else if (storage.isDoubleTProp(propId)) Double.parseDouble(value);
        verifyDomain(storage, storage.tpropDomain);
    }

    @Override
    public final void doAction(Storage storage) {
        int propId = storage.id(propertyName);
        if (storage.isIntTProp(propId)) {
            IntObjectMap<BMapIntIntLazy> tvalues = storage.tintegers;
            BMapIntIntLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntIntLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            // Count taken before the add: with 4 integers stored and index -1 this is 4.
            realIndex = index == -1 ? v.getDirect(id).size() : index;
            v.add(id, index, Integer.parseInt(value));
        } else if (storage.isLongTProp(propId)) {
            IntObjectMap<BMapIntLongLazy> tvalues = storage.tlongs;
            BMapIntLongLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntLongLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = index == -1 ? v.getDirect(id).size() : index;
            v.add(id, index, Long.parseLong(value));
        } else if (storage.isBooleanTProp(propId)) {
            IntObjectMap<BMapIntBooleanLazy> tvalues = storage.tbooleans;
            BMapIntBooleanLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntBooleanLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = index == -1 ? v.getDirect(id).size() : index;
            v.add(id, index, Boolean.parseBoolean(value));
        } else if (storage.isDateTProp(propId)) {
            IntObjectMap<BMapIntLongLazy> tvalues = storage.tlongs;
            BMapIntLongLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntLongLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = index == -1 ? v.getDirect(id).size() : index;
            v.add(id, index, DateHelper.parse(value).getTime());
        } else {
            IntObjectMap<BMapIntStringLazy> tvalues = storage.tstrings;
            BMapIntStringLazy v = tvalues.get(propId);
            if (v == null) {
                v = new BMapIntStringLazy();
                tvalues.put(propId, v);
            }
            Integer id = storage.id(name);
            realIndex = index == -1 ? v.getDirect(id).size() : index;
            v.add(id, index, value);
        }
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
        return new RemoveTValue(name, propertyName, realIndex);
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
