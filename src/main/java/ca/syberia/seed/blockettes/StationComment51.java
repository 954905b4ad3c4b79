/*
 * Reads and writes blockette 51 field by field in the same order: begin time, end time, a 4-digit
 * comment key and a 6-digit comment level. clone lets a prototype build a populated instance from
 * a stream.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

/**
 * Blockette 51: a begin and end time, a comment key and a comment level, written as they are read.
 */
public class StationComment51 extends Blockette
{
	private double m_beginTime;
	private double m_endTime;
	private int m_commentKey;
	private int m_commentLevel;

	/**
	 * Passes no blockette type to Blockette and leaves every field at zero.
	 */
	public StationComment51()
	{
	}

	public StationComment51(SeedInputStream in, int length, double version)
	{
		super(51, length, version);
		setBeginTime(in.readTime());
		setEndTime(in.readTime());
		setCommentKey(in.readInteger(4));
		setCommentLevel(in.readInteger(6));
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new StationComment51(in, length, version);
	}

	public void writeBlockette(SeedOutputStream out)
	{
		out.writeTime(getBeginTime());
		// An end time of 0 is treated as absent and written through writeString(null) instead of
		// as a time, so what reaches the output depends on how SeedOutputStream writes a null
		// string.
		if (getEndTime() == 0)
			out.writeString(null);
		else
			out.writeTime(getEndTime());
		out.writeInteger(getCommentKey(), 4);
		out.writeInteger(getCommentLevel(), 6);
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

	public int getCommentKey()
	{
		return m_commentKey;
	}

	public void setCommentKey(int commentKey)
	{
		m_commentKey = commentKey;
	}

	public int getCommentLevel()
	{
		return m_commentLevel;
	}

	public void setCommentLevel(int commentLevel)
	{
		m_commentLevel = commentLevel;
	}

}
