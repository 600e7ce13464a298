/*
 * The boolean form of BMapIntList: add appends or inserts at an index, getDirect copies a key's
 * values into a new BooleanList, and the reverse methods read the lazily built index.
 */
package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.BooleanList;
import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;

import java.util.Set;

/**
 * The boolean values of one property: an object to its values.
 */
public class BMapIntBooleanLazy extends BMapIntList<Boolean> {

    public void add(int key, boolean value) {
        addValue(key, -1, value);
    }

    public void add(int key, int index, boolean value) {
        addValue(key, index, value);
    }

    /**
     * A new list on each call, so changing it leaves the map as it is.
     */
    public BooleanList getDirect(int key) {
        BooleanList ret = CCreator.newBooleanList(4);
        for (boolean v : list(key))
            ret.add(v);
        return ret;
    }

    public IntSet getReverse(boolean value) {
        return reverse(value);
    }

    public Set<Boolean> reverseKeySet() {
        return values();
    }
}
