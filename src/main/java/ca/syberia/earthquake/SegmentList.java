package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The segments of one trace, with the time span they cover and their smallest and largest
 * sample. The span and the extremes are recomputed on request (<code>recalcMinMaxTime</code>,
 * <code>recalcMinMaxSample</code>); both are 0 for an empty list.
 */
public class SegmentList {
    /**
     * A segment follows another without a gap when it starts one sample after the other ends,
     * within this fraction of a sample. SEED times carry 0.0001 s, so rounded record times still
     * fall well within it at the usual rates.
     */
    private static final double s_GAP_TOLERANCE_IN_SAMPLES = 0.2;
    /**
     * Rates are taken as the same when they differ by less than this fraction of the rate.
     */
    private static final double s_RATE_TOLERANCE = 1.0e-9;

    private final List<Segment> m_segments = new ArrayList<Segment>();
    private double m_minTime = 0.0;
    private double m_maxTime = 0.0;
    private double m_minSample = 0.0;
    private double m_maxSample = 0.0;

    public SegmentList() {
    }

    public int getSegmentCount() {
        return m_segments.size();
    }

    public Segment getSegment(int index) {
        return m_segments.get(index);
    }

    public void addSegment(Segment segment) {
        m_segments.add(segment);
    }

    /**
     * Puts the segments in time order and joins each run of segments that follow each other
     * without a gap (same rate, each starting one sample after the previous one ends) into one
     * segment holding all their samples in turn.
     */
    public void mergeSegments() {
        if (m_segments.size() < 2) {
            return;
        }
        // The sort is stable, so segments with the same start keep their order.
        m_segments.sort(Comparator.comparingDouble(Segment::getStartTime));

        List<Segment> merged = new ArrayList<Segment>();
        int runStart = 0;
        for (int i = 1; i <= m_segments.size(); i++) {
            if (i == m_segments.size() || !follows(m_segments.get(i - 1), m_segments.get(i))) {
                merged.add(join(m_segments.subList(runStart, i)));
                runStart = i;
            }
        }
        m_segments.clear();
        m_segments.addAll(merged);
    }

    /**
     * Whether <code>next</code> starts one sample after <code>previous</code> ends, at the same
     * rate.
     */
    private static boolean follows(Segment previous, Segment next) {
        double rate = previous.getSampleRate();
        if (rate <= 0.0 || Math.abs(next.getSampleRate() - rate) > s_RATE_TOLERANCE * rate) {
            return false;
        }
        double expectedStart = previous.getStartTime() + previous.getSampleCount() / rate;
        return Math.abs(next.getStartTime() - expectedStart) <= s_GAP_TOLERANCE_IN_SAMPLES / rate;
    }

    private static Segment join(List<Segment> run) {
        Segment first = run.get(0);
        if (run.size() == 1) {
            return first;
        }
        int count = 0;
        for (Segment segment : run) {
            count += segment.getSampleCount();
        }
        double[] samples = new double[count];
        int offset = 0;
        for (Segment segment : run) {
            if (segment.getSamples() == null) {
                // Samples not read: the joined segment keeps the times and the count only.
                return new Segment(null, first.getStartTime(), count, first.getSampleRate(), 0.0, 0.0);
            }
            System.arraycopy(segment.getSamples(), 0, samples, offset, segment.getSampleCount());
            offset += segment.getSampleCount();
        }
        Segment joined = new Segment(samples, first.getStartTime(), count, first.getSampleRate(), 0.0, 0.0);
        joined.recalcMinMaxSamples();
        return joined;
    }

    /**
     * The start of the earliest segment and the end of the latest one.
     */
    public void recalcMinMaxTime() {
        if (m_segments.isEmpty()) {
            m_minTime = 0.0;
            m_maxTime = 0.0;
            return;
        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Segment segment : m_segments) {
            min = Math.min(min, segment.getStartTime());
            max = Math.max(max, segment.getEndTime());
        }
        m_minTime = min;
        m_maxTime = max;
    }

    /**
     * The smallest and largest sample over the segments that hold samples, from each segment's
     * own extremes; both are 0 when no segment holds a sample.
     */
    public void recalcMinMaxSample() {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (Segment segment : m_segments) {
            if (segment.getSampleCount() > 0) {
                min = Math.min(min, segment.getMinSample());
                max = Math.max(max, segment.getMaxSample());
            }
        }
        if (min > max) {
            min = 0.0;
            max = 0.0;
        }
        m_minSample = min;
        m_maxSample = max;
    }

    public double getMinTime() {
        return m_minTime;
    }

    public double getMaxTime() {
        return m_maxTime;
    }

    public double getMinSample() {
        return m_minSample;
    }

    public double getMaxSample() {
        return m_maxSample;
    }
}
