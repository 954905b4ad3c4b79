/*
 * Builds big-endian shorts, ints and longs from the inherited byte reads, each wider value from
 * two reads of the next narrower one, high half first.
 */
package ca.syberia.util;

/**
 * Reads values of several bytes with the most significant byte first.
 */
public class BigEndianReader extends EndianReader {

    public BigEndianReader(byte[] bytes) {
        super(bytes);
    }

    public short readShort() {
        int high = readUnsignedByte();
        return (short) ((high << 8) | readUnsignedByte());
    }

    public int readInt() {
        int high = readShort() & 0xFFFF;
        // The low half is masked because a short such as 0x8000 would otherwise sign-extend to
        // 0xFFFF8000 and fill the high half with ones.
        return (high << 16) | (readShort() & 0xFFFF);
    }

    public long readLong() {
        long high = readInt() & 0xFFFFFFFFL;
        return (high << 32) | (readInt() & 0xFFFFFFFFL);
    }
}
