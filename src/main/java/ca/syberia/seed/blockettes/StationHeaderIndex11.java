/*
 * Keeps blockette 11, a list of station ids with their sequence numbers. The stream constructor
 * reads a 3-digit count and then that many entries. writeBlockette writes the list size rather
 * than the stored count, so entries added or cleared after reading change what is written.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.List;

public class StationHeaderIndex11 extends Blockette
{
	/**
	 * The count as read from the stream. addStation and clearStations do not change it, and
	 * writing does not use it.
	 */
	private int m_numberStations;
	private final List<StationSequenceNumber> m_stations = new ArrayList<StationSequenceNumber>();

	public StationHeaderIndex11()
	{
		super(11);
		m_numberStations = 0;
	}

	public StationHeaderIndex11(SeedInputStream in, int length, double version)
	{
		super(11, length, version);

		setNumberStations(in.readInteger(3));
		// The loop bound is the count just read, so exactly that many entries are taken from the
		// stream.
		for (int i = 0; i < getNumberStations(); i++)
		{
			addStation(new StationSequenceNumber(in));
		}

	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new StationHeaderIndex11(in, length, version);
	}

	public void writeBlockette(SeedOutputStream out)
	{
		out.writeInteger(getStations().size(), 3);
		for (StationSequenceNumber station : getStations())
			station.write(out);
	}

	public List<StationSequenceNumber> getStations()
	{
		return m_stations;
	}

	public void addStation(StationSequenceNumber aStation)
	{
		getStations().add(aStation);
	}

	public int getNumberStations()
	{
		return m_numberStations;
	}

	public void setNumberStations(int number)
	{
		m_numberStations = number;
	}

	public void clearStations()
	{
		getStations().clear();
	}

	protected boolean needsUpdate()
	{
		return true;
	}
}
