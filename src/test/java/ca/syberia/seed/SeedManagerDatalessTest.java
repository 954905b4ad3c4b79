/*
 * Writes dataless SEED volumes four ways (from channel responses, by rewriting a volume read back,
 * from events, and from hand-built station controls with dictionary references) and checks what is
 * read back. The expected amplitude is computed here from the same poles, zeros and FIR taps, each
 * stage scaled to its gain at 1 Hz, and compared with the FilterGroup read back. blockette and
 * insert patch the written file directly, splicing text blockettes into a 4096-byte record at
 * offsets that stationOffsets finds in the station record.
 */
package ca.syberia.seed;

import static org.junit.Assert.*;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.ChannelResponseInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Trace;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.seed.blockettes.BeamConfiguration35;
import ca.syberia.seed.blockettes.ChannelComment59;
import ca.syberia.seed.blockettes.ChannelIdentifier52;
import ca.syberia.seed.blockettes.ChannelSensitivityGain58;
import ca.syberia.seed.blockettes.ChannelSensitivityGainDictionary48;
import ca.syberia.seed.blockettes.CommentDescription31;
import ca.syberia.seed.blockettes.Decimation57;
import ca.syberia.seed.blockettes.DecimationDictionary47;
import ca.syberia.seed.blockettes.FIRDictionary41;
import ca.syberia.seed.blockettes.FirResponse61;
import ca.syberia.seed.blockettes.ResponsePolesZeros53;
import ca.syberia.seed.blockettes.ResponsePolesZerosDictionary43;
import ca.syberia.seed.blockettes.ResponseListDictionary45;
import ca.syberia.seed.blockettes.ResponseReference60;
import ca.syberia.seed.blockettes.StationIdentifier50;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dataless volumes written and read back, their responses compared with the
 * same response computed here from the poles, zeros and FIR coefficients.
 */
public class SeedManagerDatalessTest {

    static final double T0 = 1262304000.0; // 2010-01-01
    private static final double[][] ZEROS = {{0, 0}, {0, 0}};
    /**
     * Two zeros at the origin, a complex pair of poles at -0.037 ± 0.037i and a real pole at
     * -251.3, all in rad/s.
     */
    private static final double[][] POLES = {{-0.037, 0.037}, {-0.037, -0.037}, {-251.3, 0}};
    private static final double PZ_GAIN = 1500.0;
    private static final double DIGITIZER_GAIN = 400000.0;
    /**
     * The input rate of every digital stage; the FIR's decimation by 2 halves it to 100 Hz at the
     * output.
     */
    private static final double RATE = 200.0;
    /** The FIR stored as its first half and middle: odd symmetry, code B. */
    private static final double[] FIR_HALF = {0.1, 0.2, 0.4};
    /**
     * FIR_HALF mirrored about its last tap; the expected amplitude uses this array, so it must
     * stay in step with FIR_HALF.
     */
    private static final double[] FIR = {0.1, 0.2, 0.4, 0.2, 0.1};
    /**
     * All below 50 Hz, the output Nyquist after decimation by 2.
     */
    private static final double[] FREQS = {0.01, 0.1, 1.0, 5.0, 20.0, 45.0};

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /** |H(f)| of the analog poles and zeros (rad/s), unscaled. */
    static double pzAmplitude(double f) {
        // At s = iw each factor's magnitude is the distance from iw to its root, hypot(re, w -
        // im); zeros multiply, poles divide.
        double w = 2 * Math.PI * f;
        double amplitude = 1;
        for (double[] z : ZEROS) {
            amplitude *= Math.hypot(z[0], w - z[1]);
        }
        for (double[] p : POLES) {
            amplitude /= Math.hypot(p[0], w - p[1]);
        }
        return amplitude;
    }

    /** |sum h[k] e^(-i 2 pi f k / rate)|. */
    static double firAmplitude(double f) {
        double re = 0;
        double im = 0;
        for (int k = 0; k < FIR.length; k++) {
            // The phase uses the input RATE because the FIR is applied before decimation.
            re += FIR[k] * Math.cos(2 * Math.PI * f * k / RATE);
            im -= FIR[k] * Math.sin(2 * Math.PI * f * k / RATE);
        }
        return Math.hypot(re, im);
    }

    /** The whole response, each stage scaled to its gain at 1 Hz. */
    static double expectedAmplitude(double f) {
        // Every stage has its gain frequency at 1 Hz, so each is divided by its own amplitude
        // there; the digitizer is flat and adds only its gain.
        return PZ_GAIN * pzAmplitude(f) / pzAmplitude(1) * DIGITIZER_GAIN * firAmplitude(f) / firAmplitude(1);
    }

    static void assertResponse(FilterGroup group) throws Exception {
        // Three filters: poles and zeros, digitizer and FIR; the stage 0 sensitivity is not one of
        // them.
        assertEquals(3, group.size());
        assertEquals(RATE / 2, group.getOutputSampleRate(), 1e-9);
        for (double f : FREQS) {
            double expected = expectedAmplitude(f);
            assertEquals("at " + f + " Hz", expected, group.getFreqResponse(f, 0.0).abs(), expected * 1e-5);
        }
    }

    static ChannelInfo channel(String station, String name) {
        // The latitude 45.5 and dip -90 given here are what populateChannelInfo must later copy
        // from the volume.
        return new ChannelInfo(0, station, name, "XX", "00", T0, 0, 45.5, -75.6, 100.0, 0, -90);
    }

    static PolesZerosFilter pzFilter() {
        PolesZerosFilter pz = new PolesZerosFilter();
        for (double[] z : ZEROS) {
            pz.getZeros().add(new Complex(z[0], z[1]));
        }
        for (double[] p : POLES) {
            pz.getPoles().add(new Complex(p[0], p[1]));
        }
        // Stage 1, from M/S to V, with its gain given at 1 Hz.
        pz.setStage(1);
        pz.setInputUnits("M/S");
        pz.setOutputUnits("V");
        pz.setGain(PZ_GAIN);
        pz.setGainFreq(1.0);
        return pz;
    }

    static CoefFilter coefFilter(int stage, String in, String out, double gain) {
        CoefFilter filter = new CoefFilter();
        filter.setStage(stage);
        filter.setInputUnits(in);
        filter.setOutputUnits(out);
        filter.setGain(gain);
        filter.setGainFreq(1.0);
        // Every coefficient stage gets RATE; a digital stage without a sample rate cannot be
        // computed, as FilterGroupTest shows.
        filter.setInputSampleRate(RATE);
        return filter;
    }

    /** Poles and zeros, a digitizer, and a symmetric FIR that decimates by 2. */
    static FilterGroup response() {
        FilterGroup group = new FilterGroup();
        group.addFilter(pzFilter());
        group.addFilter(coefFilter(2, "V", "COUNTS", DIGITIZER_GAIN));
        CoefFilter fir = firFilter(3, "COUNTS", 1.0);
        fir.setDelay(0.01);
        group.addFilter(fir);
        return group;
    }

    static CoefFilter firFilter(int stage, String in, double gain) {
        CoefFilter fir = coefFilter(stage, in, "COUNTS", gain);
        fir.setDecimation(2);
        // Only the half in FIR_HALF is stored; the symmetry setting stands for the mirrored rest
        // of the five taps.
        fir.setNumerSymmetry(2);
        for (double c : FIR_HALF) {
            fir.getNumerCoefs().add(c);
        }
        return fir;
    }

    /** A blockette in SEED ASCII: its type, its length and its fields. */
    private static String blockette(String type, String fields) {
        // The type takes three characters and the length four digits, so the length counts 7 plus
        // the fields: a 28-character 059 starts with 0590035.
        return type + String.format("%04d", 7 + fields.length()) + fields;
    }

    /**
     * Puts the blockette into a record of the file at the offset, giving up as many of the
     * record's trailing blanks.
     */
    private static void insert(File file, int record, int offset, String blockette) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Records are 4096 bytes, so at is an absolute position in the file.
        int at = record * 4096 + offset;
        byte[] inserted = blockette.getBytes("US-ASCII");
        // Shifts the rest of the record right by the blockette's length and drops that many bytes
        // from the record's end, which must be blanks or data is lost; System.arraycopy copies
        // overlapping ranges as if through a temporary copy.
        System.arraycopy(bytes, at, bytes, at + inserted.length, (record + 1) * 4096 - at - inserted.length);
        System.arraycopy(inserted, 0, bytes, at, inserted.length);
        Files.write(file.toPath(), bytes);
    }

    /** The offsets in the station record of the file where its first 52 starts and ends, and where its blockettes end. */
    private static int[] stationOffsets(File file) throws Exception {
        // The station record is the third, after the volume and abbreviation records.
        String record = new String(Files.readAllBytes(file.toPath()), 2 * 4096, 4096, "US-ASCII");
        // The record's 8-byte header comes first, so the station's first blockette starts at 8
        // with its length at 11 to 14, and the 52 starts where that one ends.
        int channel = 8 + Integer.parseInt(record.substring(11, 15));
        int end = channel + Integer.parseInt(record.substring(channel + 3, channel + 7));
        // Stripping the trailing blanks gives where the blockette data ends.
        return new int[] {channel, end, record.stripTrailing().length()};
    }

    private SeedManager read(File file) throws Exception {
        SeedManager reader = new SeedManager();
        reader.readSeed(file);
        // None of these volumes holds data records, so each must read as dataless.
        assertTrue(reader.isDatalessSeedFile());
        return reader;
    }

    /** Written from responses, read back. */
    @Test
    public void writeDatalessSeedResponsesWritesTheStagesAndTheCascadeAsStageZero() throws Exception {
        File file = m_folder.newFile("responses.seed");
        // The second HHZ epoch starts 30 days after T0, where the first ends.
        double t1 = T0 + 30 * 86400;
        FilterGroup doubled = response();
        // Doubling the digitizer gain doubles the whole response at every frequency.
        doubled.getFilter(1).setGain(2 * DIGITIZER_GAIN);
        // 600 coefficients, more than one 54 holds: written as a chain of two.
        FilterGroup longFir = new FilterGroup();
        longFir.addFilter(coefFilter(1, "COUNTS", "COUNTS", 1.0));
        // Each coefficient is 1/600, so the taps sum to 1.
        for (int i = 0; i < 600; i++) {
            ((CoefFilter) longFir.getFilter(0)).getNumerCoefs().add(1.0 / 600);
        }
        // The second HHZ epoch has end time 0, which the read checks below treat as open; HHN has
        // an empty group and HHE the long FIR alone.
        List<ChannelResponse> responses = Arrays.asList(
            new ChannelResponse(response(), T0, t1, channel("STA", "HHZ")),
            new ChannelResponse(doubled, t1, 0, channel("STA", "HHZ")),
            new ChannelResponse(new FilterGroup(), T0, 0, channel("STA", "HHN")),
            new ChannelResponse(longFir, T0, 0, channel("STA", "HHE")));
        new SeedManager().writeDatalessSeedResponses(file, responses);

        SeedManager reader = read(file);
        StationControl station = reader.getStationControls().get(0);
        // 53: one per HHZ epoch. 54: digitizer and FIR of each HHZ epoch, four, plus the HHE chain
        // of two. 57: three stages per HHZ epoch plus HHE's one. 58: three stages and stage 0 per
        // HHZ epoch, eight, plus HHE's stage and its stage 0.
        assertEquals(2, station.getAllInstancesOfBlockettes(53).size());
        assertEquals(6, station.getAllInstancesOfBlockettes(54).size());
        assertEquals(7, station.getAllInstancesOfBlockettes(57).size());
        List<ChannelSensitivityGain58> gains = station.getChannelSensitivityGains();
        assertEquals(10, gains.size());
        // Index 3 follows the first epoch's three stage gains: its stage 0, the cascade's
        // sensitivity at 1 Hz.
        ChannelSensitivityGain58 stageZero = gains.get(3);
        assertEquals(0, stageZero.getStageSequenceNumber());
        assertEquals(1.0, stageZero.getFrequency(), 0.0);
        assertEquals(expectedAmplitude(1.0), stageZero.getSensitivityGain(), expectedAmplitude(1.0) * 1e-5);

        assertResponse(reader.getChannelResponse(channel("STA", "HHZ"), T0, T0 + 60).getFilterGroup());
        // The second epoch, chosen by time.
        assertEquals(2, reader.getChannelResponseList(channel("STA", "HHZ")).size());
        // A window after t1 selects the second epoch.
        ChannelResponse open = reader.getChannelResponse(channel("STA", "HHZ"), t1 + 60, t1 + 120);
        assertEquals("the open epoch's response stays open", 0, open.getEndTime(), 0);
        assertEquals("so does the station that holds it", 0, station.getStationIdentifier().getEndTime(), 0);
        FilterGroup second = open.getFilterGroup();
        // Only the digitizer gain changed, so the response at 1 Hz is exactly doubled.
        assertEquals(2 * expectedAmplitude(1.0), second.getFreqResponse(1.0, 0.0).abs(), expectedAmplitude(1.0) * 1e-5);
        // With no filters no response blockette, and no stage 0, is written.
        assertEquals(0, reader.getChannelResponse(channel("STA", "HHN"), T0, T0 + 60).getFilterGroup().size());
        FilterGroup joined = reader.getChannelResponse(channel("STA", "HHE"), T0, T0 + 60).getFilterGroup();
        // The chain of two 54s reads back as one filter holding all 600 coefficients.
        assertEquals(600, ((CoefFilter) joined.getFilter(0)).getNumerCoefs().size());
    }

    /**
     * A volume read with comments (31, 51, 59), beams (35) and a polynomial (62) among a channel's
     * stages, written again: the dictionary keeps the 31 and 35, the station its comments, the
     * channel its comments and the stages after the 62.
     */
    @Test
    public void rewritingAReadVolumeKeepsItsBlockettes() throws Exception {
        File file = m_folder.newFile("read.seed");
        new SeedManager().writeDatalessSeedResponses(file, List.of(new ChannelResponse(response(), T0, 0, channel("STA", "HHZ"))));
        // Record 1 holds the abbreviations; the 031 and 035 go right after its 8-byte header.
        insert(file, 1, 8, blockette("031", "0001SSENSOR OK~000") + blockette("035", "0010001STA  00HHZ00001.000"));
        // Offsets are found once, before anything is inserted into the station record.
        int[] station = stationOffsets(file);
        // Inserts run from the highest offset down so each lower offset stays valid: the 059 at
        // the end of the blockettes, then the 062 right after the 52, ahead of its stages, then
        // the 051 before the 52.
        insert(file, 2, station[2], blockette("059", "2010,001~2010,032~0001000000"));
        insert(file, 2, station[1], blockette("062", "P01001002MF 0.00000E+00 1.00000E+00000"));
        insert(file, 2, station[0], blockette("051", "2010,001~~0001000000"));
        File rewritten = m_folder.newFile("rewritten.seed");
        // The read volume is written to a second file, which is then read in turn.
        read(file).writeDatalessSeed(rewritten);

        SeedManager reader = read(rewritten);
        List<CommentDescription31> comments = reader.getAbbreviationControl().getAllInstancesOfBlockettes(31);
        assertEquals(1, comments.size());
        assertEquals("SENSOR OK", comments.get(0).getComment());
        List<BeamConfiguration35> beams = reader.getAbbreviationControl().getAllInstancesOfBlockettes(35);
        assertEquals(1, beams.size());
        assertEquals(1, beams.get(0).getNumberComponents());
        // The 62 in front of the stages did not stop them from being read and written again.
        assertResponse(reader.getChannelResponse(channel("STA", "HHZ"), T0, T0 + 60).getFilterGroup());
        StationControl control = reader.getStationControls().get(0);
        assertEquals(1, control.getAllInstancesOfBlockettes(51).size());
        List<ChannelComment59> channelComments = control.getAllInstancesOfBlockettes(59);
        assertEquals(1, channelComments.size());
        // The 059's end, day 032 of 2010, is T0 plus 31 days.
        assertEquals(T0 + 31 * 86400, channelComments.get(0).getEndTime(), 0);
    }

    /**
     * Written from events: a station with many channels outgrows one 4096-byte record, goes on in
     * continuation records and is read back whole.
     */
    @Test
    public void writeDatalessSeedEventsContinuesALongStationHeader() throws Exception {
        Event event = new Event();
        for (int i = 0; i < 12; i++) {
            ChannelInfo channel = channel("BIG", "HH" + (char) ('A' + i));
            SegmentList segments = new SegmentList();
            segments.addSegment(new Segment(new double[10], T0 + 100, 10, RATE, 0, 0));
            // Twelve channels of one station, each with the three-stage response, make a station
            // header longer than one record.
            event.getTraceList().addTrace(new Trace(segments, channel, new ChannelResponse(response(), T0, 0, channel)));
        }
        File file = m_folder.newFile("events.seed");
        new SeedManager().writeDatalessSeedEvents(file, List.of(event));

        byte[] bytes = Files.readAllBytes(file.toPath());
        // Five 4096-byte records in all, three of them for the station.
        assertEquals(5 * 4096, bytes.length); // volume, abbreviations, station in three records
        // The header of the fourth record: sequence number 4, station type, and the continuation
        // mark.
        assertEquals("000004S*", new String(bytes, 3 * 4096, 8, "US-ASCII"));

        SeedManager reader = read(file);
        // The continuation records join back into a single station.
        assertEquals(1, reader.getStationControls().size());
        for (int i = 0; i < 12; i++) {
            assertResponse(reader.getChannelResponse(channel("BIG", "HH" + (char) ('A' + i)), T0 + 100, T0 + 101)
                .getFilterGroup());
        }
    }

    /**
     * Read from a volume that holds one channel with stage blockettes (53, 57, 58, 61) and one whose
     * 60 refers to the dictionary (43, 47, 48, 41). The library writes no dictionary responses
     * itself, so the volume is built from its controls and blockettes.
     */
    @Test
    public void readDatalessSeedWithStageAndDictionaryResponses() throws Exception {
        SeedManager writer = new SeedManager();
        // The dictionary blockettes below take their keys from this control.
        AbbreviationDictionaryControl dictionary = writer.createAbbreviationDictionaryControl();
        writer.setAbbreviationControl(dictionary);
        ChannelInfo stages = channel("DIC", "HHZ");
        ChannelInfo references = channel("DIC", "HHN");
        StationControl station = new StationControl();
        station.addBlockette(new StationIdentifier50(stages));

        // Stage 2 is the FIR, with the digitizer's gain; stage 0 the cascade's sensitivity.
        PolesZerosFilter pz = pzFilter();
        // The FIR carries the digitizer's gain, so two stages give the same cascade as response().
        CoefFilter fir = firFilter(2, "V", DIGITIZER_GAIN);
        // Stage 0's gain is the whole expected amplitude at 1 Hz.
        CoefFilter sensitivity = coefFilter(0, "M/S", "COUNTS", expectedAmplitude(1.0));

        // HHZ gets its stages as station blockettes: 53, 57 and 58 for the poles and zeros, 61, 57
        // and 58 for the FIR, then a 58 for stage 0.
        station.addBlockette(new ChannelIdentifier52(stages));
        station.addBlockette(new ResponsePolesZeros53(pz, dictionary));
        station.addBlockette(new Decimation57(pz));
        station.addBlockette(new ChannelSensitivityGain58(pz));
        station.addBlockette(new FirResponse61(fir, dictionary));
        station.addBlockette(new Decimation57(fir));
        station.addBlockette(new ChannelSensitivityGain58(fir));
        station.addBlockette(new ChannelSensitivityGain58(sensitivity));

        ResponseReference60 reference = new ResponseReference60();
        // HHN's 60 refers to the same stages as dictionary entries under their stage numbers: 43
        // and 48 for stage 1, 41, 47 and 48 for stage 2, 48 for stage 0, taking keys 1 to 6.
        station.addResponseBlocketteToReference(1, reference, new ResponsePolesZerosDictionary43(pz, dictionary), dictionary);
        station.addResponseBlocketteToReference(1, reference, new ChannelSensitivityGainDictionary48(pz), dictionary);
        station.addResponseBlocketteToReference(2, reference, new FIRDictionary41(fir, dictionary), dictionary);
        station.addResponseBlocketteToReference(2, reference, new DecimationDictionary47(fir), dictionary);
        station.addResponseBlocketteToReference(2, reference, new ChannelSensitivityGainDictionary48(fir), dictionary);
        station.addResponseBlocketteToReference(0, reference, new ChannelSensitivityGainDictionary48(sensitivity), dictionary);
        station.addBlockette(new ChannelIdentifier52(references));
        station.addBlockette(reference);

        writer.addToStationControls(station);
        // End time 0, as the open epochs elsewhere in these tests.
        writer.setVolumeIndexControl(writer.createVolumeIndexControlForDatalessSeed(T0, 0));
        File file = m_folder.newFile("dictionary.seed");
        writer.writeDatalessSeed(file);
        // A response list under key 8, after keys 1 to 6: read in the dictionary layout, and a
        // response added next takes a key that no other holds.
        insert(file, 1, 8, blockette("045", "0008LIST~0010020001" + " 1.00000E+00".repeat(5)));

        SeedManager reader = read(file);
        ResponseListDictionary45 list = (ResponseListDictionary45) reader.getAbbreviationControl().getResponse(8);
        assertEquals("LIST", list.getName());
        assertEquals(1, list.getResponses().size());
        // The next key is 9, one past the highest, not the unused 7.
        assertEquals(9, reader.getAbbreviationControl().addResponseBlockette(new ResponsePolesZerosDictionary43(pz, dictionary)));
        // A channel known by its names and a time only, its coordinates and dip left at zero.
        ChannelInfo incomplete = new ChannelInfo(0, "DIC", "HHN", "XX", "00", T0 + 100, 0, 0, 0, 0, 0, 0);
        reader.populateChannelInfo(incomplete);
        assertEquals(45.5, incomplete.getLatitude(), 1e-6);
        assertEquals(-90, incomplete.getDip(), 1e-6);
        assertEquals("DIC", incomplete.getStationName()); // it keeps its own names
        assertEquals("XX", incomplete.getNetworkName());
        List<ChannelResponseInfo> infos = reader.getChannelResponseList(references);
        assertEquals(1, infos.size());
        // HHN's single epoch starts at T0.
        assertEquals(T0, infos.get(0).getStartTime(), 0.0);

        for (ChannelInfo channel : List.of(stages, references)) {
            FilterGroup group = reader.getChannelResponse(channel, T0 + 100, T0 + 101).getFilterGroup();
            // Two filters, poles and zeros and the FIR, whether given as stages or through the 60;
            // stage 0 adds no filter.
            assertEquals(2, group.size());
            assertEquals(RATE / 2, group.getOutputSampleRate(), 1e-9);
            for (double f : FREQS) {
                double expected = expectedAmplitude(f);
                assertEquals(channel + " at " + f + " Hz", expected, group.getFreqResponse(f, 0.0).abs(), expected * 1e-5);
            }
        }

        // A channel that the volume does not hold.
        try {
            // BHZ is not in the volume, so populateChannelInfo throws SeedReaderException.
            reader.populateChannelInfo(channel("DIC", "BHZ"));
            fail("no such channel");
        } catch (SeedReaderException expected) {
            // expected
        }
    }
}
