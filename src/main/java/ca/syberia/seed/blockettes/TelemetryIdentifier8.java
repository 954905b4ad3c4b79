/*
 * Parses blockette 8 from the stream into a component id, a record length and four times. The
 * fields are read in this order: 4 skipped bytes, a 2-digit length exponent, the component id,
 * then the begin, end, station-effective and channel-effective times, and last the network for
 * version 2.3 and later. This class defines no writeBlockette of its own.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;

public class TelemetryIdentifier8 extends Blockette
{
	private ComponentId m_componentId;
	private int m_recordLength;
	private double m_beginTime;
	private double m_endTime;
	private double m_stationEffectiveTime;
	private double m_channelEffectiveTime;

	/**
	 * The no-argument constructor zeroes the length and times, leaves the component id null and
	 * passes no type to Blockette.
	 */
	public TelemetryIdentifier8()
	{
		m_recordLength = 0;
		m_beginTime = 0.0;
		m_endTime = 0.0;
		m_stationEffectiveTime = 0.0;
		m_channelEffectiveTime = 0.0;
	}

	public TelemetryIdentifier8(SeedInputStream in, int length, double version)
	{
		super(8, length, version);
		// The four bytes that follow the blockette header are skipped unread.
		in.skip(4L);
		// The field holds an exponent, so the stored length is 2 raised to it; for example 12
		// gives 4096.
		setRecordLength((int)Math.pow(2.0, in.readInteger(2)));
		setComponentId(new ComponentId(in, true, false));
		setBeginTime(in.readTime());
		setEndTime(in.readTime());
		setStationEffectiveTime(in.readTime());
		setChannelEffectiveTime(in.readTime());
		// The network code comes last and is set on the component id built from the earlier
		// fields, so the component id must exist before this step.
		if (isAtLeastVersion23())
			getComponentId().setNetwork(in.readString(2));
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new TelemetryIdentifier8(in, length, version);
	}

	public void setComponentId(ComponentId aComponentId)
	{
		m_componentId = aComponentId;
	}

	public ComponentId getComponentId()
	{
		return m_componentId;
	}

	public int getRecordLength()
	{
		return m_recordLength;
	}

	public void setRecordLength(int length)
	{
		m_recordLength = length;
	}

	public double getBeginTime()
	{
		return m_beginTime;
	}

	public void setBeginTime(double time)
	{
		m_beginTime = time;
	}

	public double getEndTime()
	{
		return m_endTime;
	}

	public void setEndTime(double time)
	{
		m_endTime = time;
	}

	public double getStationEffectiveTime()
	{
		return m_stationEffectiveTime;
	}

	public void setStationEffectiveTime(double time)
	{
		m_stationEffectiveTime = time;
	}

	public double getChannelEffectiveTime()
	{
		return m_channelEffectiveTime;
	}

	public void setChannelEffectiveTime(double time)
	{
		m_channelEffectiveTime = time;
	}

}
