package ca.syberia.seed;

import static org.junit.Assert.*;

import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.ChannelSensitivityGain58;
import ca.syberia.seed.blockettes.Decimation57;
import ca.syberia.seed.blockettes.FirResponse61;
import ca.syberia.seed.blockettes.ResponseCoefficients54;
import ca.syberia.seed.blockettes.ResponsePolesZeros53;
import ca.syberia.seed.blockettes.ResponseReference60;
import ca.syberia.seed.blockettes.StationIdentifier50;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The rules that StationControl and the response blockettes apply when a channel's response is
 * built from its blockettes or written from a filter group.
 */
public class StationControlResponseTest {

    private static final double T0 = SeedManagerDatalessTest.T0;
    private static final double CASCADE = 1500.0 * 400000.0;

    private final AbbreviationDictionaryControl m_dictionary = new SeedManager().createAbbreviationDictionaryControl();
    private final StationControl m_station = new StationControl();

    private static ChannelSensitivityGain58 gain(int stage, double gain) {
        CoefFilter filter = new CoefFilter();
        filter.setStage(stage);
        filter.setGain(gain);
        filter.setGainFreq(1.0);
        return new ChannelSensitivityGain58(filter);
    }

    /**
     * Adds a channel of two stages, poles and zeros then a digitizer, their 58s (when the gains
     * are given) and a stage-0 58 (when the sensitivity is not NaN).
     */
    private void addChannel(String name, double[] stageGains, double stageZero) {
        m_station.addBlockette(new ChannelIdentifier52(SeedManagerDatalessTest.channel("STA", name)));
        PolesZerosFilter pz = SeedManagerDatalessTest.pzFilter();
        CoefFilter digitizer = SeedManagerDatalessTest.coefFilter(2, "V", "COUNTS", 400000.0);
        m_station.addBlockette(new ResponsePolesZeros53(pz, m_dictionary));
        if (stageGains != null) {
            m_station.addBlockette(gain(1, stageGains[0]));
        }
        m_station.addBlockette(new ResponseCoefficients54(digitizer, m_dictionary));
        m_station.addBlockette(new Decimation57(digitizer));
        if (stageGains != null) {
            m_station.addBlockette(gain(2, stageGains[1]));
        }
        if (!Double.isNaN(stageZero)) {
            m_station.addBlockette(gain(0, stageZero));
        }
    }

    private FilterGroup response(String name) {
        return m_station.getChannelResponse(SeedManagerDatalessTest.channel("STA", name), T0, T0 + 1, m_dictionary)
            .getFilterGroup();
    }

    private static void assertAmplitude(double expected, FilterGroup group, double freq) throws Exception {
        assertEquals(expected, group.getFreqResponse(freq, 0.0).abs(), expected * 1e-9);
    }

    @Test
    public void stageZeroSensitivityRules() throws Exception {
        m_station.addBlockette(new StationIdentifier50(SeedManagerDatalessTest.channel("STA", "HHZ")));
        addChannel("AGR", new double[] {1500.0, 400000.0}, CASCADE * 1.05);
        addChannel("CMP", new double[] {1500.0, 400000.0}, CASCADE * 2);
        addChannel("ONE", null, CASCADE * 3);
        addChannel("ZER", new double[] {0.0, 400000.0}, CASCADE);
        m_station.addBlockette(new ChannelIdentifier52(SeedManagerDatalessTest.channel("STA", "NON")));
        m_station.addBlockette(gain(0, 1234.0));
        m_station.addBlockette(new ChannelIdentifier52(SeedManagerDatalessTest.channel("STA", "MIS")));
        ResponseReference60 reference = new ResponseReference60();
        reference.addResponseLookupKeyToStage(1, 99);
        m_station.addBlockette(reference);

        // Within 10% of the stage-0 sensitivity: the stages are kept as they are.
        FilterGroup agreeing = response("AGR");
        assertEquals(2, agreeing.size());
        assertAmplitude(CASCADE, agreeing, 1.0);

        // Off by a factor 2: a compensating gain stage, passing the units through, is added.
        FilterGroup compensated = response("CMP");
        assertEquals(3, compensated.size());
        GenericFilter last = compensated.getFilter(2);
        assertEquals(3, last.getStage());
        assertEquals(2.0, last.getGain(), 1e-12);
        assertEquals("COUNTS", last.getInputUnits());
        assertEquals("COUNTS", last.getOutputUnits());
        assertAmplitude(CASCADE * 2, compensated, 1.0);

        // Only a stage-0 gain: the first stage takes it, the others are set to unity.
        FilterGroup stageZeroOnly = response("ONE");
        assertEquals(2, stageZeroOnly.size());
        assertEquals(CASCADE * 3, stageZeroOnly.getFilter(0).getGain(), 0.0);
        assertEquals(1.0, stageZeroOnly.getFilter(1).getGain(), 0.0);
        assertAmplitude(CASCADE * 3, stageZeroOnly, 1.0);

        // A zero cascade cannot be compensated: the first stage takes the sensitivity.
        FilterGroup zero = response("ZER");
        assertEquals(2, zero.size());
        assertAmplitude(CASCADE, zero, 1.0);

        // No filters: the stage-0 gain becomes the only stage.
        FilterGroup noFilters = response("NON");
        assertEquals(1, noFilters.size());
        assertEquals(1, noFilters.getFilter(0).getStage());
        assertAmplitude(1234.0, noFilters, 0.1);
        assertAmplitude(1234.0, noFilters, 10.0);

        // A reference to a key that the dictionary does not hold.
        try {
            response("MIS");
            fail("missing lookup key");
        } catch (SeedReaderException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("99"));
        }
    }

    /** A blockette 61 body, after its type and length, holding three coefficients. */
    private static FirResponse61 readFir(char symmetry) {
        String body = "03FIR~" + symmetry + "002002" + "0003" + "+1.0000000E-01+2.0000000E-01+4.0000000E-01";
        return new FirResponse61(new SeedInputStream(body.getBytes(StandardCharsets.US_ASCII)), body.length() + 7, 2.4);
    }

    private static double[] expand(CoefFilter filter) {
        double[] coefficients = new double[filter.getNumNumerCoefsWithSymmetry()];
        for (int i = 0; i < coefficients.length; i++) {
            coefficients[i] = filter.getNumerCoefWithSymmetry(i);
        }
        return coefficients;
    }

    @Test
    public void firSymmetryCodesExpandTheStoredCoefficients() {
        CoefFilter none = (CoefFilter) readFir('A').createFilter(m_dictionary);
        CoefFilter odd = (CoefFilter) readFir('B').createFilter(m_dictionary);
        CoefFilter even = (CoefFilter) readFir('C').createFilter(m_dictionary);
        assertFalse(odd.isSPlane());
        assertEquals("COUNTS", odd.getInputUnits());
        assertArrayEquals(new double[] {0.1, 0.2, 0.4}, expand(none), 1e-12);
        assertArrayEquals(new double[] {0.1, 0.2, 0.4, 0.2, 0.1}, expand(odd), 1e-12);
        assertArrayEquals(new double[] {0.1, 0.2, 0.4, 0.4, 0.2, 0.1}, expand(even), 1e-12);

        // Written back, a 61 keeps the code; a 54 (what a dataless write gives) holds every coefficient.
        assertEquals("A", new FirResponse61(none, m_dictionary).getSymmetryCode());
        assertEquals("B", new FirResponse61(odd, m_dictionary).getSymmetryCode());
        assertEquals("C", new FirResponse61(even, m_dictionary).getSymmetryCode());
        assertEquals(3, new FirResponse61(even, m_dictionary).getFIRCoefficients().size());
        assertEquals(6, new ResponseCoefficients54(even, m_dictionary).getNumberNumerators());
    }

    @Test
    public void decimationKeepsTheOffsetBelowTheFactorAndTheDelayWithoutIt() {
        CoefFilter filter = SeedManagerDatalessTest.coefFilter(3, "COUNTS", "COUNTS", 1.0);
        filter.setInputSampleRate(100.0);
        filter.setDecimation(3);
        filter.setFirstXOffset(7);
        filter.setDelay(0.1);
        filter.setCorrectionApplied(0.01);
        Decimation57 decimation = new Decimation57(filter);
        assertEquals(1, decimation.getDecimationOffset());
        // 0.1 s less the correction and the two whole factors (6 samples at 100 Hz) left out.
        assertEquals(0.03, decimation.getEstimatedDelay(), 1e-12);
        GenericFilter read = decimation.createFilter(m_dictionary);
        assertEquals(3, read.getDecimation());
        assertEquals(100.0, read.getInputSampleRate(), 0.0);
        assertEquals(0.04, read.getDelay(), 1e-12);
        assertEquals(0.01, read.getCorrectionApplied(), 0.0);

        // A delay that is only the offset's (6 samples at 64 Hz) is written as none, and read as
        // none, with the correction kept.
        filter.setInputSampleRate(64.0);
        filter.setCorrectionApplied(0.125);
        filter.setDelay(0.09375);
        decimation = new Decimation57(filter);
        assertEquals(0.0, decimation.getEstimatedDelay(), 0.0);
        read = decimation.createFilter(m_dictionary);
        assertEquals(0.0, read.getDelay(), 0.0);
        assertEquals(0.125, read.getCorrectionApplied(), 0.0);

        // An analog stage has no input sample rate: no delay, not 0 / 0.
        decimation = new Decimation57(SeedManagerDatalessTest.pzFilter());
        assertEquals(0.0, decimation.getEstimatedDelay(), 0.0);
        assertEquals(1, decimation.getDecimationFactor());
    }

    @Test
    public void polesAndZerosNormalizationFactor() {
        // A0 makes the amplitude 1 at the normalization frequency.
        PolesZerosFilter analog = SeedManagerDatalessTest.pzFilter();
        ResponsePolesZeros53 blockette = new ResponsePolesZeros53(analog, m_dictionary);
        assertEquals(1 / SeedManagerDatalessTest.pzAmplitude(1.0), blockette.getAONormalizationFactor(), 1e-9);
        assertEquals(1.0, blockette.getNormalizationFrequency(), 0.0);
        assertEquals("A", blockette.getTransferFunctionType());

        // Digital: (z - 1) / (z - 0.5) at z = e^(i 2 pi 10 / 100).
        PolesZerosFilter digital = new PolesZerosFilter();
        digital.setSPlane(false);
        digital.getZeros().add(new Complex(1, 0));
        digital.getPoles().add(new Complex(0.5, 0));
        digital.setGainFreq(10.0);
        digital.setInputSampleRate(100.0);
        double angle = 2 * Math.PI * 10.0 / 100.0;
        double amplitude = Math.hypot(Math.cos(angle) - 1, Math.sin(angle)) / Math.hypot(Math.cos(angle) - 0.5, Math.sin(angle));
        blockette = new ResponsePolesZeros53(digital, m_dictionary);
        assertEquals(1 / amplitude, blockette.getAONormalizationFactor(), 1e-9);
        assertEquals("D", blockette.getTransferFunctionType());

        // Without its sample rate the digital response cannot be computed: A0 falls back to 1.
        digital.setInputSampleRate(0.0);
        assertEquals(1.0, new ResponsePolesZeros53(digital, m_dictionary).getAONormalizationFactor(), 0.0);
    }
}
