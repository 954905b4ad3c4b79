package ca.syberia.earthquake;

import ca.syberia.math.filter.FilterGroup;

/**
 * The response (a group of filter stages) of a channel over the time it applies.
 */
public class ChannelResponse {
    private final FilterGroup m_filterGroup;
    private final double m_startTime;
    private final double m_endTime;
    private final ChannelInfo m_channel;

    public ChannelResponse(FilterGroup filterGroup, double startTime, double endTime, ChannelInfo channel) {
        m_filterGroup = filterGroup;
        m_startTime = startTime;
        m_endTime = endTime;
        m_channel = channel;
    }

    public FilterGroup getFilterGroup() {
        return m_filterGroup;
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
