package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.Event;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.util.EqualsHelper;

/**
 * Time Span Identifier Blockette
 * <br>
 *
 */
public class TimeSpanIdentifier70 extends Blockette {

	/**
	 * Indicator of whether this volume contains event data.
	 */
	private static final String EVENT_DATA_FLAG = "E";

	/**
	 * Indicator of whether this volume contains period data.
	 */
	private static final String PERIOD_DATA_FLAG = "P";

	/**
	 * Indicator of whether this volume contains event or period data.
	 */
	private String m_timeSpanFlag = null;

	/**
	 * The time of start of data.
	 */
	private double m_beginTime;

	/**
	 * The time of the end of the data.
	 */
	private double m_endTime;

	/**
	 * Create a Time Span Identifier record 
	 * 
	 */
	public TimeSpanIdentifier70() {
		super(70);
	}

	/**
	 * Create a Time Span Identifier.
	 * 
	 * @param aBeginTime the time of start of data
	 *
	 * @param aEndTime the time of the end of the data
	 *
	 * @param aTimeSpanFlag whether this volume contains event or period data
	 *
	 */
	public TimeSpanIdentifier70(double aBeginTime, double aEndTime, String aTimeSpanFlag) {
		this();
		setBeginTime(aBeginTime);
		setEndTime(aEndTime);
		setTimeSpanFlag(aTimeSpanFlag);
	}

	/**
	 * Create a Time Span Identifier, assuming this is an event record.
	 * 
	 * @param aBeginTime the time of start of data
	 *
	 * @param aEndTime the time of the end of the data
	 *
	 */
	public TimeSpanIdentifier70(double aBeginTime, double aEndTime) {
		// With no flag given, the span is marked as event data.
		this(aBeginTime, aEndTime, EVENT_DATA_FLAG);
	}

	/**
	 * Create a Time Span Identifier, assuming this is an event record, with a given event.
	 * 
	 * @param event the event whose time range is used
	 *
	 */
	public TimeSpanIdentifier70(Event event) {
		// The event's min and max times become the begin and end of the span.
		this();
		setTimeSpanFlag(EVENT_DATA_FLAG);
		setBeginTime(event.getMinTime());
		setEndTime(event.getMaxTime());
	}

	/**
	 * Create a Time Span Identifier from this stream.
	 * 
	 * @param stream to read blockette from
	 * 
	 * @param length number of bytes in blockette
	 *
	 * @param version of volume that this blockette belongs to
	 *
	 */
	public TimeSpanIdentifier70(SeedInputStream stream, int length, double version) {
		super(70, length, version);
		// Read order is a one-character flag, then begin and end time, the same order
		// writeBlockette uses.
		setTimeSpanFlag(stream.readString(1));
		setBeginTime(stream.readTime());
		setEndTime(stream.readTime());
	}

	/**
	 * Clone the Time Span Blockette when needed.
	 * @param stream the stream to read
	 *
	 * @param length the length of the blockette
	 * 
	 * @param version the version to use for the new object
	 * 
	 * @return the new object
	 */
	public Blockette clone(SeedInputStream stream, int length, double version) {
		return new TimeSpanIdentifier70(stream, length, version);
	}

	/**
	 * Write out record portion.
	 * 
	 * @param stream to write to
	 */
	public void writeBlockette(SeedOutputStream stream) {
		// The flag is written as one character and must be non-null here.
		stream.writeString(getTimeSpanFlag(),1);
		stream.writeTime(getBeginTime());
		stream.writeTime(getEndTime());
	}

	/**
	 * @return true if the type of data is event
	 */
	public boolean isEventData() {
		// The comparison is against upper-case constants, which setTimeSpanFlag ensures for any
		// stored value. A flag that was never set stays null, and then both checks return false.
		return EVENT_DATA_FLAG.equals(getTimeSpanFlag());
	}

	/**
	 * @return true if the type of data is period
	 */
	public boolean isPeriodData() {
		return PERIOD_DATA_FLAG.equals(getTimeSpanFlag());
	}

	/**
	 * 
	 * @return m_timeSpanFlag
	 */
	public String getTimeSpanFlag() {
		return m_timeSpanFlag;
	}

	/**
	 * 
	 * @param timeSpanFlag the flag to set, stored in upper case
	 */
	public void setTimeSpanFlag(String timeSpanFlag) {
		// Upper-casing means "e" is stored as "E". A null flag throws here.
		m_timeSpanFlag = timeSpanFlag.toUpperCase();
	}

	/**
	 * @return m_beginTime
	 */
	public double getBeginTime() {
		return m_beginTime;
	}

	/**
	 * @param time the begin time to set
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
	 * @param time the end time to set
	 */
	public void setEndTime(double time) {
		m_endTime = time;
	}

	/**
	 * @return the duration of the time span
	 */
	public double getDuration() {
		// For begin 100.0 and end 160.5 this returns 60.5. The result is negative if end precedes
		// begin.
		return getEndTime() - getBeginTime();
	}

	/**
	 * Check if the given object is equivalent to this object.
	 * 
	 * @param anObject the object to compare with this object
	 * 
	 * @return true if the object is equivalent
	 */
	@Override
	public boolean equals(Object anObject) {
		if ( this == anObject ) return true;
		if ( !(anObject instanceof TimeSpanIdentifier70 ) ) return false;
		TimeSpanIdentifier70 aTimeSpan = (TimeSpanIdentifier70) anObject; 

		// Times are compared through EqualsHelper.equalTimes rather than ==. The flag comparison
		// tolerates null.
		return super.equals(aTimeSpan)
		&& EqualsHelper.equalTimes(aTimeSpan.getBeginTime(), getBeginTime())
		&& EqualsHelper.equalTimes(aTimeSpan.getEndTime(), getEndTime())
		&& EqualsHelper.equalsCheckingNull(aTimeSpan.getTimeSpanFlag(), getTimeSpanFlag())
		;
	}

}
