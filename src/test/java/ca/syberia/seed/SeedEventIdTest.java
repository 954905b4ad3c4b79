/*
 * Writes two events to a SEED volume and checks the ids that describe them: their display strings,
 * lookups by event before and after the volume is read back, a save and load through Properties
 * that keeps only times and the trace count, and adding and deleting in a SeedEventList. The
 * second test loads from bad properties and checks how the display name cuts and rounds its
 * values.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.Magnitude;
import ca.syberia.earthquake.MagnitudeList;
import ca.syberia.earthquake.Origin;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Solution;
import ca.syberia.earthquake.Trace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

public class SeedEventIdTest {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * A 10 s trace (1000 samples at 100 Hz) from start; located at start + 1.5 s when magnitude > 0.
     */
    private static Event event(double start, String station, double magnitude) {
        double[] samples = new double[1000];
        for (int i = 0; i < samples.length; i++) {
            // A rounded sine of amplitude 1000 with a period of about 63 samples.
            samples[i] = Math.round(1000 * Math.sin(i / 10.0));
        }
        SegmentList segments = new SegmentList();
        segments.addSegment(new Segment(samples, start, samples.length, 100.0, 0, 0));
        Event event = new Event();
        event.getTraceList().addTrace(new Trace(segments, new ChannelInfo(0, station, "HHZ", "XX", "00",
                1262304000.0, 0, 45.5, -75.6, 100.0, 0, -90), null));
        // With magnitude 0 the first solution gets no origin or magnitude, so the id shows a
        // duration instead.
        if (magnitude > 0) {
            Solution solution = event.getSolutionList().getSolution(0);
            Origin origin = new Origin();
            origin.setTOrigin(start + 1.5);
            origin.setLatitude(45.0);
            origin.setLongitude(-75.0);
            origin.setDepth(10.0);
            solution.setOrigin(origin);
            Magnitude value = new Magnitude();
            value.setAvgMagnitude(magnitude);
            value.setMagType("ML");
            MagnitudeList magnitudes = new MagnitudeList();
            magnitudes.addMagnitude(value);
            solution.setMagnitudeList(magnitudes);
        }
        return event;
    }

    /**
     * Ids of written events, their display strings, saved and loaded through Properties, and
     * found again in the volume read back.
     */
    @Test
    public void idsSurviveSaveLoadAndFindTheirEvents() throws Exception {
        Event unlocated = event(1267253400.0, "STA", 0);
        Event located = event(1267260000.0, "STB", 4.25);
        File file = m_folder.newFile("events.seed");
        SeedManager writer = new SeedManager();
        writer.writeSeedEvents(file, List.of(unlocated, located));
        // Dur:9s comes from 1000 samples at 100 Hz spanning 9.99 s from first to last, cut to
        // whole seconds; the located event shows its origin time, start + 1.5 = 08:40:01.500, and
        // its magnitude.
        assertEquals("2010-02-27T06:50:00.000 Dur:9s", writer.findSeedEventId(unlocated).toString());
        assertEquals("2010-02-27T08:40:01.500 Mag:4.25", writer.findSeedEventId(located).toString());
        // An event built anew with the same data gives null from the writer.
        assertNull(writer.findSeedEventId(event(1267253400.0, "STA", 0)));

        SeedManager reader = new SeedManager();
        reader.readSeed(file);
        SeedEventList ids = reader.getSeedEventList(0, 0);
        assertEquals(2, ids.size());
        Properties saved = new Properties();
        ids.get(1).save(saved);
        assertEquals("1", saved.getProperty("NumOfTraces"));
        SeedEventId loaded = SeedEventId.load(saved);
        // The loaded id equals the one it was saved from and no other.
        assertEquals(ids.get(1), loaded);
        assertNotEquals(ids.get(0), loaded);
        // The loaded id holds times only; the full one has the hypocenter of the volume.
        assertEquals("2010-02-27T08:40:00.000 Dur:9s", loaded.toString());
        assertEquals("2010-02-27T08:40:01.500 Mag:4.25", reader.getFullSeedEventId(loaded).toString());
        // The reader never held the unlocated Event object yet finds its id, so the lookup matches
        // on the event's data; a station and time the volume lacks give null.
        assertEquals(ids.get(0), reader.getSeedEventIdFromEvent(unlocated));
        assertNull(reader.getSeedEventIdFromEvent(event(1267270000.0, "STC", 0)));

        SeedEventList list = new SeedEventList();
        list.addAll(ids);
        assertTrue(list.contains(loaded));
        // The first delete succeeds; a second finds nothing and returns false.
        assertTrue(list.deleteEvent(loaded));
        assertEquals(1, list.size());
        assertFalse(list.contains(loaded));
        assertFalse(list.deleteEvent(loaded));
    }

    /**
     * A bad or missing value loads as null; the display string cuts the duration to whole seconds,
     * the time to the millisecond, and rounds the magnitude to two decimals.
     */
    @Test
    public void badPropertiesAndDisplayRules() {
        Properties bad = new Properties();
        bad.setProperty("NumOfTraces", "1");
        bad.setProperty("BeginTime", "not a time");
        bad.setProperty("EndTime", "1267253410.0");
        // A BeginTime that is not a number, a missing BeginTime and a NumOfTraces that is not a
        // number each load as null.
        assertNull(SeedEventId.load(bad));
        bad.remove("BeginTime");
        assertNull(SeedEventId.load(bad));
        bad.setProperty("BeginTime", "1267253400.0");
        bad.setProperty("NumOfTraces", "one");
        assertNull(SeedEventId.load(bad));
        bad.setProperty("NumOfTraces", "2");
        // With all three valid, the duration is EndTime minus BeginTime, 10 s, and the time-span
        // control holds one time series per trace.
        SeedEventId id = SeedEventId.load(bad);
        assertEquals(10.0, id.getDuration(), 1e-4);
        assertEquals(2, id.getTimeSpanControl().getTimeSeries().size());

        // 0.0695 s shows as .069 because the millisecond is cut, not rounded; 59.9 s shows as 59s
        // and 4.256 as 4.26.
        assertEquals("2010-02-27T06:50:00.069 Dur:59s",
                SeedEventId.getEventDisplayName(1267253400.0695, 59.9, false, 0));
        assertEquals("2010-02-27T06:50:00.069 Mag:4.26",
                SeedEventId.getEventDisplayName(1267253400.0695, 59.9, true, 4.256));
    }
}
