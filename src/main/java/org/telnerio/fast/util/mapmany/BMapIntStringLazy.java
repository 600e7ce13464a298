/*
 * The String form of BMapIntList: getDirect returns the copy made by list, and reverseKeySet
 * returns the distinct values as the set from values().
 */
package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.IntSet;

import java.util.List;
import java.util.Set;

/**
 * The string values of one property: an object to its values.
 */
public class BMapIntStringLazy extends BMapIntList<String> {

    public void add(int key, String value) {
        addValue(key, -1, value);
    }

    public void add(int key, int index, String value) {
        addValue(key, index, value);
    }

    public List<String> getDirect(int key) {
        return list(key);
    }

    public IntSet getReverse(String value) {
        return reverse(value);
    }

    public Set<String> reverseKeySet() {
        return values();
    }
}
