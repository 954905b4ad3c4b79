package ca.syberia.earthquake;

import java.util.Objects;

/**
 * A channel of a station: its codes, the times it is on and off, and where it sits and points.
 * Two channels are equal when station, channel, network and location match, whatever their times
 * and positions.
 */
public class ChannelInfo {
    private long m_id;
    private String m_stationName;
    private String m_channelName;
    private String m_networkName;
    private String m_location;
    private double m_timeOn;
    private double m_timeOff;
    private double m_latitude;
    private double m_longitude;
    private double m_elevation;
    private double m_azimuth;
    private double m_dip;

    public ChannelInfo(long id, String station, String channel, String network, String location,
                       double timeOn, double timeOff, double latitude, double longitude,
                       double elevation, double azimuth, double dip) {
        m_id = id;
        m_stationName = station;
        m_channelName = channel;
        m_networkName = network;
        m_location = location;
        m_timeOn = timeOn;
        m_timeOff = timeOff;
        m_latitude = latitude;
        m_longitude = longitude;
        m_elevation = elevation;
        m_azimuth = azimuth;
        m_dip = dip;
    }

    /**
     * Copies the data of <code>other</code>, its times, place and orientation, into this channel,
     * which keeps its own id, station, channel, network and location.
     */
    public void setChannelInfoData(ChannelInfo other) {
        m_timeOn = other.m_timeOn;
        m_timeOff = other.m_timeOff;
        m_latitude = other.m_latitude;
        m_longitude = other.m_longitude;
        m_elevation = other.m_elevation;
        m_azimuth = other.m_azimuth;
        m_dip = other.m_dip;
    }

    public String getStationName() {
        return m_stationName;
    }

    public String getChannelName() {
        return m_channelName;
    }

    public String getNetworkName() {
        return m_networkName;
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

    public double getLatitude() {
        return m_latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public double getElevation() {
        return m_elevation;
    }

    public double getAzimuth() {
        return m_azimuth;
    }

    public double getDip() {
        return m_dip;
    }

    /**
     * Same test as <code>equals</code>, except that a null or blank network on either side matches
     * any network: SEED before version 2.3 has no network in some blockettes.
     */
    public boolean equalsWithNetworkInQuestion(ChannelInfo other) {
        if (other == null) {
            return false;
        }
        String network = normalize(m_networkName);
        String otherNetwork = normalize(other.m_networkName);
        return sameStationChannelAndLocation(other)
                && (network.isEmpty() || otherNetwork.isEmpty() || network.equals(otherNetwork));
    }

    /**
     * Codes are compared trimmed, a null code being the same as a blank one (SEED pads its
     * fields with spaces).
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (!(anObject instanceof ChannelInfo)) {
            return false;
        }
        ChannelInfo other = (ChannelInfo) anObject;
        return sameStationChannelAndLocation(other)
                && normalize(m_networkName).equals(normalize(other.m_networkName));
    }

    @Override
    public int hashCode() {
        return Objects.hash(normalize(m_stationName), normalize(m_channelName),
                normalize(m_networkName), normalize(m_location));
    }

    @Override
    public String toString() {
        return m_networkName + "." + m_stationName + "." + m_location + "." + m_channelName;
    }

    private boolean sameStationChannelAndLocation(ChannelInfo other) {
        return normalize(m_stationName).equals(normalize(other.m_stationName))
                && normalize(m_channelName).equals(normalize(other.m_channelName))
                && normalize(m_location).equals(normalize(other.m_location));
    }

    private static String normalize(String code) {
        return code == null ? "" : code.trim();
    }
}
