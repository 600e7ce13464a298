package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;

import java.util.Set;

/**
 * int key to an ordered list of ints (storage.subclasses: a superclass to its direct subclasses,
 * storage.objectClasses: an object to its direct classes); the reverse gives the keys of a value.
 */
public class BMapIntInt extends BMapIntList<Integer> {

    public void add(int key, int value) {
        addValue(key, -1, value);
    }

    public void add(int key, int index, int value) {
        addValue(key, index, value);
    }

    public IntList getDirect(int key) {
        IntList ret = CCreator.newIntList(4);
        for (int v : list(key))
            ret.add(v);
        return ret;
    }

    public IntSet getReverse(int value) {
        return reverse(value);
    }

    public int[] reverseKeySet() {
        Set<Integer> values = values();
        int[] ret = new int[values.size()];
        int t = 0;
        for (int v : values)
            ret[t++] = v;
        return ret;
    }

    /**
     * Removes the value from the list of every key that holds it.
     */
    public void removeReverseKey(int value) {
        for (int key : getReverse(value).toArray()) {
            int index;
            while ((index = getDirect(key).indexOf(0, value)) >= 0)
                removeDirect(key, index);
        }
    }
}
