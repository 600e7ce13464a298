/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.BooleanProcessor;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.collection.primitive.process.LongProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Factories of the primitive collections, backed by JDK collections. The capacity is a hint.
 */
public final class CCreator {

    private CCreator() {
    }

    public static IntList newIntList(int capacity) {
        return new IntArrayList(capacity);
    }

    public static IntSet newIntSet(int capacity) {
        return new IntHashSet(capacity);
    }

    public static LongList newLongList(int capacity) {
        return new LongArrayList(capacity);
    }

    public static BooleanList newBooleanList(int capacity) {
        return new BooleanArrayList(capacity);
    }

    public static <V> IntObjectMap<V> newIntObjectMap(int capacity) {
        return new IntHashMap<V>(capacity);
    }

    public static IntIntMap newIntIntMap(int capacity) {
        final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>(capacity);
        return new IntIntMap() {
            public Integer get(int key) {
                return map.get(key);
            }

            public void put(int key, int value) {
                map.put(key, value);
            }

            public int[] keys() {
                return map.keySet().stream().mapToInt(Integer::intValue).toArray();
            }

            public void removeKey(int key) {
                map.remove(key);
            }
        };
    }

    public static IntByteMap newIntByteMap(int capacity) {
        final HashMap<Integer, Byte> map = new HashMap<Integer, Byte>(capacity);
        return new IntByteMap() {
            public Byte get(int key) {
                return map.get(key);
            }

            public void put(int key, byte value) {
                map.put(key, value);
            }

            public void removeKey(int key) {
                map.remove(key);
            }
        };
    }

    public static <K> ObjectIntMap<K> newObjectIntMap(int capacity) {
        final HashMap<K, Integer> map = new HashMap<K, Integer>(capacity);
        return new ObjectIntMap<K>() {
            public Integer get(K key) {
                return map.get(key);
            }

            public void put(K key, int value) {
                map.put(key, value);
            }

            public boolean containsKey(K key) {
                return map.containsKey(key);
            }

            public void removeKey(K key) {
                map.remove(key);
            }

            public boolean forEachKey(ObjectProcessor<? super K> processor) {
                for (K key : map.keySet())
                    if (!processor.process(key))
                        return false;
                return true;
            }
        };
    }

    public static <V> CharObjectMap<V> newCharObjectMap(int capacity) {
        final HashMap<Character, V> map = new HashMap<Character, V>(capacity);
        return new CharObjectMap<V>() {
            public V get(char key) {
                return map.get(key);
            }

            public void put(char key, V value) {
                map.put(key, value);
            }

            public int size() {
                return map.size();
            }
        };
    }

    public static <K> ObjectCharMap<K> newObjectCharMap(int capacity) {
        final HashMap<K, Character> map = new HashMap<K, Character>(capacity);
        return new ObjectCharMap<K>() {
            public Character get(K key) {
                return map.get(key);
            }

            public void put(K key, char value) {
                map.put(key, value);
            }
        };
    }

    private static final class IntArrayList implements IntList {
        private int[] data;
        private int size;

        IntArrayList(int capacity) {
            data = new int[Math.max(capacity, 2)];
        }

        public int size() {
            return size;
        }

        public boolean isEmpty() {
            return size == 0;
        }

        public boolean contains(int value) {
            return indexOf(0, value) >= 0;
        }

        public int[] toArray() {
            return Arrays.copyOf(data, size);
        }

        public boolean forEach(IntProcessor processor) {
            for (int i = 0; i < size; i++)
                if (!processor.process(data[i]))
                    return false;
            return true;
        }

        public void add(int value) {
            if (size == data.length)
                data = Arrays.copyOf(data, size * 2);
            data[size++] = value;
        }

        public void addAll(int[] values) {
            for (int v : values)
                add(v);
        }

        public int get(int index) {
            if (index < 0 || index >= size)
                throw new IndexOutOfBoundsException("Index " + index + ", size " + size);
            return data[index];
        }

        public int indexOf(int fromIndex, int value) {
            for (int i = Math.max(fromIndex, 0); i < size; i++)
                if (data[i] == value)
                    return i;
            return -1;
        }
    }

    private static final class IntHashSet implements IntSet {
        private final LinkedHashSet<Integer> set;

        IntHashSet(int capacity) {
            set = new LinkedHashSet<Integer>(capacity);
        }

        public int size() {
            return set.size();
        }

        public boolean isEmpty() {
            return set.isEmpty();
        }

        public boolean contains(int value) {
            return set.contains(value);
        }

        public int[] toArray() {
            return set.stream().mapToInt(Integer::intValue).toArray();
        }

        public boolean forEach(IntProcessor processor) {
            for (int v : set)
                if (!processor.process(v))
                    return false;
            return true;
        }

        public boolean add(int value) {
            return set.add(value);
        }

        public void addAll(int[] values) {
            for (int v : values)
                set.add(v);
        }

        public boolean removeValue(int value) {
            return set.remove(value);
        }

        public int getAny() {
            return set.iterator().next();
        }
    }

    private static final class LongArrayList implements LongList {
        private final ArrayList<Long> list;

        LongArrayList(int capacity) {
            list = new ArrayList<Long>(capacity);
        }

        public int size() {
            return list.size();
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }

        public long[] toArray() {
            return list.stream().mapToLong(Long::longValue).toArray();
        }

        public boolean forEach(LongProcessor processor) {
            for (long v : list)
                if (!processor.process(v))
                    return false;
            return true;
        }

        public void add(long value) {
            list.add(value);
        }
    }

    private static final class BooleanArrayList implements BooleanList {
        private final ArrayList<Boolean> list;

        BooleanArrayList(int capacity) {
            list = new ArrayList<Boolean>(capacity);
        }

        public int size() {
            return list.size();
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }

        public boolean forEach(BooleanProcessor processor) {
            for (boolean v : list)
                if (!processor.process(v))
                    return false;
            return true;
        }

        public void add(boolean value) {
            list.add(value);
        }
    }

    private static final class IntHashMap<V> implements IntObjectMap<V> {
        private final HashMap<Integer, V> map;

        IntHashMap(int capacity) {
            map = new HashMap<Integer, V>(capacity);
        }

        public V get(int key) {
            return map.get(key);
        }

        public V put(int key, V value) {
            return map.put(key, value);
        }

        public V removeKey(int key) {
            return map.remove(key);
        }

        public int size() {
            return map.size();
        }

        public boolean isEmpty() {
            return map.isEmpty();
        }

        public void clear() {
            map.clear();
        }

        public boolean forEachEntry(IntObjectProcessor<? super V> processor) {
            for (Map.Entry<Integer, V> e : map.entrySet())
                if (!processor.process(e.getKey(), e.getValue()))
                    return false;
            return true;
        }
    }
}
