package org.telnerio.fast.util.mapmany;

/**
 * A map from an int key to an ordered list of values, with the reverse index from a value to the
 * keys that hold it. keys() gives only the keys that hold at least one value.
 */
public abstract class BMapInt {

    public abstract int[] keys();

    public abstract boolean isEmpty();

    public abstract int getDirectSize(int key);

    /**
     * The value at the index as text that AddTValue takes back.
     */
    public abstract String getDirectAsString(int key, int index);

    public abstract void removeDirect(int key, int index);
}
