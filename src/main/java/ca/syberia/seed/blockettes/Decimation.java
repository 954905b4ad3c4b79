package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * Decimation stage shared by blockettes [57] and [47]. Subclasses supply the blockette type and
 * whether it is a dictionary entry.
 */
public abstract class Decimation extends ResponseBlockette {
    private double m_inputSampleRate;
    private int m_decimationFactor;
    private int m_decimationOffset;
    private double m_estimatedDelay;
    private double m_correctionApplied;

    public Decimation(int type) {
        super(type);
    }

    public Decimation(int type, int length, double version, SeedInputStream stream) {
        super(type, length, version, stream);
    }

    public Decimation(int type, GenericFilter aFilter) {
        this(type);
        setInputSampleRate(aFilter.getInputSampleRate());
        setStageSequenceNumber(aFilter.getStage());
        setDecimationFactor(aFilter.getDecimation());
        // The offset is kept below the factor. For example, first X offset 7 with decimation 3
        // stores offset 1.
        setDecimationOffset(aFilter.getFirstXOffset() % aFilter.getDecimation());
        // The whole multiples of the factor left out of the offset, in seconds at the input rate.
        // For example, (7 - 1) / 100 Hz gives 0.06 s. No whole multiples give 0 s, also for an
        // analog stage, which has no input sample rate (0 / 0 would write a NaN delay).
        int offsetSamples = aFilter.getFirstXOffset() - getDecimationOffset();
        double offsetDelay = (offsetSamples == 0) ? 0.0 : offsetSamples / aFilter.getInputSampleRate();
        double correctionApplied = aFilter.getCorrectionApplied();
        // The stored delay excludes both the correction and the offset delay.
        double estimatedDelay = aFilter.getDelay() - correctionApplied - offsetDelay;
        // When the filter delay equals the offset delay, the result is exactly minus the
        // correction. It is stored as 0 so it reads back as "no delay" in myUpdateFilter.
        setEstimatedDelay((estimatedDelay == -1.0 * correctionApplied ? 0.0 : estimatedDelay));
        setCorrectionApplied(correctionApplied);
        setName(aFilter.getLabel());

    }

    // 1. Sample rate of filter input in samples per second, F 10 f
    // 2. Decimation factor (integer), M 5 i
    // 3. Decimation offset (integer), 5 i
    // 4. Estimated delay in seconds (11-character exponential format), no delay is 0 d
    // 5. Correction applied in seconds(11-character exponential format), possible nonzero only for zero delay systems 11 d
    protected void readStreamSpecificInfo(SeedInputStream stream) {
        // Field widths 10, 5, 5, 11 and 11 must match the order and widths written in
        // writeBlocketteSpecificInfo.
        setInputSampleRate(stream.readDouble(10));
        setDecimationFactor(stream.readInteger(5));
        setDecimationOffset(stream.readInteger(5));
        setEstimatedDelay(stream.readDouble(11));
        setCorrectionApplied(stream.readDouble(11));

    }

    protected void writeBlocketteSpecificInfo(SeedOutputStream stream) {
        // Same field order and widths as readStreamSpecificInfo.
        stream.writeExponentDouble(getInputSampleRate(), 10, 4, false);
        stream.writeInteger(getDecimationFactor(), 5);
        stream.writeInteger(getDecimationOffset(), 5);
        stream.writeExponentDouble(getEstimatedDelay(), 11, 4, true);
        stream.writeExponentDouble(getCorrectionApplied(), 11, 4, true);
    }

    public GenericFilter createFilter(AbbreviationDictionaryControl abbreviations) {
        CoefFilter filter = new CoefFilter();
        myUpdateFilter(filter);
        return filter;
    }

    public void updateFilter(GenericFilter filter, AbbreviationDictionaryControl abbreviations) {
        myUpdateFilter(filter);

    }

    /**
     * Shared by createFilter and updateFilter. The abbreviations are not needed here. With a
     * nonzero delay the correction is added back, so estimated 0.05 and correction 0.01 give a
     * filter delay of 0.06.
     */
    private void myUpdateFilter(GenericFilter filter) {
        filter.setInputSampleRate(getInputSampleRate());
        filter.setDecimation(getDecimationFactor());
        filter.setFirstXOffset(getDecimationOffset());
        double estimatedDelay = getEstimatedDelay();
        double correctionApplied = getCorrectionApplied();
        // a zero estimated delay means no delay, otherwise the filter delay includes the correction
        if (estimatedDelay == 0.0) {
            filter.setDelay(0.0);
            filter.setCorrectionApplied(correctionApplied);
        } else {
            filter.setDelay(estimatedDelay + correctionApplied);
            filter.setCorrectionApplied(correctionApplied);
        }
    }

    // field accessors
    public double getInputSampleRate() {
        return m_inputSampleRate;
    }

    public void setInputSampleRate(double inputSampleRate) {
        m_inputSampleRate = inputSampleRate;
    }

    public int getDecimationFactor() {
        return m_decimationFactor;
    }

    public void setDecimationFactor(int decimationFactor) {
        m_decimationFactor = decimationFactor;
    }

    public int getDecimationOffset() {
        return m_decimationOffset;
    }

    public void setDecimationOffset(int decimationOffset) {
        m_decimationOffset = decimationOffset;
    }

    public double getEstimatedDelay() {
        return m_estimatedDelay;
    }

    public void setEstimatedDelay(double estimatedDelay) {
        m_estimatedDelay = estimatedDelay;
    }

    public double getCorrectionApplied() {
        return m_correctionApplied;
    }

    public void setCorrectionApplied(double correctionApplied) {
        m_correctionApplied = correctionApplied;
    }

}
