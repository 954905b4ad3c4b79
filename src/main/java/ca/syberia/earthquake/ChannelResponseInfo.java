package ca.syberia.earthquake;

/**
 * One epoch of a channel: the time span over which one response of the channel applies, without
 * the response itself.
 */
public class ChannelResponseInfo {
    private final double m_startTime;
    private final double m_endTime;
    private final ChannelInfo m_channel;

    public ChannelResponseInfo(double startTime, double endTime, ChannelInfo channel) {
        m_startTime = startTime;
        m_endTime = endTime;
        m_channel = channel;
    }

    public double getStartTime() {
        return m_startTime;
    }

    public double getEndTime() {
        return m_endTime;
    }

    public ChannelInfo getChannel() {
        return m_channel;
    }
}
