/*
 * Keeps direct, an insertion-ordered map from a key to its list of values, and reverse, a map from
 * a value to its key set that stays null until a reverse query needs it. addValue and removeDirect
 * keep reverse in step only once it exists, and replaceAll drops it. The typed subclasses build
 * their add, getDirect and getReverse methods on list, addValue, reverse and values.
 */
package org.telnerio.fast.util.mapmany;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * The common part of the multi-valued maps. The reverse index is built on the first reverse query
 * and then kept up to date; readers may run concurrently, so every method is synchronized.
 */
abstract class BMapIntList<V> extends BMapInt {

    /**
     * A single shared set that reverse(value) returns for a value that no key holds.
     */
    private static final IntSet EMPTY = CCreator.newIntSet(1);

    private final Map<Integer, List<V>> direct = new LinkedHashMap<Integer, List<V>>();

    private Map<V, IntSet> reverse;

    /**
     * A copy, so callers can iterate it after the lock is released while other threads change the
     * map.
     */
    final synchronized List<V> list(int key) {
        List<V> list = direct.get(key);
        return list == null ? Collections.<V>emptyList() : new ArrayList<V>(list);
    }

    /**
     * Index -1 appends.
     */
    final synchronized void addValue(int key, int index, V value) {
        List<V> list = direct.get(key);
        if (list == null) {
            list = new ArrayList<V>(2);
            direct.put(key, list);
        }
        // An insert at an index shifts later values: [a, b] with c at index 1 becomes [a, c, b];
        // an index past the end makes ArrayList throw.
        if (index == -1)
            list.add(value);
        else
            list.add(index, value);
        // While the index has not been built there is nothing to update; it is built later from
        // direct.
        if (reverse != null) {
            IntSet keys = reverse.get(value);
            if (keys == null) {
                keys = CCreator.newIntSet(2);
                reverse.put(value, keys);
            }
            keys.add(key);
        }
    }

    /**
     * Not synchronized itself; only the synchronized reverse(value) and values() call it. A key
     * that holds a value twice appears once in that value's key set.
     */
    private Map<V, IntSet> reverse() {
        if (reverse == null) {
            reverse = new HashMap<V, IntSet>();
            for (Map.Entry<Integer, List<V>> e : direct.entrySet())
                for (V v : e.getValue()) {
                    IntSet keys = reverse.get(v);
                    if (keys == null) {
                        keys = CCreator.newIntSet(2);
                        reverse.put(v, keys);
                    }
                    keys.add(e.getKey());
                }
        }
        return reverse;
    }

    final synchronized IntSet reverse(V value) {
        IntSet keys = reverse().get(value);
        return keys == null ? EMPTY : keys;
    }

    /**
     * The distinct values.
     */
    final synchronized Set<V> values() {
        // A copy in the hash order of the reverse map, not in the order the values were added.
        return new LinkedHashSet<V>(reverse().keySet());
    }

    /**
     * Replaces every value by what the operator gives for it; the reverse index is rebuilt.
     */
    public final synchronized void replaceAll(UnaryOperator<V> operator) {
        for (List<V> list : direct.values())
            list.replaceAll(operator);
        // The old index is keyed by the old values, so it is dropped rather than patched.
        reverse = null;
    }

    @Override
    public final synchronized int[] keys() {
        // Keys come in the order they first got a value; a key whose list became empty was removed
        // by removeDirect, so it is absent.
        int[] keys = new int[direct.size()];
        int t = 0;
        for (int key : direct.keySet())
            keys[t++] = key;
        return keys;
    }

    @Override
    public final synchronized boolean isEmpty() {
        return direct.isEmpty();
    }

    @Override
    public final synchronized int getDirectSize(int key) {
        List<V> list = direct.get(key);
        return list == null ? 0 : list.size();
    }

    @Override
    public final synchronized String getDirectAsString(int key, int index) {
        // String.valueOf gives the usual Java text, for example 5L becomes "5" and true becomes
        // "true".
        return String.valueOf(direct.get(key).get(index));
    }

    @Override
    public final synchronized void removeDirect(int key, int index) {
        List<V> list = direct.get(key);
        V value = list.remove(index);
        // Dropping an empty list keeps keys() to keys that hold at least one value.
        if (list.isEmpty())
            direct.remove(key);
        // The key leaves the value's key set only when no other copy remains: removing index 0
        // from [3, 3] keeps the key under 3.
        if (reverse != null && !list.contains(value)) {
            IntSet keys = reverse.get(value);
            keys.removeValue(key);
            if (keys.isEmpty())
                reverse.remove(value);
        }
    }
}
