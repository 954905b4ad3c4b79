package ca.syberia.earthquake;

import ca.syberia.math.filter.FilterGroup;

/**
 * The response (a group of filter stages) of a channel over the time it applies.
 */
public class ChannelResponse extends ChannelResponseInfo {
    private final FilterGroup m_filterGroup;

    public ChannelResponse(FilterGroup filterGroup, double startTime, double endTime, ChannelInfo channel) {
        super(startTime, endTime, channel);
        m_filterGroup = filterGroup;
    }

    public FilterGroup getFilterGroup() {
        return m_filterGroup;
    }
}
