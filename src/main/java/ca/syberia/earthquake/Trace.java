package ca.syberia.earthquake;

/**
 * The recorded data of one channel: its segments, the channel, its response (may be null), and
 * the time span and sample extremes of the segments.
 */
public class Trace {
    private final SegmentList m_segmentList;
    private final ChannelInfo m_channelInfo;
    private final ChannelResponse m_channelResponse;
    private double m_timeStart;
    private double m_timeEnd;
    private double m_minSample;
    private double m_maxSample;

    /**
     * The times and sample extremes start as those of the segments given.
     */
    public Trace(SegmentList segmentList, ChannelInfo channelInfo, ChannelResponse channelResponse) {
        m_segmentList = segmentList;
        m_channelInfo = channelInfo;
        m_channelResponse = channelResponse;
        segmentList.recalcMinMaxTime();
        segmentList.recalcMinMaxSample();
        m_timeStart = segmentList.getMinTime();
        m_timeEnd = segmentList.getMaxTime();
        m_minSample = segmentList.getMinSample();
        m_maxSample = segmentList.getMaxSample();
    }

    public ChannelInfo getChannelInfo() {
        return m_channelInfo;
    }

    public ChannelResponse getChannelResponse() {
        return m_channelResponse;
    }

    public SegmentList getSegmentList() {
        return m_segmentList;
    }

    public double getTimeStart() {
        return m_timeStart;
    }

    public void setTimeStart(double timeStart) {
        m_timeStart = timeStart;
    }

    public double getTimeEnd() {
        return m_timeEnd;
    }

    public void setTimeEnd(double timeEnd) {
        m_timeEnd = timeEnd;
    }

    public void setMinSample(double minSample) {
        m_minSample = minSample;
    }

    public void setMaxSample(double maxSample) {
        m_maxSample = maxSample;
    }
}
