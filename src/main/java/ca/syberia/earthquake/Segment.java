package ca.syberia.earthquake;

/**
 * A run of evenly spaced samples of one channel: the samples, the time of the first one, how many
 * there are, the sample rate (samples per second) and the smallest and largest sample.
 */
public class Segment {
    private final double[] m_samples;
    private final double m_startTime;
    private final int m_sampleCount;
    private final double m_sampleRate;
    private double m_minSample;
    private double m_maxSample;

    public Segment(double[] samples, double startTime, int sampleCount, double sampleRate,
                   double minSample, double maxSample) {
        m_samples = samples;
        m_startTime = startTime;
        m_sampleCount = sampleCount;
        m_sampleRate = sampleRate;
        m_minSample = minSample;
        m_maxSample = maxSample;
    }

    /**
     * Sets the minimum and maximum from the first <code>getSampleCount()</code> samples; both are
     * 0 when there is none, or when the samples were not read (a volume read with
     * <code>setDoReadData(false)</code> gives segments with a count and no samples).
     */
    public void recalcMinMaxSamples() {
        if (m_sampleCount <= 0 || m_samples == null) {
            m_minSample = 0.0;
            m_maxSample = 0.0;
            return;
        }
        double min = m_samples[0];
        double max = m_samples[0];
        for (int i = 1; i < m_sampleCount; i++) {
            double sample = m_samples[i];
            if (sample < min) {
                min = sample;
            }
            if (sample > max) {
                max = sample;
            }
        }
        m_minSample = min;
        m_maxSample = max;
    }

    public double[] getSamples() {
        return m_samples;
    }

    public int getSampleCount() {
        return m_sampleCount;
    }

    public double getSampleRate() {
        return m_sampleRate;
    }

    public double getStartTime() {
        return m_startTime;
    }

    /**
     * The time of the last sample: start + (count - 1) / rate. A segment of at most one sample
     * ends where it starts.
     */
    public double getEndTime() {
        if (m_sampleCount <= 1) {
            return m_startTime;
        }
        return m_startTime + (m_sampleCount - 1) / m_sampleRate;
    }

    public double getMinSample() {
        return m_minSample;
    }

    public double getMaxSample() {
        return m_maxSample;
    }
}
