/*
 * Models blockette 50: a station's location, channel and comment counts, word-order flags, active
 * time span, update flag and network. It can be built empty, from a station and network, from a
 * ChannelInfo, or from the stream. writeBlockette writes the fields in the order the stream
 * constructor reads them. Callers grow the station as channels are added through
 * updateStationsTimesUsingChannel and incrementNumberChannels.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.util.channelpath.StationPath;

public class StationIdentifier50 extends Blockette
{
	private String m_stationCallLetters;
	private double m_latitude;
	private double m_longitude;
	private double m_elevation;
	private int m_numberChannels;
	private int m_numberComments;
	private String m_siteName;
	private int m_network;
	/**
	 * True only when the 4-character integer word-order field reads exactly "3210"; any other text
	 * reads as false.
	 */
	private boolean m_intBigEndian;
	/**
	 * True only when the 2-character short word-order field reads exactly "10".
	 */
	private boolean m_shortBigEndian;
	private double m_startTime;
	private double m_endTime;
	private String m_updateFlag;
	private String m_networkId;

	/**
	 * The update flag starts as "N"; every other field keeps its Java default until set.
	 */
	public StationIdentifier50()
	{
		super(50);
		setUpdateFlag("N");
	}

	/**
	 * Both word-order flags default to big-endian, so a station built this way writes 3210 and 10.
	 */
	public StationIdentifier50(String aStation, String aNetwork)
	{
		this();
		setStationCallLetters(aStation);
		setNetworkId(aNetwork);
		setIntBigEndian(true);
		setShortBigEndian(true);
	}

	public StationIdentifier50(ChannelInfo aChannelInfo)
	{
		this(aChannelInfo.getStationName(), aChannelInfo.getNetworkName());
		setLatitude(aChannelInfo.getLatitude());
		setLongitude(aChannelInfo.getLongitude());
		setElevation(aChannelInfo.getElevation());
		setStartTime(aChannelInfo.getTimeOn());
		setEndTime(aChannelInfo.getTimeOff());
	}

	/**
	 * Version matters only for the last field. The 2-character network id is read only when
	 * isAtLeastVersion23 is true, so for older versions it stays null.
	 */
	public StationIdentifier50(SeedInputStream in, int length, double version)
	{
		super(50, length, version);

		setStationCallLetters(in.readString(5));
		setLatitude(in.readDouble(10));
		setLongitude(in.readDouble(11));
		// The elevation goes through ComponentId's SEED conversion; writeBlockette uses the
		// matching writeElevationForSeed.
		setElevation(ComponentId.readElevationForSeed(in.readDouble(7)));

		setNumberChannels(in.readInteger(4));
		setNumberComments(in.readInteger(3));

		setSiteName(in.readString());

		setNetwork(in.readInteger(3));

		setIntBigEndian(in.readString(4).equals("3210"));
		setShortBigEndian(in.readString(2).equals("10"));

		setStartTime(in.readTime());
		setEndTime(in.readTime());

		setUpdateFlag(in.readString(1));

		if (isAtLeastVersion23())
			setNetworkId(in.readString(2));
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new StationIdentifier50(in, length, version);
	}

	public void writeBlockette(SeedOutputStream out)
	{
		out.writeString(getStationCallLetters(), 5);
		out.writeDouble(getLatitude(), 10, 6);
		out.writeDouble(getLongitude(), 11, 6);
		ComponentId.writeElevationForSeed(out, getElevation());

		out.writeInteger(getNumberChannels(), 4);
		out.writeInteger(getNumberComments(), 3);

		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getSiteName(), 60);

		out.writeInteger(getNetwork(), 3);

		// For the flag to survive a round trip, only the big-endian code has to read back as
		// "3210"; the reader treats every other value as false.
		if (isIntBigEndian())
			out.writeInteger(3210, 4);
		else
			out.writeInteger(83, 4); //S

		// Same scheme for the short order: 10 when big-endian, 1 otherwise.
		if (isShortBigEndian())
			out.writeInteger(10, 2);
		else
			out.writeInteger(1, 2);

		out.writeTime(getStartTime());
		// An end time of 0 means open-ended and is written through writeString(null), the same
		// convention updateStationsTimesUsingChannel relies on.
		if (getEndTime() == 0)
			out.writeString(null);
		else
			out.writeTime(getEndTime());

		out.writeString(getUpdateFlag(), 1);

		// The network id is written whatever the version, while the reader takes it only for
		// version 2.3 and later.
		out.writeString(getNetworkId(), 2);
	}

	/**
	 * Widens the station span to cover the channel, and replaces a 0 start time outright. An end
	 * time of 0 is open, so an open station or channel leaves the station open.
	 * For example, a station at 100–200 with a channel at 50–300 becomes 50–300.
	 */
	public void updateStationsTimesUsingChannel(ChannelIdentifier52 channel)
	{
		// A null channel leaves both times unchanged.
		if (channel == null)
		{
			return;
		}

		if (getStartTime() == 0)
			setStartTime(channel.getStartTime());
		else
		{
			// A channel start of 0 is not treated specially here, so Math.min lets it pull a set
			// station start, such as 100, down to 0.
			setStartTime(Math.min(getStartTime(), channel.getStartTime()));
		}

		if (getEndTime() == 0 || channel.getEndTime() == 0)
			setEndTime(0);
		else
		{
			setEndTime(Math.max(getEndTime(), channel.getEndTime()));
		}
	}

	public String getStationCallLetters()
	{
		return m_stationCallLetters;
	}

	public void setStationCallLetters(String theStationCallLetters)
	{
		// Trimming removes the padding of the fixed 5-character field, so "ABC  " is stored as
		// "ABC". A null argument throws NullPointerException.
		m_stationCallLetters = theStationCallLetters.trim();
	}

	public StationPath getStationPath()
	{
		// A new StationPath is built on each call. Its network id is null when the station was
		// read from a pre-2.3 stream.
		return new StationPath(getNetworkId(), getStationCallLetters());
	}

	public double getLatitude()
	{
		return m_latitude;
	}

	public void setLatitude(double theLatitude)
	{
		m_latitude = theLatitude;
	}

	public double getLongitude()
	{
		return m_longitude;
	}

	public void setLongitude(double theLongitude)
	{
		m_longitude = theLongitude;
	}

	public double getElevation()
	{
		return m_elevation;
	}

	public void setElevation(double theElevation)
	{
		m_elevation = theElevation;
	}

	public int getNumberChannels()
	{
		return m_numberChannels;
	}

	public void setNumberChannels(int number)
	{
		m_numberChannels = number;
	}

	/**
	 * Raises the value written in the 4-digit channel count field; no channel list here is tied to
	 * it.
	 */
	public void incrementNumberChannels()
	{
		m_numberChannels++;
	}

	public int getNumberComments()
	{
		return m_numberComments;
	}

	public void setNumberComments(int number)
	{
		m_numberComments = number;
	}

	public String getSiteName()
	{
		return m_siteName;
	}

	public void setSiteName(String theSiteName)
	{
		m_siteName = theSiteName;
	}

	public int getNetwork()
	{
		return m_network;
	}

	public void setNetwork(int anInt)
	{
		m_network = anInt;
	}

	public boolean isIntBigEndian()
	{
		return m_intBigEndian;
	}

	public void setIntBigEndian(boolean aBoolean)
	{
		m_intBigEndian = aBoolean;
	}

	public boolean isShortBigEndian()
	{
		return m_shortBigEndian;
	}

	public void setShortBigEndian(boolean aBoolean)
	{
		m_shortBigEndian = aBoolean;
	}

	public double getStartTime()
	{
		return m_startTime;
	}

	public void setStartTime(double theStartTime)
	{
		m_startTime = theStartTime;
	}

	public double getEndTime()
	{
		return m_endTime;
	}

	public void setEndTime(double theEndTime)
	{
		m_endTime = theEndTime;
	}

	public String getUpdateFlag()
	{
		return m_updateFlag;
	}

	public void setUpdateFlag(String theUpdateFlag)
	{
		m_updateFlag = theUpdateFlag;
	}

	public String getNetworkId()
	{
		return m_networkId;
	}

	public void setNetworkId(String aString)
	{
		m_networkId = aString;
	}

}
