package ca.syberia.earthquake;

/**
 * A phase picked on a channel at a time, whether the pick was made automatically, and its weight
 * (0 is full weight).
 */
public class Pick {
    private final double m_pickTime;
    private final String m_phaseType;
    private final ChannelInfo m_channelInfo;
    private final boolean m_automatic;
    private final int m_weight;

    public Pick(double pickTime, String phaseType, ChannelInfo channelInfo, boolean automatic, int weight) {
        m_pickTime = pickTime;
        m_phaseType = phaseType;
        m_channelInfo = channelInfo;
        m_automatic = automatic;
        m_weight = weight;
    }

    public ChannelInfo getChannelInfo() {
        return m_channelInfo;
    }

    public double getPickTime() {
        return m_pickTime;
    }

    public String getPhaseType() {
        return m_phaseType;
    }
}
