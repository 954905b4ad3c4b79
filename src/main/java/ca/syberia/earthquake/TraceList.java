package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.List;

/**
 * The traces of an event, with the time span they cover: from the earliest trace start to the
 * latest trace end (0 and 0 while the list is empty).
 */
public class TraceList {
    private final List<Trace> m_traces = new ArrayList<Trace>();
    private double m_minTime = 0.0;
    private double m_maxTime = 0.0;

    public TraceList() {
    }

    public int getTraceCount() {
        return m_traces.size();
    }

    public Trace getTrace(int index) {
        return m_traces.get(index);
    }

    /**
     * The first trace on the same channel (see <code>ChannelInfo.equals</code>), or null.
     */
    public Trace getTrace(ChannelInfo channelInfo) {
        for (Trace trace : m_traces) {
            if (trace.getChannelInfo().equals(channelInfo)) {
                return trace;
            }
        }
        return null;
    }

    /**
     * Adds the trace and widens the time span to take in its times.
     */
    public void addTrace(Trace trace) {
        m_traces.add(trace);
        if (m_traces.size() == 1) {
            m_minTime = trace.getTimeStart();
            m_maxTime = trace.getTimeEnd();
        }
        else {
            m_minTime = Math.min(m_minTime, trace.getTimeStart());
            m_maxTime = Math.max(m_maxTime, trace.getTimeEnd());
        }
    }

    public void addTraces(TraceList traces) {
        for (Trace trace : traces.m_traces) {
            addTrace(trace);
        }
    }

    /**
     * Recomputes the time span from the current times of the traces.
     */
    public void recalcMinMaxTime() {
        m_minTime = 0.0;
        m_maxTime = 0.0;
        for (int i = 0; i < m_traces.size(); i++) {
            Trace trace = m_traces.get(i);
            if (i == 0) {
                m_minTime = trace.getTimeStart();
                m_maxTime = trace.getTimeEnd();
            }
            else {
                m_minTime = Math.min(m_minTime, trace.getTimeStart());
                m_maxTime = Math.max(m_maxTime, trace.getTimeEnd());
            }
        }
    }

    public double getMinTime() {
        return m_minTime;
    }

    public double getMaxTime() {
        return m_maxTime;
    }
}
