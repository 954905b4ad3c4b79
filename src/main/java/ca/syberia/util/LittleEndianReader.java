/*
 * Builds multi-byte values low part first: a short from two bytes, an int from its low and then
 * its high short, and a long from its low and then its high int.
 */
package ca.syberia.util;

/**
 * Reads values of several bytes with the least significant byte first.
 */
public class LittleEndianReader extends EndianReader {

    public LittleEndianReader(byte[] bytes) {
        super(bytes);
    }

    public short readShort() {
        int low = readUnsignedByte();
        return (short) ((readUnsignedByte() << 8) | low);
    }

    public int readInt() {
        // The & 0xFFFF keeps a negative low half from sign-extending over the high half once the
        // two are ORed together.
        int low = readShort() & 0xFFFF;
        return ((readShort() & 0xFFFF) << 16) | low;
    }

    public long readLong() {
        long low = readInt() & 0xFFFFFFFFL;
        return ((readInt() & 0xFFFFFFFFL) << 32) | low;
    }
}
