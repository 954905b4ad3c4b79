package ca.syberia.miniSeed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.util.channelpath.ChannelPath;
import ca.syberia.util.channelpath.StationPath;

import java.util.Objects;

/**
 * Identifies a component (station, location, channel, subchannel, network) with its place and
 * times, as the blockettes 8, 35, 52, 72, 73 and 74 hold them. Each blockette holds some of these
 * fields, in the SEED order: [station,] location, channel[, subchannel]; the blockette 52 adds the
 * place and the times further on, and from version 2.3 the others end with the network.
 *
 * <p>A code that is not known (the station of a 52, the network before version 2.3) is null. Codes
 * are compared with null and blank taken as the same.
 */
public class ComponentId {
    private String m_station;
    private String m_location;
    private String m_channel;
    private int m_subchannel;
    private String m_network;
    private double m_timeOn;
    private double m_timeOff;
    private double m_latitude;
    private double m_longitude;
    private double m_elevation;
    private double m_depth;
    private double m_azimuth;
    private double m_dip;

    public ComponentId() {
    }

    /**
     * Reads [station,] location, channel[, subchannel].
     *
     * @param withStation true when the blockette holds the station (all but 52)
     * @param withSubchannel true when the blockette holds the subchannel (35 and 52)
     */
    public ComponentId(SeedInputStream stream, boolean withStation, boolean withSubchannel) {
        if (withStation) {
            m_station = stream.readString(5);
        }
        m_location = stream.readString(2);
        m_channel = stream.readString(3);
        if (withSubchannel) {
            m_subchannel = stream.readInteger(4);
        }
    }

    /**
     * @param depth the local depth of the instrument, in metres below the elevation
     */
    public ComponentId(String station, String location, String channel, int subchannel, String network,
            double timeOn, double timeOff, double latitude, double longitude, double elevation,
            double azimuth, double dip, double depth) {
        m_station = station;
        m_location = location;
        m_channel = channel;
        m_subchannel = subchannel;
        m_network = network;
        m_timeOn = timeOn;
        m_timeOff = timeOff;
        m_latitude = latitude;
        m_longitude = longitude;
        m_elevation = elevation;
        m_azimuth = azimuth;
        m_dip = dip;
        m_depth = depth;
    }

    /**
     * The elevation that a 7-wide SEED elevation field holds: metres, as ComponentId and
     * StationIdentifier50 keep them, so the value read is the elevation.
     */
    public static double readElevationForSeed(double elevation) {
        return elevation;
    }

    /**
     * Writes the elevation in the 7-wide SEED elevation field, "-####.#".
     */
    public static void writeElevationForSeed(SeedOutputStream stream, double elevation) {
        stream.writeDouble(elevation, 7, 1);
    }

    /**
     * Reads the place fields of a blockette 52: latitude, longitude, elevation and, with the
     * orientation, local depth, azimuth and dip.
     */
    public void readLocation(SeedInputStream stream, boolean withOrientation) {
        m_latitude = stream.readDouble(10);
        m_longitude = stream.readDouble(11);
        m_elevation = readElevationForSeed(stream.readDouble(7));
        if (withOrientation) {
            m_depth = stream.readDouble(5);
            m_azimuth = stream.readDouble(5);
            m_dip = stream.readDouble(5);
        }
    }

    /**
     * Reads the start and end times of a blockette 52. An empty end time (an open channel) is 0.
     */
    public void readTimes(SeedInputStream stream) {
        m_timeOn = stream.readTime();
        m_timeOff = stream.readTime();
    }

    /**
     * The mirror of the stream constructor.
     */
    public void write(SeedOutputStream stream, boolean withStation, boolean withSubchannel) {
        if (withStation) {
            stream.writeString(m_station, 5);
        }
        stream.writeString(m_location, 2);
        stream.writeString(m_channel, 3);
        if (withSubchannel) {
            stream.writeInteger(m_subchannel, 4);
        }
    }

    /**
     * The mirror of readLocation.
     */
    public void writeLocation(SeedOutputStream stream, boolean withOrientation) {
        stream.writeDouble(m_latitude, 10, 6);
        stream.writeDouble(m_longitude, 11, 6);
        writeElevationForSeed(stream, m_elevation);
        if (withOrientation) {
            stream.writeDouble(m_depth, 5, 1);
            stream.writeDouble(m_azimuth, 5, 1);
            stream.writeDouble(m_dip, 5, 1);
        }
    }

    /**
     * The mirror of readTimes.
     *
     * @param openEndEmpty true to write an end time of 0 as an empty field, which SEED reads as a
     *                     channel still open
     */
    public void writeTimes(SeedOutputStream stream, boolean openEndEmpty) {
        stream.writeTime(m_timeOn);
        if (openEndEmpty && m_timeOff == 0) {
            stream.writeString(null);
        }
        else {
            stream.writeTime(m_timeOff);
        }
    }

    public void writeNetwork(SeedOutputStream stream) {
        stream.writeString(m_network, 2);
    }

    public boolean sameChannelAndLocation(ComponentId other) {
        return sameCode(m_channel, other.m_channel) && sameCode(m_location, other.m_location);
    }

    /**
     * Compared as StationPath.isSameStation compares, so a network that is not known is handled
     * the same way here as where SeedManager looks up station controls.
     */
    public boolean sameStationAndNetwork(StationPath stationPath) {
        return getStationPath().isSameStation(stationPath.getNetwork(), stationPath.getStation());
    }

    public ChannelPath getChannelPath() {
        return new ChannelPath(getStationPath());
    }

    private StationPath getStationPath() {
        return new StationPath(m_network, m_station);
    }

    private static boolean sameCode(String code, String otherCode) {
        return code(code).equals(code(otherCode));
    }

    private static String code(String code) {
        return code == null ? "" : code.trim();
    }

    public String getStation() {
        return m_station;
    }

    public void setStation(String station) {
        m_station = station;
    }

    public String getNetwork() {
        return m_network;
    }

    public void setNetwork(String network) {
        m_network = network;
    }

    public String getChannel() {
        return m_channel;
    }

    public String getLocation() {
        return m_location;
    }

    public double getTimeOn() {
        return m_timeOn;
    }

    public double getTimeOff() {
        return m_timeOff;
    }

    public void setTimeOff(double timeOff) {
        m_timeOff = timeOff;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public double getElevation() {
        return m_elevation;
    }

    public double getDepth() {
        return m_depth;
    }

    public double getAzimuth() {
        return m_azimuth;
    }

    public double getDip() {
        return m_dip;
    }

    /**
     * Equal ids name the same component: same station, location, channel, subchannel and network.
     * Place and times are not compared.
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof ComponentId)) {
            return false;
        }
        ComponentId other = (ComponentId) anObject;
        return sameCode(m_station, other.m_station) && sameChannelAndLocation(other)
                && m_subchannel == other.m_subchannel && sameCode(m_network, other.m_network);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code(m_station), code(m_location), code(m_channel), m_subchannel, code(m_network));
    }

    /**
     * NETWORK.STATION.LOCATION.CHANNEL, as in the messages that name a component.
     */
    @Override
    public String toString() {
        return code(m_network) + "." + code(m_station) + "." + code(m_location) + "." + code(m_channel);
    }
}
