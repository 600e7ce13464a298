/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.bml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Binary encoding of null, Integer, Long, String, maps with String keys, and lists (collections,
 * arrays, sized iterators). Each value is a tag byte followed by its data.
 */
public final class BML {
    private static final int NULL = 0, INT = 1, LONG = 2, STRING = 3, MAP = 4, LIST = 5;

    private BML() {
    }

    /**
     * Writes the value and flushes the stream, which stays open.
     */
    public static void save(Object value, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        write(value, data);
        data.flush();
    }

    private static void write(Object value, DataOutputStream out) throws IOException {
        if (value == null) {
            out.writeByte(NULL);
        } else if (value instanceof Integer) {
            out.writeByte(INT);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(LONG);
            out.writeLong((Long) value);
        } else if (value instanceof String) {
            out.writeByte(STRING);
            writeString((String) value, out);
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            out.writeByte(MAP);
            out.writeInt(map.size());
            for (Map.Entry<?, ?> e : map.entrySet()) {
                writeString((String) e.getKey(), out);
                write(e.getValue(), out);
            }
        } else if (value instanceof DefaultSizedListIterator) {
            DefaultSizedListIterator<?> it = (DefaultSizedListIterator<?>) value;
            writeList(it.size(), it, out);
        } else if (value instanceof Collection) {
            Collection<?> c = (Collection<?>) value;
            writeList(c.size(), c.iterator(), out);
        } else if (value instanceof Object[]) {
            Object[] a = (Object[]) value;
            writeList(a.length, java.util.Arrays.asList(a).iterator(), out);
        } else {
            throw new IOException("BML can not write " + value.getClass().getName());
        }
    }

    private static void writeList(int size, Iterator<?> it, DataOutputStream out) throws IOException {
        out.writeByte(LIST);
        out.writeInt(size);
        for (int i = 0; i < size; i++)
            write(it.next(), out);
    }

    private static void writeString(String s, DataOutputStream out) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    /**
     * Reads one value; lists come back as Object[], maps as Map.
     */
    public static Object load(InputStream in, LoadMode mode) throws IOException {
        return read(new DataInputStream(in));
    }

    private static Object read(DataInputStream in) throws IOException {
        int tag = in.readByte();
        switch (tag) {
            case NULL:
                return null;
            case INT:
                return in.readInt();
            case LONG:
                return in.readLong();
            case STRING:
                return readString(in);
            case MAP: {
                int n = in.readInt();
                Map<String, Object> map = new HashMap<String, Object>();
                for (int i = 0; i < n; i++) {
                    String key = readString(in);
                    map.put(key, read(in));
                }
                return map;
            }
            case LIST: {
                Object[] a = new Object[in.readInt()];
                for (int i = 0; i < a.length; i++)
                    a[i] = read(in);
                return a;
            }
            default:
                throw new IOException("Broken BML data, tag " + tag);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
