package ca.syberia.util.channelpath;

/**
 * Names a station by its network and station codes.
 */
public class StationPath {

    private final String m_network;
    private final String m_station;

    /**
     * @param network the network code, null or blank when unknown (SEED before version 2.3)
     * @param station the station code
     */
    public StationPath(String network, String station) {
        m_network = network;
        m_station = station;
    }

    public String getNetwork() {
        return m_network;
    }

    public String getStation() {
        return m_station;
    }

    /**
     * True when the station codes match and the network codes match. Codes are compared without
     * their padding blanks. An unknown (null or blank) network on either side matches any network,
     * since volumes older than SEED 2.3 carry no network in their station headers.
     */
    public boolean isSameStation(String network, String station) {
        String thisNetwork = trim(m_network);
        String thatNetwork = trim(network);
        boolean sameNetwork = thisNetwork.isEmpty() || thatNetwork.isEmpty() || thisNetwork.equals(thatNetwork);
        return sameNetwork && trim(m_station).equals(trim(station));
    }

    private static String trim(String code) {
        return code == null ? "" : code.trim();
    }
}
