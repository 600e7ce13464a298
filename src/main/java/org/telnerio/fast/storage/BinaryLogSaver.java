package org.telnerio.fast.storage;

import com.teacode.file.buffer.WriteBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.telnerio.fast.action.WriteAction;

/**
 * Class for saving actions (write actions) into log file
 */
class BinaryLogSaver {

    private final FileChannel channel;
    private final WriteBuffer buffer;


    public BinaryLogSaver(File file, boolean append) {
        // FileOutputStream would truncate an existing journal, so an existing file aborts startup
        // instead of losing actions that were never replayed into a dump; append goes on after it.
        if (file.exists() && !append)
            throw new IllegalStateException("Binary log file " + file + " exists yet, system has started incorrectly.");
        try {
            channel = new FileOutputStream(file, append).getChannel();
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        }
        buffer = new WriteBuffer(channel);
    }

    public final void saveAction(WriteAction action) throws IOException {
        // Record layout: the simple class name, a one-byte string count, then each string. A
        // reader must consume fields in this order.
        buffer.putASCIICompact(action.getClass().getSimpleName());
        String[] strings = action.saveData();
        // The count is written as a single byte, keeping only its low 8 bits.
        buffer.putByte((byte) strings.length);
        for (String string : strings) {
            buffer.putString(string);
        }
    }

    public void flush() {
        if (buffer != null)
            buffer.flush();
    }

    public void close() {
        if (buffer != null) {
            // Flush first so buffered records reach the channel before it is closed.
            buffer.flush();
            try {
                channel.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
