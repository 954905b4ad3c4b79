package ca.syberia.math.filter;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The responses of coefficient stages that the response blockettes 54 and 44 give: digital
 * with a denominator, and analog; and the stages that cannot be computed.
 */
public class FilterGroupTest {

    private static CoefFilter coefFilter(boolean sPlane, List<Double> numerator, List<Double> denominator,
        double gain, double gainFreq) {
        CoefFilter filter = new CoefFilter();
        filter.setSPlane(sPlane);
        filter.setNumerCoefs(numerator);
        filter.setDenomCoefs(denominator);
        filter.setGain(gain);
        filter.setGainFreq(gainFreq);
        return filter;
    }

    /** |(1 + z^-1) / (1 - 0.5 z^-1)| at z = e^(i 2 pi f / 100). */
    private static double iir(double f) {
        double w = 2 * Math.PI * f / 100.0;
        return Math.hypot(1 + Math.cos(w), Math.sin(w)) / Math.hypot(1 - 0.5 * Math.cos(w), 0.5 * Math.sin(w));
    }

    @Test
    public void coefficientStagesScaledToTheirGains() throws Exception {
        CoefFilter digital = coefFilter(false, Arrays.asList(1.0, 1.0), Arrays.asList(1.0, -0.5), 2.0, 5.0);
        digital.setInputSampleRate(100.0);
        digital.setDecimation(5);
        // 1 / (1 + s / 2 pi): a low-pass with its corner at 1 Hz.
        CoefFilter analog = coefFilter(true, Arrays.asList(1.0), Arrays.asList(1.0, 1 / (2 * Math.PI)), 3.0, 0.0);
        FilterGroup group = new FilterGroup();
        group.addFilter(analog);
        group.addFilter(digital);

        assertEquals(20.0, group.getOutputSampleRate(), 0.0);
        for (double f : new double[] {0.5, 1.0, 5.0, 20.0}) {
            double expected = 3.0 / Math.hypot(1, f) * 2.0 * iir(f) / iir(5.0);
            assertEquals("at " + f + " Hz", expected, group.getFreqResponse(f, 0.0).abs(), expected * 1e-12);
        }

        // A digital stage without its sample rate, and a stage whose gain frequency falls on a
        // zero, cannot be computed.
        digital.setInputSampleRate(0.0);
        try {
            group.getFreqResponse(1.0, 0.0);
            fail("digital stage without a sample rate");
        } catch (InvalidFilterSettingsException expected) {
            // expected
        }
        CoefFilter notch = coefFilter(true, Arrays.asList(0.0, 1.0), Arrays.asList(), 1.0, 0.0);
        try {
            notch.getFreqResponse(1.0);
            fail("gain frequency on a zero");
        } catch (InvalidFilterSettingsException expected) {
            // expected
        }
    }
}
