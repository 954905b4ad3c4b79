package ca.syberia.miniSeed.compression;

import ca.syberia.util.EndianReader;

/**
 * Decodes Steim1 data: a word of code 1 holds four 8-bit differences, code 2 two 16-bit ones,
 * code 3 one 32-bit one; code 0 holds none. Each difference is read in its own width, so that the
 * data of little-endian records, whose differences are each in that byte order, decode as well.
 */
public class DecodeSteim1 extends DecodeSteim {

    public DecodeSteim1(EndianReader reader, int numberOfSamples, int recordLength) {
        super(reader, numberOfSamples, recordLength, "Steim1");
    }

    protected void decodeWord(int code, EndianReader reader) {
        switch (code) {
            case 1:
                for (int i = 0; i < 4; i++) {
                    addToSamples(reader.readByte());
                }
                break;
            case 2:
                addToSamples(reader.readShort());
                addToSamples(reader.readShort());
                break;
            case 3:
                addToSamples(reader.readInt());
                break;
            default:
                // Code 0: no differences in this word.
                reader.readInt();
                break;
        }
    }
}
