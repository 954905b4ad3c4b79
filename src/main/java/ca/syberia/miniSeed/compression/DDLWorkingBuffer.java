package ca.syberia.miniSeed.compression;

/**
 * The working buffer of the SEED data description language: bytes read from the data, and the
 * value that the latest W or B primitive took from them. Bits are numbered from 0 at the most
 * significant bit of the first byte, in the order in which they were read.
 */
public class DDLWorkingBuffer {
    private final byte[] m_bytes;
    /** The first bit that no value has used yet. */
    private int m_currentIndex;
    /** The first bit of the current value. */
    private int m_valueStart;
    /** The number of bits of the current value. */
    private int m_valueLength;

    /**
     * The whole buffer is the current value, as a W primitive reads it.
     */
    public DDLWorkingBuffer(byte[] bytes) {
        m_bytes = bytes;
        m_valueLength = bytes.length * 8;
    }

    public static int numBytesForBits(int numberOfBits) {
        return (numberOfBits + 7) / 8;
    }

    public int getValueLength() {
        return m_valueLength;
    }

    /**
     * Makes the next numberOfBits unused bits the current value, as a B primitive does.
     */
    public void setValueLength(int numberOfBits) {
        m_valueStart = m_currentIndex;
        m_valueLength = numberOfBits;
    }

    /**
     * Gives count bits of the current value, starting at its bit start, as an unsigned number. The
     * current value counts as used from then on.
     */
    public long getBitsFrom(int start, int count) {
        long value = 0;
        int first = m_valueStart + start;
        for (int bit = first; bit < first + count; bit++) {
            int bitValue = (m_bytes[bit / 8] >> (7 - bit % 8)) & 1;
            value = (value << 1) | bitValue;
        }
        m_currentIndex = Math.max(m_currentIndex, m_valueStart + m_valueLength);
        return value;
    }

    public boolean canReadBits(int numberOfBits) {
        return bitsLeftToRead() >= numberOfBits;
    }

    public int bitsLeftToRead() {
        return m_bytes.length * 8 - m_currentIndex;
    }

    public void setCurrentIndex(int index) {
        m_currentIndex = index;
    }
}
