package org.telnerio.fast.util;

public class Memory {

    /**
     * Bytes of the heap in use, after a garbage collection.
     */
    public static long getUsedMemory() {
        Runtime runtime = Runtime.getRuntime();
        System.gc();
        return runtime.totalMemory() - runtime.freeMemory();
    }
}
