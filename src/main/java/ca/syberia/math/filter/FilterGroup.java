package ca.syberia.math.filter;

import ca.syberia.earthquake.Trace;
import ca.syberia.math.Complex;

import java.util.ArrayList;
import java.util.List;

/**
 * The stages of a channel's response, in order from the ground motion to the recorded counts.
 * The response of the group is the product of the responses of its stages.
 */
public class FilterGroup {
    private final List<GenericFilter> m_filters = new ArrayList<GenericFilter>();
    /**
     * The trace whose response this is; null when the group stands alone.
     */
    private Trace m_waveDataInfo = null;

    public FilterGroup() {
    }

    public int size() {
        return m_filters.size();
    }

    public GenericFilter getFilter(int index) {
        return m_filters.get(index);
    }

    /**
     * Appends a stage after the others.
     */
    public void addFilter(GenericFilter filter) {
        m_filters.add(filter);
    }

    /**
     * The input units of the first stage; empty when there is no stage.
     */
    public String getInputUnits() {
        if (m_filters.isEmpty()) {
            return "";
        }
        return m_filters.get(0).getInputUnits();
    }

    /**
     * The sample rate in Hz after the decimations: the input sample rate of the last stage that
     * has one, divided by that stage's decimation; 0 when no stage has a sample rate.
     */
    public double getOutputSampleRate() {
        for (int i = m_filters.size() - 1; i >= 0; i--) {
            GenericFilter filter = m_filters.get(i);
            if (filter.getInputSampleRate() > 0.0) {
                return filter.getInputSampleRate() / filter.getDecimation();
            }
        }
        return 0.0;
    }

    /**
     * The response of the whole group at a frequency, the product of the stages' responses, its
     * amplitude being the cascaded gain.
     *
     * @param freq frequency in Hz
     * @param timeShift a time shift in seconds applied to the output, as a phase of
     *        e^(-i 2 pi freq timeShift); 0 for the response of the stages alone
     * @throws InvalidFilterSettingsException when the response of a stage cannot be computed
     */
    public Complex getFreqResponse(double freq, double timeShift) throws InvalidFilterSettingsException {
        Complex response = Complex.polar(1.0, -2.0 * Math.PI * freq * timeShift);
        for (GenericFilter filter : m_filters) {
            response = response.multiply(filter.getFreqResponse(freq));
        }
        return response;
    }

    /**
     * Ties this group to the trace whose response it is.
     */
    public void setWaveDataInfo(Trace trace) {
        m_waveDataInfo = trace;
    }
}
