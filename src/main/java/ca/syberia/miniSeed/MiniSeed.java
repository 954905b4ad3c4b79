package ca.syberia.miniSeed;

import ca.syberia.util.BigEndianReader;
import ca.syberia.util.EndianReader;
import ca.syberia.util.LittleEndianReader;

/**
 * Helpers for miniSEED data records.
 */
public class MiniSeed {
    /**
     * Byte 46 of a data record holds the offset of its first blockette.
     */
    private static final int FIRST_BLOCKETTE_OFFSET = 46;

    private MiniSeed() { }

    /**
     * Gives the length of a data record from the record length exponent of its blockette 1000.
     * The header is read big-endian, or little-endian when the big-endian offset of the first
     * blockette lies outside the record.
     *
     * @throws SeedReaderException when the record holds no blockette 1000
     */
    public static int getRecordSize(byte[] record) {
        EndianReader reader = new BigEndianReader(record);
        reader.setOffset(FIRST_BLOCKETTE_OFFSET);
        int offset = reader.readShort() & 0xFFFF;
        if (offset > record.length) {
            reader = new LittleEndianReader(record);
            reader.setOffset(FIRST_BLOCKETTE_OFFSET);
            offset = reader.readShort() & 0xFFFF;
        }

        // Each blockette starts with its 2-byte type and the 2-byte offset of the next one (0 for
        // none); offsets only go forward. Blockette 1000 holds the exponent at its byte 6.
        while (offset > 0 && offset + 7 <= record.length) {
            reader.setOffset(offset);
            int type = reader.readShort() & 0xFFFF;
            int nextOffset = reader.readShort() & 0xFFFF;
            if (type == 1000) {
                reader.setOffset(offset + 6);
                return 1 << reader.readByte();
            }
            if (nextOffset <= offset) {
                break;
            }
            offset = nextOffset;
        }
        throw new SeedReaderException("The data record holds no blockette 1000 that gives its length.");
    }
}
