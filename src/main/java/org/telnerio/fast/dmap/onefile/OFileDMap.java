package org.telnerio.fast.dmap.onefile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Keeps large values in one file of records (key, value), appended as they come. Only the offsets
 * and the hashes of the values stay in memory. Keys are a counter in base 36, never reused.
 */
public class OFileDMap {

    private static final Logger logger = Logger.getLogger(OFileDMap.class.getName());

    private static final String FILE_NAME = "dmap.data";

    private File file;

    private RandomAccessFile data;

    private long counter = 0;

    /**
     * A key to the offset of its value's length.
     */
    private final Map<String, Long> offsets = new HashMap<String, Long>();

    /**
     * The hash of a value to the keys that may hold it.
     */
    private final Map<Integer, List<String>> hashes = new HashMap<Integer, List<String>>();

    /**
     * Opens or creates the file in the folder. A record cut short by a crash is dropped.
     */
    public synchronized void start(File dir) throws IOException {
        file = new File(dir, FILE_NAME);
        data = new RandomAccessFile(file, "rw");
        long length = data.length();
        long position = 0;
        try {
            while (position < length) {
                String key = readString(position);
                long valueOffset = data.getFilePointer();
                index(key, valueOffset, readString(valueOffset));
                counter = Math.max(counter, Long.parseLong(key, 36) + 1);
                position = data.getFilePointer();
            }
        } catch (IOException e) {
            logger.warning("Broken tail of " + file + " at " + position + " dropped");
        }
        data.setLength(position);
        logger.info("dmap keys: " + offsets.size());
    }

    private void index(String key, long offset, String value) {
        offsets.put(key, offset);
        List<String> keys = hashes.get(value.hashCode());
        if (keys == null) {
            keys = new ArrayList<String>(1);
            hashes.put(value.hashCode(), keys);
        }
        keys.add(key);
    }

    private String readString(long offset) throws IOException {
        data.seek(offset);
        int length = data.readInt();
        if (length < 0 || length > data.length() - data.getFilePointer()) {
            throw new IOException("Broken record at " + offset);
        }
        byte[] bytes = new byte[length];
        data.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static void writeString(RandomAccessFile out, String s) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    /**
     * Appends the value and returns its new key.
     */
    public synchronized String addValue(String value) {
        String key = Long.toString(counter++, 36);
        try {
            data.seek(data.length());
            writeString(data, key);
            long offset = data.getFilePointer();
            writeString(data, value);
            index(key, offset, value);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
        return key;
    }

    /**
     * Null for an unknown key.
     */
    public synchronized String getValue(String key) {
        Long offset = offsets.get(key);
        if (offset == null) {
            return null;
        }
        try {
            return readString(offset);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + file, e);
        }
    }

    /**
     * Every key whose value equals the given one.
     */
    public synchronized Collection<String> findKeys(String value) {
        List<String> ret = new ArrayList<String>();
        List<String> keys = hashes.get(value.hashCode());
        if (keys != null) {
            for (String key : keys) {
                if (value.equals(getValue(key))) {
                    ret.add(key);
                }
            }
        }
        return ret;
    }

    /**
     * Rewrites the file with the given keys only, under the same keys, and closes it.
     */
    public synchronized void close(Set<String> keysToKeep) {
        File newFile = new File(file.getPath() + ".new");
        try {
            RandomAccessFile out = new RandomAccessFile(newFile, "rw");
            try {
                out.setLength(0);
                for (String key : keysToKeep) {
                    String value = getValue(key);
                    if (value != null) {
                        writeString(out, key);
                        writeString(out, value);
                    }
                }
            } finally {
                out.close();
            }
            data.close();
            Files.move(newFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        offsets.clear();
        hashes.clear();
    }
}
