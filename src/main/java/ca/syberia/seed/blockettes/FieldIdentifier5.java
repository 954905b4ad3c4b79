/*
 * Reads a field identifier blockette of type 5 from a stream and keeps two values from it: the
 * record length and the beginning time.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class FieldIdentifier5 extends Blockette {

    // record length, stored in the stream as a power of two
    private int m_recordLength = 0;

    // beginning time
    private double m_beginTime = 0;

    public FieldIdentifier5() {
    }


    public FieldIdentifier5(SeedInputStream stream, int length, double version) {
        super(5, length, version);
        // Four positions are skipped before the record length exponent.
        stream.skip(4);
        // The 2-digit field is a power-of-two exponent: 12 gives a record length of 4096. The cast
        // truncates the double that Math.pow returns.
        setRecordLength((int) Math.pow(2, stream.readInteger(2)));
        setBeginTime(stream.readTime());
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new FieldIdentifier5(stream, length, version);
    }

    // Field access methods
    public int getRecordLength() {
        return m_recordLength;
    }

    public void setRecordLength(int length) {
        m_recordLength = length;
    }

    public double getBeginTime() {
        return m_beginTime;
    }

    public void setBeginTime(double beginTime) {
        m_beginTime = beginTime;
    }



}
