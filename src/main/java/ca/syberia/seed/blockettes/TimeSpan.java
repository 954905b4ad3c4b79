package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.seed.TimeSpanControl;

/**
 * A TimeSpan.
 * <br>
 *
 */
public class TimeSpan {

	/**
	 * The time of start of data.
	 */
	private double m_beginTime;

	/**
	 * The time of the end of the data.
	 */
	private double m_endTime;

	/**
	 * The data sequence number in which the begin and end time occurs.
	 */
	private int m_sequenceNumber;

	/**
	 * Create a Time Span from a control record.
	 * 
	 * @param aControl the control record to copy from
	 */
	public TimeSpan(TimeSpanControl aControl) {
		// The values are copied at construction, so later changes to aControl are not reflected
		// here.
		setBeginTime(aControl.getBeginTime());
		setEndTime(aControl.getEndTime());
		setSequenceNumber(aControl.getSequenceNumber());
	}

	/**
	 * Create a Time Span from its components.
	 *
	 * @param aBeginTime the starting time of the time span
	 *
	 * @param aEndTime the ending time of the time span
	 * 
	 * @param aSequenceNumber the sequence number the time span occurs
	 */
	public TimeSpan(double aBeginTime, double aEndTime, int aSequenceNumber) {
		setBeginTime(aBeginTime);
		setEndTime(aEndTime);
		setSequenceNumber(aSequenceNumber);
	}

	/**
	 * Constructor is used when reading a Time Span from a stream.
	 * 
	 * @param stream the stream from which this object is extracted
	 */
	public TimeSpan(SeedInputStream stream) {
		// Read order is begin time, end time, then the sequence number in a six-wide integer
		// field. write uses the same order and width, so the two must change together.
		setBeginTime(stream.readTime());
		setEndTime(stream.readTime());
		setSequenceNumber(stream.readInteger(6));
	}

	/**
	 * Write out the Time Span.
	 * 
	 * @param stream the stream to which this object is written
	 */
	public void write(SeedOutputStream stream) {
		// Must stay the mirror of the stream constructor.
		stream.writeTime(getBeginTime());
		stream.writeTime(getEndTime());
		stream.writeInteger(getSequenceNumber(), 6);
	}

	/**
	 * @return m_beginTime
	 */
	public double getBeginTime() {
		return m_beginTime;
	}

	/**
	 * @param time the time to set
	 */
	public void setBeginTime(double time) {
		m_beginTime = time;
	}

	/**
	 * @return m_endTime
	 */
	public double getEndTime() {
		return m_endTime;
	}

	/**
	 * @param time the time to set
	 */
	public void setEndTime(double time) {
		m_endTime = time;
	}

	/**
	 * 
	 * @return m_sequenceNumber
	 */
	public int getSequenceNumber() {
		return m_sequenceNumber;
	}

	/**
	 * 
	 * @param number the number to set
	 */
	public void setSequenceNumber(int number) {
		m_sequenceNumber = number;
	}
}
