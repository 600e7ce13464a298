/*
 * The long form of BMapIntList, for long and date values: add appends or inserts, getDirect copies
 * a key's values into a LongList, and reverseKeySet unboxes the distinct values.
 */
package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.LongList;

import java.util.Set;

/**
 * The long and date values of one property: an object to its values.
 */
public class BMapIntLongLazy extends BMapIntList<Long> {

    public void add(int key, long value) {
        addValue(key, -1, value);
    }

    public void add(int key, int index, long value) {
        addValue(key, index, value);
    }

    public LongList getDirect(int key) {
        LongList ret = CCreator.newLongList(4);
        for (long v : list(key))
            ret.add(v);
        return ret;
    }

    public IntSet getReverse(long value) {
        return reverse(value);
    }

    /**
     * The array follows the order of values(), which is the hash order of the reverse map.
     */
    public long[] reverseKeySet() {
        Set<Long> values = values();
        long[] ret = new long[values.size()];
        int t = 0;
        for (long v : values)
            ret[t++] = v;
        return ret;
    }
}
