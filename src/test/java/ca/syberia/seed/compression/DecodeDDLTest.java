package ca.syberia.seed.compression;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Trace;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.seed.SeedManager;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.util.BigEndianReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.*;

/**
 * Full volumes whose data records hold no blockette 1000, so that their channels' data format
 * dictionary entry (blockette 30) says how to decode them; a name without "STEIM" sends them
 * through DecodeDDL and its decoder keys.
 */
public class DecodeDDLTest {
    private static final double START = 1267253400.0;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * Writes the samples as a full volume, then renames its data format "Steim" (format 1, family
     * 50, the Steim1 keys) to name, a 5-letter name, of the given 3-digit family, and takes
     * blockette 1000 out of the data records.
     */
    private File volume(double[] samples, String name, String family) throws Exception {
        SegmentList segments = new SegmentList();
        segments.addSegment(new Segment(samples, START, samples.length, 100.0, 0, 0));
        Event event = new Event();
        event.getTraceList().addTrace(new Trace(segments,
                new ChannelInfo(0, "STA", "HHZ", "XX", "", START, 0, 45.5, -75.6, 100.0, 0, -90), null));
        File file = m_folder.newFile();
        new SeedManager().writeSeedEvents(file, Arrays.asList(event));

        byte[] bytes = Files.readAllBytes(file.toPath());
        int at = new String(bytes, StandardCharsets.ISO_8859_1).indexOf("Steim~0001050");
        assertTrue(at > 0);
        System.arraycopy((name + "~0001" + family).getBytes(StandardCharsets.US_ASCII), 0, bytes, at, 13);
        for (int record = 0; record < bytes.length; record += 4096) {
            if (bytes[record + 6] == 'D') {
                bytes[record + 39] = 0;
                bytes[record + 46] = 0;
                bytes[record + 47] = 0;
            }
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static double[] read(File file, boolean decodeToInt) throws Exception {
        SeedManager manager = new SeedManager();
        manager.setDecodeToInt(decodeToInt);
        manager.readSeed(file);
        SegmentList segments = manager.getEvents().get(0).getTraceList().getTrace(0).getSegmentList();
        assertEquals(1, segments.getSegmentCount());
        return segments.getSegment(0).getSamples();
    }

    @Test
    public void steimKeysDecodeLikeSteim1() throws Exception {
        // Differences of 8, 16 and 32 bits, over three records.
        Random random = new Random(3);
        double[] samples = new double[9000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = Math.round(1000 * Math.sin(i / 10.0)) + (i % 3 == 0 ? random.nextInt(100000) : 0);
        }
        samples[100] = 2000000000;
        samples[101] = -2000000000;

        File steim = volume(samples, "STEIM", "050");
        File ddl = volume(samples, "Diffs", "050");
        assertArrayEquals(samples, read(steim, false), 0.0);
        assertArrayEquals(samples, read(ddl, false), 0.0);
        assertArrayEquals(samples, read(ddl, true), 0.0);
    }

    @Test
    public void textFamiliesGiveTheCharacters() throws Exception {
        File file = volume(new double[] {1, 2, 3}, "Texts", "080");
        // The record holds 14 characters from its data offset (128) on.
        byte[] bytes = Files.readAllBytes(file.toPath());
        int record = bytes.length - 4096;
        System.arraycopy("Log line: OK~!".getBytes(StandardCharsets.US_ASCII), 0, bytes, record + 128, 14);
        bytes[record + 31] = 14;
        Files.write(file.toPath(), bytes);

        double[] expected = new double[14];
        for (int i = 0; i < 14; i++) {
            expected[i] = "Log line: OK~!".charAt(i);
        }
        assertArrayEquals(expected, read(file, false), 0.0);
        assertArrayEquals(expected, read(file, true), 0.0);

        // Family 1 (gain ranged) is not decoded: the read fails.
        try {
            read(volume(new double[] {1, 2, 3}, "Gains", "001"), false);
            fail("gain ranged data");
        }
        catch (SeedReaderException e) {
            // expected
        }
    }

    @Test
    public void bitKeysReadValuesAcrossByteBoundaries() {
        // The first word is the first sample; then a byte of two 4-bit codes, each code 1 taking
        // two 12-bit differences of the bytes that follow.
        DataFormatDictionary30 format = new DataFormatDictionary30(50, 2, 3,
                Arrays.asList("F1 P0 W4 D0-31 C2", "P4 W1 N2 S4,0", "T1 Y2 B12 D C2"), "Packed");
        byte[] data = {0, 0, 0, 100, 0x11, 0x00, 0x58, 0x00, 0x7F, (byte) 0xFF, (byte) 0xFF};
        double[] samples = new DecodeDDL(new BigEndianReader(data), 4, data.length, format).decode();
        assertArrayEquals(new double[] {100, 100 - 2048, 100 - 2048 + 2047, 100 - 2048 + 2047 - 1}, samples, 0.0);
    }
}
