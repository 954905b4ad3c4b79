package ca.syberia.miniSeed.compression;

import ca.syberia.util.EndianReader;
import ca.syberia.util.Log;

import java.util.Arrays;

/**
 * Decodes the samples of one data record from a reader that stands at the start of its data.
 * Decoders of differences hand each difference to addToSamples, which integrates them from the
 * initial sample (the forward integration constant that getInitialSample gives).
 */
public abstract class Decode {
    private final EndianReader m_reader;
    private final int m_expectedNumberOfSamples;
    private final int m_recordLength;
    private double[] m_samples;
    private int m_numberOfProcessedSamples;

    /**
     * @param reader          the record's bytes, at the offset where its data begin
     * @param numberOfSamples the number of samples that the record's header gives
     * @param recordLength    the length of the record in bytes
     */
    protected Decode(EndianReader reader, int numberOfSamples, int recordLength) {
        m_reader = reader;
        m_expectedNumberOfSamples = numberOfSamples;
        m_recordLength = recordLength;
    }

    public abstract double[] decode();

    public abstract int[] decodeToInt();

    /**
     * The value of the first sample of the record (the forward integration constant).
     */
    public abstract int getInitialSample();

    /**
     * What the decoding gave: the samples here, other things for formats that hold no samples.
     */
    public Object getResults() {
        return getSamples();
    }

    public double[] getSamples() {
        return m_samples;
    }

    public int getNumberOfProcessedSamples() {
        return m_numberOfProcessedSamples;
    }

    protected void setSamples(double[] samples) {
        m_samples = samples;
    }

    protected void setNumberOfProcessedSamples(int number) {
        m_numberOfProcessedSamples = number;
    }

    /**
     * Fits the samples to the number that the decoding reached, never above the expected number:
     * values past it are padding of the last frame. When warnIfShort is set, a record that gave
     * fewer samples than its header says is logged.
     *
     * @param formatName  the name of the data format, for the message
     * @param warnIfShort whether a shortfall is logged
     */
    protected void correctNumberOfSamples(String formatName, boolean warnIfShort) {
        if (m_numberOfProcessedSamples > m_expectedNumberOfSamples) {
            m_numberOfProcessedSamples = m_expectedNumberOfSamples;
        }
        else if (m_numberOfProcessedSamples < m_expectedNumberOfSamples && warnIfShort) {
            Log.warning(this, 2, formatName + " data gave " + m_numberOfProcessedSamples
                    + " samples where the record header expects " + m_expectedNumberOfSamples);
        }
        if (m_samples.length != m_numberOfProcessedSamples) {
            m_samples = Arrays.copyOf(m_samples, m_numberOfProcessedSamples);
        }
    }

    protected int getRecordLength() {
        return m_recordLength;
    }

    /**
     * Adds the next difference. The first one is replaced by the initial sample (it is the step
     * from the last sample of the record before); each later one is added to the sample before it.
     * Values past the end of the samples array are counted but not kept.
     */
    protected void addToSamples(int difference) {
        int index = m_numberOfProcessedSamples;
        if (index < m_samples.length) {
            if (isFirstSample()) {
                m_samples[index] = getInitialSample();
            }
            else {
                // The sum wraps as 32-bit integers do, as the differences were taken.
                m_samples[index] = (int) m_samples[index - 1] + difference;
            }
        }
        m_numberOfProcessedSamples++;
    }

    protected int getExpectedNumberOfSamples() {
        return m_expectedNumberOfSamples;
    }

    protected EndianReader getReader() {
        return m_reader;
    }

    protected boolean isFirstSample() {
        return m_numberOfProcessedSamples == 0;
    }
}
