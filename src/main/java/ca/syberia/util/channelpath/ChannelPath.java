package ca.syberia.util.channelpath;

/**
 * Names a channel; the station it belongs to is its station path.
 */
public class ChannelPath {

    private final StationPath m_stationPath;

    public ChannelPath(StationPath stationPath) {
        m_stationPath = stationPath;
    }

    public StationPath getStationPath() {
        return m_stationPath;
    }
}
