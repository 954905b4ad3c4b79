/*
 * Checks SeedManager on whole SEED volumes. Fixed helpers build events with repeatable samples,
 * solutions and picks, and `write` stores them with writeSeedEvents in a file from the
 * TemporaryFolder rule. A fresh SeedManager then reads the file back through its file, path and
 * stream entry points. The tests compare samples, times, responses, solutions and picks with what
 * was written, and check the raw 4096-byte records against the indexes. Other tests cut the volume
 * down to version 2.2, delete and replace events in place, and corrupt the file to get reader
 * errors. Each test writes its own files, so the tests share only the static constants.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.EventDescriptor;
import ca.syberia.earthquake.Magnitude;
import ca.syberia.earthquake.Pick;
import ca.syberia.earthquake.PickList;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Solution;
import ca.syberia.earthquake.SolutionList;
import ca.syberia.earthquake.Trace;
import ca.syberia.earthquake.TraceList;
import ca.syberia.math.Complex;
import ca.syberia.math.filter.FilterGroup;
import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.seed.blockettes.CitedSource32;
import ca.syberia.seed.blockettes.StationSequenceNumber;
import ca.syberia.seed.blockettes.TimeSeriesIndex74;
import ca.syberia.seed.blockettes.TimeSpan;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * Full SEED volumes: written from events, read and listed, turned back into events and edited.
 */
public class SeedManagerFullVolumeTest {
    /**
     * Base time in epoch seconds; every generated time is an offset from it, and `starts` reports
     * event times relative to it.
     */
    private static final double T0 = 1267253400.0; // 2010-02-27 06:50:00 UTC
    /**
     * Channel start time for both channel infos and the HHZ response; it lies before T0.
     */
    private static final double ON = 1262304000.0;
    /**
     * Delta for every time comparison in these tests.
     */
    private static final double TIME = 1e-4; // SEED times carry 0.0001 s
    /**
     * Channels read back are compared with equals against these constants, so each field must
     * survive the round trip; the first test reads back latitude 45.5, elevation 100 and dip -90
     * for HHZ. HHN differs in its channel code and its last two arguments.
     */
    private static final ChannelInfo HHZ = new ChannelInfo(0, "STA", "HHZ", "XX", "00", ON, 0, 45.5, -75.6, 100.0, 0, -90);
    private static final ChannelInfo HHN = new ChannelInfo(0, "STA", "HHN", "XX", "00", ON, 0, 45.5, -75.6, 100.0, 90, 0);

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files never carry over
     * between tests.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Builds one segment of `count` samples starting at `start`; `seed` changes the data so that
     * each segment can be told apart from the others.
     */
    private static Segment segment(double start, int count, double rate, int seed) {
        double[] samples = new double[count];
        for (int i = 0; i < count; i++) {
            // Whole-number samples: a sine rounded at amplitude 100000 plus (i * seed) % 7. For i
            // = 0 and seed = 1 this gives round(9983.34) + 0 = 9983. Because every value is whole,
            // an integer decode can match the written doubles exactly.
            samples[i] = Math.round(100000 * Math.sin((i + seed) / 10.0)) + (i * seed) % 7;
        }
        Segment segment = new Segment(samples, start, count, rate, 0, 0);
        segment.recalcMinMaxSamples();
        return segment;
    }

    /**
     * Builds a solution with a fixed origin (45.1, -75.2, depth 10.5) that the round-trip test
     * asserts. The first magnitude is typed ML and every later one MN.
     */
    private static Solution solution(double originTime, double... magnitudes) {
        Solution solution = new Solution();
        solution.getOrigin().setTOrigin(originTime);
        solution.getOrigin().setLatitude(45.1);
        solution.getOrigin().setLongitude(-75.2);
        solution.getOrigin().setDepth(10.5);
        for (int i = 0; i < magnitudes.length; i++) {
            Magnitude magnitude = new Magnitude();
            magnitude.setAvgMagnitude(magnitudes[i]);
            magnitude.setMagType(i == 0 ? "ML" : "MN");
            solution.getMagnitudeList().addMagnitude(magnitude);
        }
        return solution;
    }

    /**
     * Event 1: HHZ in three segments (the first two contiguous, the third after a gap) with a
     * poles-and-zeros response, HHN in one at 50 Hz; a located solution with two magnitudes, a
     * region and two picks, then a second solution with one pick. Event 2: new Event() with an HHZ
     * trace of 60 segments apart, whose time span header outgrows one record.
     */
    private static List<Event> events() {
        // One poles-and-zeros stage: two zeros at the origin, a conjugate pair of poles, and gain
        // 750 at 1 Hz. The first test compares its amplitude after the round trip at 0.01, 1 and
        // 10 Hz.
        PolesZerosFilter stage = new PolesZerosFilter();
        stage.setStage(1);
        stage.setInputUnits("M/S");
        stage.setOutputUnits("V");
        stage.setPoles(new ArrayList<>(List.of(new Complex(-0.037, 0.037), new Complex(-0.037, -0.037))));
        stage.setZeros(new ArrayList<>(List.of(new Complex(0, 0), new Complex(0, 0))));
        stage.setGain(750.0);
        stage.setGainFreq(1.0);
        FilterGroup group = new FilterGroup();
        group.addFilter(stage);

        // HHZ at 100 Hz: 1500 samples cover exactly 15 s, so the segment at T0 + 15 follows on
        // with no gap. The second segment ends at T0 + 20, which leaves a gap before T0 + 30. The
        // last sample falls at T0 + 30 + 299 / 100 = T0 + 32.99.
        SegmentList z = new SegmentList();
        z.addSegment(segment(T0, 1500, 100.0, 1));
        z.addSegment(segment(T0 + 15.0, 500, 100.0, 2));
        z.addSegment(segment(T0 + 30.0, 300, 100.0, 3));
        SegmentList n = new SegmentList();
        // HHN at 50 Hz from T0 + 1: its last sample at T0 + 1 + 1999 / 50 = T0 + 40.98 is the
        // latest time in event 1.
        n.addSegment(segment(T0 + 1.0, 2000, 50.0, 4));
        TraceList traces = new TraceList();
        traces.addTrace(new Trace(z, HHZ, new ChannelResponse(group, ON, 0, HHZ)));
        // HHN is written with no response; only HHZ carries one.
        traces.addTrace(new Trace(n, HHN, null));

        // The origin is 5.25 s before T0, which is why the event list shows 06:49:54.750.
        Solution located = solution(T0 - 5.25, 3.2, 3.5);
        located.setRegionName("OTTAWA VALLEY");
        located.getPickList().addPickDuplicatesAllowed(new Pick(T0 + 2.5, "P", HHZ, false, 0));
        located.getPickList().addPickDuplicatesAllowed(new Pick(T0 + 4.75, "S", HHN, false, 0));
        // Second solution with one magnitude and one Pn pick, so its picks can be told apart from
        // those of the preferred one.
        Solution other = solution(T0 - 6.0, 3.0);
        other.getPickList().addPickDuplicatesAllowed(new Pick(T0 + 2.0, "Pn", HHZ, false, 0));
        SolutionList solutions = new SolutionList();
        solutions.addSolution(located);
        solutions.addSolution(other);

        // Left as new Event() gives it; the first test expects one empty solution back.
        Event unlocated = new Event();
        SegmentList apart = new SegmentList();
        // Each segment holds 20 samples at 100 Hz, which is 0.2 s, and they start 1 s apart. That
        // leaves 0.8 s gaps, so none merge. The last one starts at T0 + 159 and ends at T0 +
        // 159.19.
        for (int k = 0; k < 60; k++) {
            apart.addSegment(segment(T0 + 100 + k, 20, 100.0, k));
        }
        unlocated.getTraceList().addTrace(new Trace(apart, HHZ, null));
        // Event order matters: the tests take index 0 as the located event and index 1 as the
        // unlocated one.
        return List.of(new Event(new EventDescriptor(), solutions, located, traces), unlocated);
    }

    /**
     * A new SeedManager writes each time, into a new empty file in the test folder.
     */
    private File write(List<Event> events) throws Exception {
        File file = m_folder.newFile();
        new SeedManager().writeSeedEvents(file.getPath(), events);
        return file;
    }

    /**
     * A fresh reader per call, so nothing read earlier is mixed into the result.
     */
    private static SeedManager read(File file) throws Exception {
        SeedManager reader = new SeedManager();
        reader.readSeed(file);
        return reader;
    }

    /**
     * Joins the segments' samples in the order given, copying getSampleCount values from each.
     * Used to build the expected content of merged segments.
     */
    private static double[] samples(Segment... segments) {
        double[] all = new double[0];
        for (Segment segment : segments) {
            int length = all.length;
            all = Arrays.copyOf(all, length + segment.getSampleCount());
            System.arraycopy(segment.getSamples(), 0, all, length, segment.getSampleCount());
        }
        return all;
    }

    /**
     * The channel is compared with equals, so station, channel, network and location must all come
     * back unchanged.
     */
    private static void assertPick(Pick pick, double time, String phase, ChannelInfo channel) {
        assertEquals(time, pick.getPickTime(), TIME);
        assertEquals(phase, pick.getPhaseType());
        assertEquals(channel, pick.getChannelInfo());
    }

    // What writeSeedEvents writes, getEvents gives back.
    @Test
    public void writtenEventsComeBackFromGetEvents() throws Exception {
        List<Event> written = events();
        SeedManager reader = read(write(written));
        List<Event> events = reader.getEvents();
        // One event is read back for each time span written.
        assertEquals(2, events.size());

        Event event = events.get(0);
        assertEquals(T0, event.getMinTime(), TIME);
        // The latest time comes from HHN at T0 + 40.98, not from HHZ.
        assertEquals(T0 + 1.0 + 1999 / 50.0, event.getMaxTime(), TIME);
        assertEquals(2, event.getTraceList().getTraceCount());
        Trace z = event.getTraceList().getTrace(HHZ);
        assertEquals(45.5, z.getChannelInfo().getLatitude(), 1e-6);
        assertEquals(100.0, z.getChannelInfo().getElevation(), 0.1);
        assertEquals(-90.0, z.getChannelInfo().getDip(), 0.1);
        SegmentList segments = z.getSegmentList();
        // The segments of 1500 and 500 samples follow on and come back as one of 2000; the segment
        // after the gap stays separate.
        assertEquals("contiguous segments merged, the one after a gap not", 2, segments.getSegmentCount());
        SegmentList writtenZ = written.get(0).getTraceList().getTrace(0).getSegmentList();
        assertArrayEquals(samples(writtenZ.getSegment(0), writtenZ.getSegment(1)), segments.getSegment(0).getSamples(), 0);
        assertArrayEquals(writtenZ.getSegment(2).getSamples(), segments.getSegment(1).getSamples(), 0);
        assertEquals(T0 + 30.0, segments.getSegment(1).getStartTime(), TIME);
        assertEquals(T0 + 32.99, z.getTimeEnd(), TIME);
        // The response comes from the station header: the same amplitudes.
        FilterGroup response = z.getChannelResponse().getFilterGroup();
        FilterGroup writtenResponse = written.get(0).getTraceList().getTrace(0).getChannelResponse().getFilterGroup();
        // Only the magnitude of the response is compared, at three frequencies, with a relative
        // tolerance of 1e-6.
        for (double frequency : new double[] {0.01, 1.0, 10.0}) {
            double amplitude = writtenResponse.getFreqResponse(frequency, 0).abs();
            assertEquals(amplitude, response.getFreqResponse(frequency, 0).abs(), amplitude * 1e-6);
        }
        Trace n = event.getTraceList().getTrace(HHN);
        assertEquals(50.0, n.getSegmentList().getSegment(0).getSampleRate(), 0);
        assertArrayEquals(written.get(0).getTraceList().getTrace(1).getSegmentList().getSegment(0).getSamples(),
                n.getSegmentList().getSegment(0).getSamples(), 0);

        // The preferred solution comes first, each solution with its own picks.
        assertEquals(2, event.getSolutionList().getSolutionCount());
        // getPrefSolution must return the solution written as preferred, and the checks below show
        // it is also at index 0.
        Solution located = event.getSolutionList().getPrefSolution();
        assertEquals(T0 - 5.25, located.getOrigin().getTOrigin(), TIME);
        assertEquals(45.1, located.getOrigin().getLatitude(), 1e-6);
        assertEquals(-75.2, located.getOrigin().getLongitude(), 1e-6);
        assertEquals(10.5, located.getOrigin().getDepth(), 0.01);
        assertEquals("OTTAWA VALLEY", located.getRegionName());
        assertEquals(2, located.getMagnitudeList().getMagnitudeCount());
        assertEquals(3.2, located.getMagnitudeList().getMagnitude(0).getAvgMagnitude(), 0.01);
        assertEquals("ML", located.getMagnitudeList().getMagnitude(0).getMagType());
        assertEquals(3.5, located.getMagnitudeList().getMagnitude(1).getAvgMagnitude(), 0.01);
        assertEquals("MN", located.getMagnitudeList().getMagnitude(1).getMagType());
        PickList picks = located.getPickList();
        assertEquals(2, picks.getPickCount());
        assertPick(picks.getPick(0), T0 + 2.5, "P", HHZ);
        assertPick(picks.getPick(1), T0 + 4.75, "S", HHN);
        Solution other = event.getSolutionList().getSolution(1);
        assertEquals(T0 - 6.0, other.getOrigin().getTOrigin(), TIME);
        assertEquals(1, other.getPickList().getPickCount());
        assertPick(other.getPickList().getPick(0), T0 + 2.0, "Pn", HHZ);
        // In the first time span, the two hypocenters carry 2 and 1 phases, which match the pick
        // counts of the two solutions.
        TimeSpanControl control = reader.getTimeSpanControls().get(0);
        assertEquals(2, control.getPhases(control.getHypocenters().get(0)).size());
        assertEquals(1, control.getPhases(control.getHypocenters().get(1)).size());
        // A source equal by its key is found in a set, whatever its text.
        CitedSource32 source = reader.getAbbreviationControl().getCitedSource(control.getHypocenters().get(1).getOriginSourceKey());
        // Two CitedSource32 objects with the same key and different text must be equal and hash
        // alike, or the set lookup fails.
        assertTrue(new HashSet<>(List.of(source)).contains(new CitedSource32(source.getSourceKey(), "OTHER", null, null)));

        // new Event(): one empty solution, and its 60 segments apart.
        Event unlocated = events.get(1);
        assertEquals(1, unlocated.getSolutionList().getSolutionCount());
        Solution empty = unlocated.getSolutionList().getSolution(0);
        assertEquals(0.0, empty.getOrigin().getTOrigin(), 0);
        assertEquals(0, empty.getMagnitudeList().getMagnitudeCount());
        assertEquals(0, empty.getPickList().getPickCount());
        SegmentList apart = unlocated.getTraceList().getTrace(0).getSegmentList();
        assertEquals(60, apart.getSegmentCount());
        assertArrayEquals(written.get(1).getTraceList().getTrace(0).getSegmentList().getSegment(59).getSamples(),
                apart.getSegment(59).getSamples(), 0);
        assertEquals(T0 + 100, unlocated.getMinTime(), TIME);
        // The end is the last sample of the 60th segment: T0 + 159 + 19 / 100.
        assertEquals(T0 + 159.19, unlocated.getMaxTime(), TIME);
    }

    // The indexes, filled once the rest is written, point where the headers and records are.
    @Test
    public void writeSeedFillsTheIndexesWithTheWrittenSequenceNumbers() throws Exception {
        // The raw bytes are kept so that each indexed sequence number can be checked against the
        // header of the record it names.
        File file = write(events());
        byte[] bytes = Files.readAllBytes(file.toPath());
        SeedManager reader = read(file);

        List<StationSequenceNumber> stations = reader.getStationHeaderIndex().getStations();
        assertEquals(1, stations.size());
        assertEquals("STA", stations.get(0).getId());
        // A station header record starts with its six-digit sequence number, then 'S', then a
        // space.
        assertEquals(String.format("%06dS ", stations.get(0).getSequenceNumber()), header(bytes, stations.get(0).getSequenceNumber()));
        List<TimeSpan> spans = reader.getTimeSpanIndex().getSpans();
        assertEquals(2, spans.size());
        for (TimeSpan span : spans) {
            assertEquals(String.format("%06dT ", span.getSequenceNumber()), header(bytes, span.getSequenceNumber()));
        }
        // The second time span header goes on in a continuation record.
        int next = spans.get(1).getSequenceNumber() + 1;
        assertEquals(String.format("%06dT*", next), header(bytes, next));

        // Maps sequence number to data record, so an index entry can be matched to the records it
        // names.
        Map<Integer, DataRecord> records = new HashMap<>();
        for (DataRecord record : reader.getDataRecords()) {
            records.put(record.getSequenceNumber(), record);
        }
        int indexed = 0;
        for (TimeSpanControl control : reader.getTimeSpanControls()) {
            for (TimeSeriesIndex74 index : control.getTimeSeries()) {
                int start = index.getStartDataSequence().getSequenceNumber();
                DataRecord first = records.get(start);
                assertEquals(String.format("%06dD ", start), header(bytes, start));
                assertEquals(index.getComponentId().getChannel(), first.getComponentId().getChannel());
                // Each index's start and end times must equal the start time of its first record
                // and the end time of its last.
                assertEquals(first.getRecordStartTime(), index.getStartDataSequence().getTime(), TIME);
                DataRecord last = records.get(index.getEndDataSequence().getSequenceNumber());
                assertEquals(last.getRecordEndTime(), index.getEndDataSequence().getTime(), TIME);
                // Counts the sequence numbers from start to end, inclusive. If the total equals
                // the number of records read, the series together cover exactly as many records as
                // the volume holds.
                indexed += index.getEndDataSequence().getSequenceNumber() - start + 1;
            }
        }
        assertEquals("every data record is in one time series", records.size(), indexed);
    }

    private static String header(byte[] volume, int sequenceNumber) {
        // Records are 4096 bytes, so sequence number n begins at (n - 1) * 4096; for example, n =
        // 3 begins at 8192. The 8 bytes read are the six-digit number, the type letter and the
        // continuation mark.
        return new String(volume, (sequenceNumber - 1) * 4096, 8, StandardCharsets.US_ASCII);
    }

    // Every way in reads the same volume; the limits choose the time spans.
    @Test
    public void readSeedListsTheEventsWithinTheLimits() throws Exception {
        File file = write(events());
        List<Integer> progress = new ArrayList<>();
        SeedManager reader = new SeedManager();
        // The callback gets each progress report; the last one must be 100.
        reader.readSeed(file, (text, percent) -> progress.add(percent));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // 64 is the number of segments written: three HHZ and one HHN in event 1, and sixty in
        // event 2.
        assertEquals(64, reader.getNumberOfTimeSeriesIndex());
        // Zero for both limits lists every event.
        assertEquals(2, reader.getSeedEventList(0, 0).size());
        // Shows the preferred origin time to milliseconds and its first magnitude.
        assertEquals("2010-02-27T06:49:54.750 Mag:3.2", reader.getSeedEventList(0, 0).get(0).toString());

        SeedManager fromFileStream = new SeedManager();
        fromFileStream.readSeed(new FileInputStream(file), file);
        assertEquals(2, fromFileStream.getSeedEventList(0, 0).size());
        SeedManager fromStream = new SeedManager();
        fromStream.readSeed(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        assertEquals(64, fromStream.getNumberOfTimeSeriesIndex());
        // A stream that refuses mark is rejected with IllegalArgumentException.
        // ByteArrayInputStream and BufferedInputStream support mark, so those reads above and
        // below are accepted.
        InputStream noMark = new FileInputStream(file) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertThrows(IllegalArgumentException.class, () -> new SeedManager().readSeed(noMark));

        // Event 1 spans T0 to T0 + 40.98, event 2 T0 + 100 to T0 + 159.19.
        assertEquals(2, reader.getSeedEventList(T0, 0).size());
        assertEquals(1, reader.getSeedEventList(T0 + 0.5, 0).size());
        assertEquals(1, reader.getSeedEventList(0, T0 + 41).size());
        assertEquals(0, reader.getSeedEventList(0, T0 + 40).size());
        assertEquals(1, reader.getSeedEventList(T0 + 100, T0 + 160).size());

        // Without the data: the same list, and traces with their times and no samples.
        SeedManager headersOnly = new SeedManager();
        // Headers only: the listing is the same, and createEvent builds traces with sample counts
        // and times but no sample arrays.
        headersOnly.setDoReadData(false);
        headersOnly.readSeed(file.getPath());
        SeedEventList ids = headersOnly.getSeedEventList(0, 0);
        assertEquals(2, ids.size());
        Trace trace = headersOnly.createEvent(ids.get(0).getTimeSpanControl()).getTraceList().getTrace(HHZ);
        // 2000 is the merged 1500 + 500, known from the headers alone.
        assertEquals(2000, trace.getSegmentList().getSegment(0).getSampleCount());
        assertNull(trace.getSegmentList().getSegment(0).getSamples());
        assertEquals(T0 + 32.99, trace.getTimeEnd(), TIME);

        SeedManager asInt = new SeedManager();
        // Integer decoding must still give exactly the written values, which are whole numbers. A
        // fresh events() can serve as the expected data because the helpers are deterministic.
        asInt.setDecodeToInt(true);
        asInt.readSeed(new BufferedInputStream(new FileInputStream(file)));
        Segment n = asInt.getEvents().get(0).getTraceList().getTrace(HHN).getSegmentList().getSegment(0);
        assertArrayEquals(events().get(0).getTraceList().getTrace(1).getSegmentList().getSegment(0).getSamples(), n.getSamples(), 0);
    }

    /**
     * One HHZ trace of 200 samples at 20 Hz, covering 9.95 s. A positive magnitude copies the
     * origin, 3 s before the start, and one magnitude into the event's existing solution. A
     * magnitude of 0 leaves the event unlocated. The magnitude, cast to int, also seeds the
     * samples.
     */
    private static Event event(double start, double magnitude) {
        Event event = new Event();
        SegmentList segments = new SegmentList();
        segments.addSegment(segment(start, 200, 20.0, (int) magnitude));
        event.getTraceList().addTrace(new Trace(segments, HHZ, null));
        if (magnitude > 0) {
            Solution located = solution(start - 3, magnitude);
            event.getSolutionList().getSolution(0).setOrigin(located.getOrigin());
            event.getSolutionList().getSolution(0).setMagnitudeList(located.getMagnitudeList());
        }
        return event;
    }

    /**
     * Start of each event in the file, in file order, as an offset from T0.
     */
    private static List<Double> starts(File file) throws Exception {
        List<Double> starts = new ArrayList<>();
        for (Event event : read(file).getEvents()) {
            starts.add(event.getMinTime() - T0);
        }
        return starts;
    }

    // Deleting and replacing events rewrites the file.
    @Test
    public void deleteAndReplaceEventsRewriteTheFile() throws Exception {
        File file = write(List.of(event(T0, 2.0), event(T0 + 100, 0), event(T0 + 200, 3.0)));
        SeedManager editor = read(file);
        // Entry 1 of the list is the event at T0 + 100; deleting it leaves 0 and 200.
        editor.deleteSeedEvent(file, editor.getSeedEventList(0, 0).get(1));
        assertEquals(List.of(0.0, 200.0), starts(file));

        editor = read(file);
        // Replacing the event at 0 removes it and appends the new one at the end of the file.
        editor.writeSeedEvents(file.getPath(), event(T0 + 300, 4.0), editor.getSeedEventList(0, 0).get(0));
        assertEquals("the replaced event goes last", List.of(200.0, 300.0), starts(file));
        editor = read(file);
        // With null as the event to replace, the new event is only appended.
        editor.writeSeedEvents(file.getPath(), event(T0 + 400, 0), null);
        assertEquals(List.of(200.0, 300.0, 400.0), starts(file));

        // An id that is not in the file deletes nothing.
        editor = read(file);
        // An id built from a time span that was never written matches no event in the file.
        editor.deleteSeedEvent(file.getPath(), new SeedEventId(new TimeSpanControl(T0 + 5000, T0 + 5010, 1)));
        assertEquals(List.of(200.0, 300.0, 400.0), starts(file));

        editor = read(file);
        SeedEventList ids = editor.getSeedEventList(0, 0);
        // Both ids come from one listing taken before the delete, and both events go in one call.
        editor.deleteSeedEvents(file.getPath(), List.of(ids.get(0), ids.get(2)));
        assertEquals(List.of(300.0), starts(file));
        Event left = read(file).getEvents().get(0);
        // The magnitude and samples show that the survivor is the replacement written for T0 +
        // 300.
        assertEquals(4.0, left.getSolutionList().getSolution(0).getMagnitudeList().getMagnitude(0).getAvgMagnitude(), 0.01);
        assertArrayEquals(event(T0 + 300, 4.0).getTraceList().getTrace(0).getSegmentList().getSegment(0).getSamples(),
                left.getTraceList().getTrace(0).getSegmentList().getSegment(0).getSamples(), 0);
    }

    // A period time span without hypocenter or phases gives an event with one empty solution.
    @Test
    public void timeSpanWithoutHypocenterGivesOneEmptySolution() throws Exception {
        SeedManager writer = new SeedManager();
        // The time span is built in memory and edited before anything is written.
        writer.createSeedFromEvents(List.of(event(T0, 2.0)));
        TimeSpanControl control = writer.getTimeSpanControls().get(0);
        // Drops the blockettes of type 71 and sets the span's flag to P, so the span keeps only
        // its data. writeSeed then writes these edited controls.
        control.getBlocketteList().removeIf(blockette -> blockette.getType() == 71);
        control.getTimeSpan().setTimeSpanFlag("P");
        File file = m_folder.newFile();
        writer.writeSeed(file);

        SeedManager reader = read(file);
        SeedEventId id = reader.getSeedEventList(0, 0).get(0);
        // With no hypocenter, the listing shows the span's start and a duration: 200 samples at 20
        // Hz span 9.95 s, shown as 9s.
        assertEquals("2010-02-27T06:50:00.000 Dur:9s", id.toString());
        Event event = reader.createEvent(id.getTimeSpanControl());
        assertEquals(1, event.getSolutionList().getSolutionCount());
        Solution solution = event.getSolutionList().getPrefSolution();
        assertEquals(0.0, solution.getOrigin().getTOrigin(), 0);
        assertEquals(0, solution.getMagnitudeList().getMagnitudeCount());
        assertEquals(0, solution.getPickList().getPickCount());
        assertEquals(200, event.getTraceList().getTrace(0).getSegmentList().getSegment(0).getSampleCount());
    }

    /**
     * Rewrites the single-record control headers of a volume that the library wrote into SEED
     * version 2.2, which lacks the fields added in 2.3: blockette 10's volume time, organization
     * and label, 50's network, 71's region codes and name, 72's source key and network, 74's
     * network.
     */
    private static byte[] toVersion22(byte[] volume) {
        // Reads from the original array and writes into a copy, so rewriting one record never
        // changes the bytes still to be read.
        byte[] converted = volume.clone();
        for (int record = 0; record < volume.length; record += 4096) {
            /**
             * Byte 6 is the record type: only V, A, S and T records are rewritten, and data
             * records are left as they are.
             */
            if ("VAST".indexOf(volume[record + 6]) < 0) {
                continue;
            }
            String blockettes = new String(volume, record + 8, 4088, StandardCharsets.US_ASCII);
            StringBuilder older = new StringBuilder();
            /**
             * Each blockette starts with a 3-digit type and a 4-digit length that includes those 7
             * characters. The walk stops at a blank type, which is the padding, or when fewer than
             * 7 characters are left.
             */
            for (int i = 0; i + 7 <= blockettes.length() && !blockettes.substring(i, i + 3).isBlank(); ) {
                int type = Integer.parseInt(blockettes.substring(i, i + 3));
                int length = Integer.parseInt(blockettes.substring(i + 3, i + 7));
                String body = blockettes.substring(i + 7, i + length);
                int end = body.length();
                if (type == 10) {
                    // The first four characters are the version, replaced with " 2.2"; the body is
                    // then cut just after its second '~'.
                    body = " 2.2" + body.substring(4);
                    end = body.indexOf('~', body.indexOf('~') + 1) + 1;
                }
                else if (type == 50 || type == 74) {
                    // Blockettes 50 and 74 lose their last 2 characters, and 72 loses its last 4.
                    end -= 2;
                }
                else if (type == 72) {
                    end -= 4;
                }
                else if (type == 71) {
                    // Time~, key, latitude, longitude, depth, count, then per magnitude value type~ key.
                    end = body.indexOf('~') + 33;
                    for (int magnitudes = Integer.parseInt(body.substring(end - 2, end)); magnitudes > 0; magnitudes--) {
                        end = body.indexOf('~', end) + 3;
                    }
                }
                // The new length is the shortened body plus the 7 header characters.
                older.append(String.format("%03d%04d", type, end + 7)).append(body, 0, end);
                i += length;
            }
            /**
             * Pads the rebuilt blockettes with spaces to the 4088 bytes after the 8-byte header,
             * so the record stays 4096 bytes.
             */
            byte[] padded = String.format("%-4088s", older).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(padded, 0, converted, record + 8, 4088);
        }
        return converted;
    }

    // Blockettes of a version 2.2 volume hold no network: channels match with the network in question.
    @Test
    public void version22VolumeReadsWithoutTheVersion23Fields() throws Exception {
        // Only event 1 is written and converted.
        List<Event> written = events().subList(0, 1);
        File file = m_folder.newFile();
        Files.write(file.toPath(), toVersion22(Files.readAllBytes(write(written).toPath())));

        SeedManager reader = read(file);
        assertEquals(2.2, reader.getVersion(), 0);
        Event event = reader.getEvents().get(0);
        assertEquals(2, event.getTraceList().getTraceCount());
        // The data records say XX; the station header says nothing.
        Trace z = event.getTraceList().getTrace(0);
        // The channel read back differs from HHZ under equals. It matches under
        // equalsWithNetworkInQuestion, but not once the location differs.
        assertNotEquals(HHZ, z.getChannelInfo());
        assertTrue(z.getChannelInfo().equalsWithNetworkInQuestion(HHZ));
        assertFalse(z.getChannelInfo().equalsWithNetworkInQuestion(
                new ChannelInfo(0, "STA", "HHZ", "XX", "01", ON, 0, 0, 0, 0, 0, 0)));
        // The two segments that follow on still merge into 2000 samples.
        assertEquals(2, z.getSegmentList().getSegmentCount());
        assertEquals(2000, z.getSegmentList().getSegment(0).getSampleCount());
        Solution solution = event.getSolutionList().getPrefSolution();
        // The region name was cut from blockette 71, so it comes back null.
        assertNull(solution.getRegionName());
        assertEquals(2, solution.getMagnitudeList().getMagnitudeCount());
        assertEquals(3.5, solution.getMagnitudeList().getMagnitude(1).getAvgMagnitude(), 0.01);
        assertEquals(2, solution.getPickList().getPickCount());
        assertEquals("S", solution.getPickList().getPick(1).getPhaseType());
        assertTrue(solution.getPickList().getPick(1).getChannelInfo().equalsWithNetworkInQuestion(HHN));
    }

    // What is no SEED volume, or holds a record of no known type, raises SeedReaderException.
    @Test
    public void readingWhatIsNoSeedVolumeThrows() throws Exception {
        byte[] volume = Files.readAllBytes(write(events()).toPath());
        File file = m_folder.newFile();

        // 200 copies of a 24-character line: 4800 bytes of text and no SEED headers.
        Files.write(file.toPath(), "This is no SEED volume.\n".repeat(200).getBytes(StandardCharsets.US_ASCII));
        assertThrows(SeedReaderException.class, () -> new SeedManager().readSeed(file));
        byte[] unknown = volume.clone();
        // Sets the type letter of the last record to 'X'; the message must name it exactly.
        unknown[volume.length - 4096 + 6] = 'X';
        Files.write(file.toPath(), unknown);
        SeedReaderException e = assertThrows(SeedReaderException.class, () -> new SeedManager().readSeed(file));
        assertEquals("Unknown record type:X", e.getMessage());
        // A volume cut 100 bytes short, so its last record is incomplete.
        Files.write(file.toPath(), Arrays.copyOf(volume, volume.length - 100));
        assertThrows(SeedReaderException.class, () -> new SeedManager().readSeed(file));
        // A missing file raises FileNotFoundException rather than SeedReaderException.
        assertThrows(FileNotFoundException.class, () -> new SeedManager().readSeed(new File(m_folder.getRoot(), "missing.seed")));
    }
}
