/*
 * Identifies a SEED event by a TimeSpanControl and stores it in Properties as a trace count, begin
 * time and end time. The static load rebuilds an id from those three values, and save writes them
 * back. Display text, duration and event time all come from the held control. Two ids are equal
 * when their controls share the same basic info.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.EventId;

import java.util.Properties;

public class SeedEventId extends EventId
{
	private static final String END_TIME = "EndTime";
	private static final String BEGIN_TIME = "BeginTime";
	private static final String NUM_OF_TRACES = "NumOfTraces";

	private TimeSpanControl m_timeSpanControl;

	public SeedEventId(TimeSpanControl aControl)
    {
		super();
        setTimeSpanControl(aControl);
        clearChanged();
	}

	@Override
    public String toString()
    {
		return getTimeSpanControl().toString();
	}

	public static String getEventDisplayName(double aStartTime, double aDuration, boolean locationExists, double aMagnitude)
    {
		return TimeSpanControl.getDisplayString(aStartTime, aDuration, locationExists, aMagnitude);
	}

	/**
	 * Returns null instead of throwing when a value cannot be parsed; a missing trace count also
	 * gives null, since Integer.parseInt throws NumberFormatException on null.
	 */
	public static SeedEventId load(Properties aProperties)
    {
		double beginTime;
		double endTime;
		int numOfTraces;

		String numOfTracesString = aProperties.getProperty(NUM_OF_TRACES);
		String beginTimeString = aProperties.getProperty(BEGIN_TIME);
		String endTimeString = aProperties.getProperty(END_TIME);

		try {
			numOfTraces = Integer.parseInt(numOfTracesString);
			beginTime = ca.syberia.util.Number.stringToDouble(beginTimeString);
			endTime = ca.syberia.util.Number.stringToDouble(endTimeString);
		} catch (NumberFormatException e) { return null; }

		TimeSpanControl timeSpanControl = new TimeSpanControl(beginTime, endTime, numOfTraces);
		return new SeedEventId(timeSpanControl);
	}

	public void save(Properties aProperties)
    {
		// The count written is the number of time series the control holds when save runs, so it
		// can differ from the count that was loaded.
		aProperties.setProperty(NUM_OF_TRACES, String.valueOf(getTimeSpanControl().getTimeSeries().size()));
	    aProperties.setProperty(BEGIN_TIME, String.valueOf(getTimeSpanControl().getBeginTime()));
	    aProperties.setProperty(END_TIME, String.valueOf(getTimeSpanControl().getEndTime()));
	}


    public TimeSpanControl getTimeSpanControl()
    {
        return m_timeSpanControl;
    }

    public void setTimeSpanControl(TimeSpanControl aControl)
    {
        m_timeSpanControl = aControl;
    }

	/**
	 * Compares this aSeedEventId to specified object. The result is true if and
	 * only if the argument is a SeedEventId object whose TimeSpanControl has
	 * the same basic info as this one's.
	 * <p/>
	 * Only the TimeSpanControl object is used to test against this object.
	 */
	@Override
    public boolean equals(final Object anObject)
    {
		// A null argument fails the instanceof test and gives false; any other SeedEventId is
		// compared only through sameBasicInfo on the two controls.
		if (!(anObject instanceof SeedEventId)) return false;
		SeedEventId aSeedEventId = (SeedEventId) anObject;
		if (aSeedEventId.getTimeSpanControl().sameBasicInfo(getTimeSpanControl()))
        {
			return true;
        }
		return false;
	}

	public boolean isSeedEventId() { return true; }

    public double getDuration()
	{
		return this.getTimeSpanControl().getDuration();
	}


    public double getEventTime()
	{
		return this.getTimeSpanControl().getEventTime();
	}
}
