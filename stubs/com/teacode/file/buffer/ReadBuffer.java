/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.file.buffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

/**
 * Reads what WriteBuffer wrote, from the start of the channel. Every getter throws EOF when the
 * data ends, also within a value.
 */
public class ReadBuffer {

    public static class EOF extends IOException {
        public EOF() {
            super("End of data");
        }
    }

    private final ReadableByteChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(1 << 16);

    public ReadBuffer(ReadableByteChannel channel) {
        this.channel = channel;
        buffer.flip();
    }

    private void need(int n) throws IOException {
        while (buffer.remaining() < n) {
            buffer.compact();
            int read = channel.read(buffer);
            buffer.flip();
            if (read < 0)
                throw new EOF();
        }
    }

    public byte getByte() throws IOException {
        need(1);
        return buffer.get();
    }

    /**
     * The int, or null for a null int.
     */
    public Integer getInt() throws IOException {
        if (getByte() == 0)
            return null;
        need(4);
        return buffer.getInt();
    }

    public long getLong() throws IOException {
        need(8);
        return buffer.getLong();
    }

    public String getString() throws IOException {
        need(4);
        int length = buffer.getInt();
        if (length < 0)
            return null;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            need(2);
            chars[i] = buffer.getChar();
        }
        return new String(chars);
    }

    public String getRAWASCII(int length) throws IOException {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++)
            sb.append((char) (getByte() & 0xFF));
        return sb.toString();
    }

    public String getASCIICompact() throws IOException {
        return getRAWASCII(getByte() & 0xFF);
    }
}
