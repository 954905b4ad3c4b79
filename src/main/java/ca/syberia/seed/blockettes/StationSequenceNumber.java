/*
 * Pairs a station identifier code with a sequence number, taken either from a StationControl or
 * from the stream as a 5-character id and a 6-digit number. It is written back with the same
 * widths, and blockette 11 keeps a list of these.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedConstants;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.seed.StationControl;

public class StationSequenceNumber implements SeedConstants
{
	private String m_id;
	private int m_sequenceNumber;

	public StationSequenceNumber(StationControl aControl)
	{
		setId(aControl.getStationIdentifierCode());
		setSequenceNumber(aControl.getSequenceNumber());
	}

	public StationSequenceNumber(SeedInputStream in)
	{
		setId(in.readString(5));
		setSequenceNumber(in.readInteger(6));
	}

	public void write(SeedOutputStream out)
	{
		out.writeString(getId(), 5);
		out.writeInteger(getSequenceNumber(), 6);
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String anId)
	{
		// Trimming strips the padding of the 5-character field, so the stored id can be shorter
		// than five characters.
		m_id = anId.trim();
	}

	public int getSequenceNumber()
	{
		return m_sequenceNumber;
	}

	public void setSequenceNumber(int number)
	{
		m_sequenceNumber = number;
	}
}
