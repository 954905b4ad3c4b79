package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Trace;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class SeedManagerValidTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private static Event event() {
        double[] samples = new double[500];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = Math.round(1000 * Math.sin(i / 10.0));
        }
        SegmentList segments = new SegmentList();
        segments.addSegment(new Segment(samples, 1267253400.0, samples.length, 100.0, 0, 0));
        Event event = new Event();
        event.getTraceList().addTrace(new Trace(segments, new ChannelInfo(0, "STA", "HHZ", "XX", "00",
                1262304000.0, 0, 45.5, -75.6, 100.0, 0, -90), null));
        return event;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(m_folder.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * The volumes that the library writes are valid SEED, other bytes are not, and a missing
     * file is an error.
     */
    @Test
    public void validForWrittenVolumesOnly() throws Exception {
        List<Event> events = List.of(event());
        File full = m_folder.newFile("full.seed");
        File dataless = m_folder.newFile("dataless.seed");
        File mini = m_folder.newFile("mini.mseed");
        new SeedManager().writeSeedEvents(full, events);
        new SeedManager().writeDatalessSeedEvents(dataless, events);
        new SeedManager().writeMiniSeedEvents(mini, events);

        assertTrue(new SeedManager().validSeedFile(full));
        assertTrue(new SeedManager().validSeedFile(dataless.getPath()));
        SeedManager miniManager = new SeedManager();
        assertTrue(miniManager.validSeedFile(mini));
        assertTrue(miniManager.isDataOnlyVolume());

        assertFalse(new SeedManager().validSeedFile(file("text.txt",
                "Not a SEED volume, only some text.\n".getBytes(StandardCharsets.US_ASCII))));
        // The same manager, after a valid volume, does not judge an empty file on that one.
        assertFalse(miniManager.validSeedFile(file("empty", new byte[0])));
        try {
            new SeedManager().validSeedFile(new File(m_folder.getRoot(), "missing.seed"));
            fail("a missing file must throw");
        } catch (FileNotFoundException expected) {
            // as documented
        }
    }

    /**
     * The header rules: a volume must start with blockette 5, 8 or 10; a data record must hold a
     * blockette 1000 in its chain, in either byte order, whose exponent gives the record length.
     */
    @Test
    public void headerRules() throws Exception {
        File full = m_folder.newFile("full.seed");
        new SeedManager().writeSeedEvents(full, List.of(event()));
        byte[] volume = Files.readAllBytes(full.toPath());
        byte[] stationFirst = volume.clone();
        System.arraycopy("011".getBytes(StandardCharsets.US_ASCII), 0, stationFirst, 8, 3);
        assertFalse(new SeedManager().validSeedFile(file("index-first.seed", stationFirst)));

        // A little-endian 512-byte data record: first blockette at 48, a 1000 with exponent 9.
        byte[] record = new byte[512];
        Arrays.fill(record, 8, 20, (byte) ' ');
        System.arraycopy("000001D ".getBytes(StandardCharsets.US_ASCII), 0, record, 0, 8);
        record[46] = 48;
        record[48] = (byte) 0xE8; // 1000
        record[49] = 0x03;
        record[52] = 10;
        record[54] = 9;
        SeedManager manager = new SeedManager();
        assertTrue(manager.validSeedFile(file("little.mseed", record)));
        assertEquals(512, manager.getLogicalRecordLength());
        assertTrue(manager.isDataOnlyVolume());

        byte[] noBlockette1000 = record.clone();
        noBlockette1000[48] = (byte) 0xE9; // 1001, and no next blockette
        assertFalse(new SeedManager().validSeedFile(file("no1000.mseed", noBlockette1000)));
        byte[] noBlockettes = record.clone();
        noBlockettes[46] = 0;
        assertFalse(new SeedManager().validSeedFile(file("none.mseed", noBlockettes)));
    }
}
