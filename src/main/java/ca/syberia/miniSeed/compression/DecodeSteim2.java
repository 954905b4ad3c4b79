package ca.syberia.miniSeed.compression;

import ca.syberia.util.EndianReader;

/**
 * Decodes Steim2 data: a word of code 1 holds four 8-bit differences; for codes 2 and 3 the two
 * top bits of the word (dnib) say how the other 30 bits are packed: code 2 with dnib 1, 2, 3 holds
 * one 30-bit, two 15-bit or three 10-bit differences; code 3 with dnib 0, 1, 2 holds five 6-bit,
 * six 5-bit or seven 4-bit ones. Code 0 holds none. A word of code 1 is read byte by byte, as
 * little-endian records keep its bytes in order; the others whole, in the record's byte order.
 */
public class DecodeSteim2 extends DecodeSteim {

    public DecodeSteim2(EndianReader reader, int numberOfSamples, int recordLength) {
        super(reader, numberOfSamples, recordLength, "Steim2");
    }

    protected void decodeWord(int code, EndianReader reader) {
        if (code == 1) {
            for (int i = 0; i < 4; i++) {
                addToSamples(reader.readByte());
            }
            return;
        }
        int word = reader.readInt();
        int dnib = word >>> 30;
        switch (code) {
            case 0:
                break;
            case 2:
                if (dnib == 0) {
                    throw new UnhandledDDLException("Steim2 word with code 2 has the invalid dnib 0");
                }
                // dnib 1, 2, 3 give 1, 2, 3 differences of 30, 15, 10 bits.
                addPackedDifferences(word, dnib, 30 / dnib);
                break;
            default:
                if (dnib == 3) {
                    throw new UnhandledDDLException("Steim2 word with code 3 has the invalid dnib 3");
                }
                // dnib 0, 1, 2 give 5, 6, 7 differences of 6, 5, 4 bits.
                addPackedDifferences(word, 5 + dnib, 6 - dnib);
                break;
        }
    }

    /**
     * Adds count differences of the given number of bits each, packed in the word from its most
     * significant end down to its least significant bit, each a two's complement number.
     */
    private void addPackedDifferences(int word, int count, int bits) {
        for (int i = 0; i < count; i++) {
            int shift = bits * (count - 1 - i);
            addToSamples((word << (32 - shift - bits)) >> (32 - bits));
        }
    }
}
