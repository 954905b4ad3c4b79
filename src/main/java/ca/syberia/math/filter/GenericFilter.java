package ca.syberia.math.filter;

import ca.syberia.math.Complex;

/**
 * One stage of a response: a transfer function (its shape), the stage gain at its gain
 * frequency, and the sampling of the stage (input sample rate, decimation, offset, delay).
 * <p>
 * The response of the stage is its shape scaled so that its amplitude at the gain frequency is
 * the gain. A stage with no shape (only a gain, or a decimation) or with a gain of 0 is just its
 * gain at every frequency.
 */
public abstract class GenericFilter {
    private int m_stage = 0;
    private String m_name = null;
    private boolean m_sPlane;
    private String m_inputUnits = "";
    private String m_outputUnits = "";
    private double m_gain = 0.0;
    private double m_gainFreq = 0.0;
    private double m_inputSampleRate = 0.0;
    /**
     * Never 0: callers take the offset modulo the decimation.
     */
    private int m_decimation = 1;
    private int m_firstXOffset = 0;
    private double m_delay = 0.0;
    private double m_correctionApplied = 0.0;

    /**
     * @param sPlane true for an analog (Laplace) transfer function, false for a digital one
     */
    protected GenericFilter(boolean sPlane) {
        m_sPlane = sPlane;
    }

    public abstract boolean isCoefFilter();

    public abstract boolean isPolesZeroesFilter();

    /**
     * True if the filter has a transfer function; false if it is only a gain.
     */
    protected abstract boolean hasShape();

    /**
     * The unscaled transfer function at a frequency.
     *
     * @param freq frequency in Hz
     * @param sampleRate sample rate in Hz of a digital transfer function; not used in the s-plane
     * @throws InvalidFilterSettingsException when the transfer function cannot be evaluated there
     */
    protected abstract Complex getShapeResponse(double freq, double sampleRate)
        throws InvalidFilterSettingsException;

    /**
     * The variable of the transfer function at a frequency: s = i 2 pi f in the s-plane, else
     * z = e^(i 2 pi f / sampleRate).
     *
     * @throws InvalidFilterSettingsException for a digital filter without a sample rate
     */
    protected Complex getPlaneVariable(double freq, double sampleRate) throws InvalidFilterSettingsException {
        if (isSPlane()) {
            return new Complex(0.0, 2.0 * Math.PI * freq);
        }
        if (sampleRate <= 0.0) {
            throw new InvalidFilterSettingsException("Stage " + getStage()
                + ": a digital filter needs a sample rate, not " + sampleRate);
        }
        return Complex.polar(1.0, 2.0 * Math.PI * freq / sampleRate);
    }

    /**
     * The response of this stage at a frequency: the shape scaled so that its amplitude at the
     * gain frequency is the gain. A digital shape is taken at the input sample rate.
     *
     * @param freq frequency in Hz
     * @throws InvalidFilterSettingsException when the shape cannot be evaluated, or is zero or
     *         infinite at the gain frequency
     */
    public Complex getFreqResponse(double freq) throws InvalidFilterSettingsException {
        if (m_gain == 0.0 || !hasShape()) {
            return new Complex(m_gain, 0.0);
        }
        double amplitudeAtGainFreq = getShapeResponse(m_gainFreq, m_inputSampleRate).abs();
        if (amplitudeAtGainFreq == 0.0 || Double.isInfinite(amplitudeAtGainFreq)
            || Double.isNaN(amplitudeAtGainFreq)) {
            throw new InvalidFilterSettingsException("Stage " + m_stage
                + ": cannot scale to the gain, the transfer function at the gain frequency "
                + m_gainFreq + " Hz has amplitude " + amplitudeAtGainFreq);
        }
        return getShapeResponse(freq, m_inputSampleRate).multiply(m_gain / amplitudeAtGainFreq);
    }

    public int getStage() {
        return m_stage;
    }

    public void setStage(int stage) {
        m_stage = stage;
    }

    /**
     * The name of the filter; null when it has none.
     */
    public String getLabel() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * True for an analog (Laplace, s = i 2 pi f in rad/s) transfer function, false for a digital
     * (z-transform) one.
     */
    public boolean isSPlane() {
        return m_sPlane;
    }

    public void setSPlane(boolean sPlane) {
        m_sPlane = sPlane;
    }

    public String getInputUnits() {
        return m_inputUnits;
    }

    public void setInputUnits(String inputUnits) {
        m_inputUnits = inputUnits;
    }

    public String getOutputUnits() {
        return m_outputUnits;
    }

    public void setOutputUnits(String outputUnits) {
        m_outputUnits = outputUnits;
    }

    /**
     * The amplitude of the stage at its gain frequency.
     */
    public double getGain() {
        return m_gain;
    }

    public void setGain(double gain) {
        m_gain = gain;
    }

    /**
     * The frequency in Hz at which the stage's amplitude is its gain.
     */
    public double getGainFreq() {
        return m_gainFreq;
    }

    public void setGainFreq(double gainFreq) {
        m_gainFreq = gainFreq;
    }

    /**
     * Sample rate in Hz at the input of the stage; 0 when not known.
     */
    public double getInputSampleRate() {
        return m_inputSampleRate;
    }

    public void setInputSampleRate(double inputSampleRate) {
        m_inputSampleRate = inputSampleRate;
    }

    /**
     * The decimation factor of the stage; 1 when it does not decimate, never 0.
     */
    public int getDecimation() {
        return m_decimation;
    }

    /**
     * @param decimation the decimation factor; 0 (no decimation given) is kept as 1
     */
    public void setDecimation(int decimation) {
        m_decimation = (decimation == 0) ? 1 : decimation;
    }

    /**
     * The input sample taken as the first output sample of the decimation.
     */
    public int getFirstXOffset() {
        return m_firstXOffset;
    }

    public void setFirstXOffset(int firstXOffset) {
        m_firstXOffset = firstXOffset;
    }

    /**
     * The delay of the stage in seconds.
     */
    public double getDelay() {
        return m_delay;
    }

    public void setDelay(double delay) {
        m_delay = delay;
    }

    /**
     * The part of the delay, in seconds, that has already been corrected for.
     */
    public double getCorrectionApplied() {
        return m_correctionApplied;
    }

    public void setCorrectionApplied(double correctionApplied) {
        m_correctionApplied = correctionApplied;
    }
}
