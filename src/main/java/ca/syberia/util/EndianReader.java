package ca.syberia.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads the binary fields of a byte array from a current offset. Every read advances the offset
 * past the bytes it took. The subclasses give the byte order of the values of several bytes.
 */
public abstract class EndianReader {
    private final byte[] m_bytes;
    private int m_offset;

    protected EndianReader(byte[] bytes) {
        m_bytes = bytes;
    }

    public int getOffset() {
        return m_offset;
    }

    public void setOffset(int offset) {
        m_offset = offset;
    }

    public byte readByte() {
        return m_bytes[m_offset++];
    }

    public abstract short readShort();

    public abstract int readInt();

    public abstract long readLong();

    /**
     * Reads length bytes as ASCII text. The text stops at the end of the bytes, so a length past
     * it gives what is left.
     */
    public String readString(int length) {
        int count = Math.min(length, m_bytes.length - m_offset);
        String text = new String(m_bytes, m_offset, count, StandardCharsets.US_ASCII);
        m_offset += count;
        return text;
    }

    /**
     * The next byte as a value from 0 to 255, for the subclasses to assemble wider values.
     */
    protected int readUnsignedByte() {
        return readByte() & 0xFF;
    }
}
