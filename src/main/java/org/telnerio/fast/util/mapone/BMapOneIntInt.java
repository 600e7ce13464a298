package org.telnerio.fast.util.mapone;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntSet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from an int key to one Integer value, which may be null, with the reverse index from a
 * value (null included) to its keys.
 */
public class BMapOneIntInt {

    private static final IntSet EMPTY = CCreator.newIntSet(1);

    private final Map<Integer, Integer> direct = new LinkedHashMap<Integer, Integer>();

    private final Map<Integer, IntSet> reverse = new HashMap<Integer, IntSet>();

    /**
     * Replacing a value moves the key in the reverse index.
     */
    public void put(int key, Integer value) {
        removeDirectKey(key);
        direct.put(key, value);
        IntSet keys = reverse.get(value);
        if (keys == null) {
            keys = CCreator.newIntSet(4);
            reverse.put(value, keys);
        }
        keys.add(key);
    }

    /**
     * Null for a missing key or a null value.
     */
    public Integer getDirect(int key) {
        return direct.get(key);
    }

    public boolean containsDirectKey(int key) {
        return direct.containsKey(key);
    }

    /**
     * The keys whose value is the given one; null gives the keys with a null value.
     */
    public IntSet getReverse(Integer value) {
        IntSet keys = reverse.get(value);
        return keys == null ? EMPTY : keys;
    }

    public void removeDirectKey(int key) {
        if (!direct.containsKey(key))
            return;
        Integer value = direct.remove(key);
        IntSet keys = reverse.get(value);
        keys.removeValue(key);
        if (keys.isEmpty())
            reverse.remove(value);
    }

    /**
     * Every key, those with a null value included.
     */
    public int[] directKeySet() {
        int[] keys = new int[direct.size()];
        int t = 0;
        for (int key : direct.keySet())
            keys[t++] = key;
        return keys;
    }
}
