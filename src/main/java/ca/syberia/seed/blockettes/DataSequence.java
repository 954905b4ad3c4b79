/*
 * A value type pairing a time with a sequence number and a sub-sequence number, read from and
 * written to a SEED stream. On the stream the time comes first, then the sequence number in 6
 * characters and the subnumber in 2, which is not the order the three-argument constructor takes
 * them.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.util.EqualsHelper;

/**
Class representing a sequence. Has a time, sequence number and sequence subnumber.
*/
public class DataSequence {

	private int m_sequenceNumber; 
	private int m_subSequenceNumber;
	private double m_time;

	// Constructors
    public DataSequence() {
    }

	public DataSequence(int aSeqNum, int aSubSeqNum, double aTime) {
		setSequenceNumber(aSeqNum);
		setSubSequenceNumber(aSubSeqNum);
		setTime(aTime);
	}

    public DataSequence(SeedInputStream in) {
		setTime(in.readTime());
		setSequenceNumber(in.readInteger(6));
		setSubSequenceNumber(in.readInteger(2));
	}

	/**
	 * Uses the same order and widths that the stream constructor reads.
	 */
	public void write(SeedOutputStream out) {
		out.writeTime(getTime());
		out.writeInteger(getSequenceNumber(), 6);
		out.writeInteger(getSubSequenceNumber(), 2);
	}

    public double getTime() {
    	return m_time;
    }

	public void setTime(double aDouble) {
		m_time = aDouble;
	}

	public int getSequenceNumber() {
		return m_sequenceNumber;
	}

	public void setSequenceNumber(int number) {
		m_sequenceNumber = number;
	}

	public int getSubSequenceNumber() {
		return m_subSequenceNumber;
	}

	public void setSubSequenceNumber(int number) {
		m_subSequenceNumber = number;
	}

	/**
	 * Two sequences match when both numbers are equal and EqualsHelper.equalTimes accepts their
	 * times. The identity check returns early, and any object that is not a DataSequence, null
	 * included, is unequal.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof DataSequence)) {
			return false;
		}

		DataSequence aDataSequence = (DataSequence) anObject;
		return
			aDataSequence.getSequenceNumber() == this.getSequenceNumber() &&
			aDataSequence.getSubSequenceNumber() == this.getSubSequenceNumber() &&
			EqualsHelper.equalTimes(aDataSequence.getTime(), this.getTime());
	}

}
