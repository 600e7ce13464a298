/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.file.buffer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

/**
 * Buffered writer of values to a channel; ReadBuffer reads them back. The caller closes the
 * channel after flush().
 */
public class WriteBuffer {
    private final WritableByteChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(1 << 16);

    public WriteBuffer(WritableByteChannel channel) {
        this.channel = channel;
    }

    private void ensure(int n) {
        if (buffer.remaining() < n)
            flush();
    }

    public void flush() {
        try {
            buffer.flip();
            while (buffer.hasRemaining())
                channel.write(buffer);
            buffer.clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void putByte(byte value) {
        ensure(1);
        buffer.put(value);
    }

    /**
     * A non-null int: a marker byte 1 and the int.
     */
    public void putInt(int value) {
        ensure(5);
        buffer.put((byte) 1).putInt(value);
    }

    /**
     * A null int, read back as null by getInt().
     */
    public void putNullInt() {
        putByte((byte) 0);
    }

    public void putLong(long value) {
        ensure(8);
        buffer.putLong(value);
    }

    /**
     * The length (-1 for null) and the UTF-16 chars.
     */
    public void putString(String value) {
        ensure(4);
        if (value == null) {
            buffer.putInt(-1);
            return;
        }
        buffer.putInt(value.length());
        for (int i = 0; i < value.length(); i++) {
            ensure(2);
            buffer.putChar(value.charAt(i));
        }
    }

    /**
     * One byte per char, no length.
     */
    public void putRAWASCII(String value) {
        for (int i = 0; i < value.length(); i++)
            putByte((byte) value.charAt(i));
    }

    /**
     * A length byte and one byte per char.
     */
    public void putASCIICompact(String value) {
        putByte((byte) value.length());
        putRAWASCII(value);
    }
}
