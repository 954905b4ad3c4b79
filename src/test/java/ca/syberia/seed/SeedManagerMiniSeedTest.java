/*
 * Tests how SeedManager reads and writes data-only miniSEED volumes: round trips through
 * writeMiniSeedEvents, hand-built records in both byte orders and mixed sizes, header fields that
 * set the sample rate and start time, records with no blockette 1000, and data records packed
 * inside the logical records of a full volume. The record helper builds each raw record field by
 * field at fixed SEED header offsets, and write concatenates such buffers into a temporary file.
 * read then parses that file, requires a data-only volume holding exactly one event, and returns
 * its traces. Tests then patch single header bytes to reach each case.
 */
package ca.syberia.seed;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.Event;
import ca.syberia.earthquake.Segment;
import ca.syberia.earthquake.SegmentList;
import ca.syberia.earthquake.Trace;
import ca.syberia.earthquake.TraceList;
import ca.syberia.miniSeed.MiniSeed;
import ca.syberia.miniSeed.SeedReaderException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class SeedManagerMiniSeedTest {
    /** 2010,058,06:50:00 */
    private static final double START = 1267253400.0;

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so the files that write
     * and newFile create never outlive one test.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * A data record of 2^exponent bytes: blockette 1000 at byte 48, the data at byte 64, and a
     * header saying 2010,058,06:50:second.0000, 100 samples per second, no flags and no time
     * correction.
     */
    private static ByteBuffer record(ByteOrder order, int exponent, String channel, int second, int encoding,
                                     int count, byte[] data) {
        // The buffer is zero-filled, so every field not written below, and every byte past the
        // data, is 0.
        ByteBuffer record = ByteBuffer.allocate(1 << exponent).order(order);
        // Sequence number, quality 'D', a reserved blank, station padded to five characters,
        // location, channel and network fill bytes 0 to 19 of the fixed header, so the channel
        // must be exactly three characters.
        record.put(("000001D STA  00" + channel + "XX").getBytes(StandardCharsets.US_ASCII));
        // The start time: year, day of year, hour, minute, second, an unused byte, then
        // ten-thousandths of a second at byte 28, which tests later overwrite.
        record.putShort((short) 2010).putShort((short) 58).put((byte) 6).put((byte) 50).put((byte) second)
                .put((byte) 0).putShort((short) 0);
        // Sample count at byte 30, then rate factor 100 and multiplier 1 at bytes 32 and 34, which
        // give 100 samples per second.
        record.putShort((short) count).putShort((short) 100).putShort((short) 1);
        // Activity, I/O and quality flags are zero and byte 39 counts one blockette. The time
        // correction at 40 is zero, data starts at 64 and the first blockette is at 48.
        record.put(new byte[] {0, 0, 0, 1}).putInt(0).putShort((short) 64).putShort((short) 48);
        // Blockette 1000 with no next blockette. Its word-order byte follows the buffer's order,
        // and its exponent gives the record length, e.g. 9 for 512 bytes.
        record.putShort((short) 1000).putShort((short) 0).put((byte) encoding)
                .put((byte) (order == ByteOrder.BIG_ENDIAN ? 1 : 0)).put((byte) exponent).put((byte) 0);
        // The data always starts at byte 64, so it must fit in 2^exponent - 64 bytes.
        record.position(64);
        record.put(data);
        return record;
    }

    /** The values as 16-bit (width 2) or 32-bit integers in the given order. */
    private static byte[] ints(ByteOrder order, int width, double[] values) {
        // Each value is cast with truncation, and a value out of range for the width wraps rather
        // than failing.
        ByteBuffer data = ByteBuffer.allocate(width * values.length).order(order);
        for (double value : values) {
            if (width == 2) {
                data.putShort((short) value);
            }
            else {
                data.putInt((int) value);
            }
        }
        // The backing array has exactly width * values.length bytes, since allocate sizes it to
        // that.
        return data.array();
    }

    /**
     * Consecutive integers from first, e.g. ramp(-100, 3) gives -100, -99, -98.
     */
    private static double[] ramp(int first, int count) {
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + i;
        }
        return values;
    }

    private File write(ByteBuffer... records) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (ByteBuffer record : records) {
            // The whole backing array is written whatever the buffer's position, so each record
            // adds exactly 2^exponent bytes.
            bytes.write(record.array());
        }
        File file = m_folder.newFile();
        Files.write(file.toPath(), bytes.toByteArray());
        return file;
    }

    private static TraceList read(File file) throws Exception {
        SeedManager manager = new SeedManager();
        manager.readSeed(file);
        // A file of bare data records must be detected as a data-only volume before its events are
        // read.
        assertTrue(manager.isDataOnlyVolume());
        List<Event> events = manager.getEvents();
        assertEquals(1, events.size());
        return events.get(0).getTraceList();
    }

    private static Segment onlySegment(Trace trace) {
        // The channel description is the failure message, which shows which trace split into
        // several segments.
        assertEquals(trace.getChannelInfo().toString(), 1, trace.getSegmentList().getSegmentCount());
        return trace.getSegmentList().getSegment(0);
    }

    private static Trace trace(double[] samples, double start, double rate, String channel) {
        SegmentList segments = new SegmentList();
        // One continuous segment, so a trace read back should also hold a single segment.
        segments.addSegment(new Segment(samples, start, samples.length, rate, 0, 0));
        return new Trace(segments, new ChannelInfo(0, "STA", channel, "XX", "00", START, 0, 45.5, -75.6, 100.0, 0, -90), null);
    }

    @Test
    public void writtenMiniSeedReadsBackAsDataOnlyVolume() throws Exception {
        // Values near 1000 with spikes of 300000 every 97th sample, then two near the 32-bit
        // limits, all compared exactly after the round trip.
        double[] wide = new double[5000];
        for (int i = 0; i < wide.length; i++) {
            wide[i] = Math.round(1000 * Math.sin(i / 10.0)) + (i % 97 == 0 ? 300000 : 0);
        }
        wide[10] = 2000000000;
        wide[11] = -2000000000;
        double[] slow = ramp(-150, 300);
        Event event = new Event();
        event.getTraceList().addTrace(trace(wide, START, 100.0, "HHZ"));
        // A start that is not a whole second and a rate below 1 Hz check that both fractions
        // survive the write.
        event.getTraceList().addTrace(trace(slow, START + 0.0695, 2.5, "LHZ"));
        File file = new File(m_folder.getRoot(), "written.mseed");
        new SeedManager().writeMiniSeedEvents(file, Arrays.asList(event));

        // 4096-byte records, the HHZ samples needing more than one.
        byte[] bytes = Files.readAllBytes(file.toPath());
        // A length that is a multiple of 4096 shows every record is padded to the full 4096 bytes.
        assertEquals(0, bytes.length % 4096);
        assertTrue(bytes.length > 2 * 4096);
        assertTrue(new SeedManager().validSeedFile(file));

        TraceList traces = read(file);
        assertEquals(2, traces.getTraceCount());
        Segment first = onlySegment(traces.getTrace(0));
        assertEquals("HHZ", traces.getTrace(0).getChannelInfo().getChannelName());
        assertArrayEquals(wide, first.getSamples(), 0.0);
        assertEquals(START, first.getStartTime(), 1e-6);
        assertEquals(100.0, first.getSampleRate(), 0.0);
        Segment second = onlySegment(traces.getTrace(1));
        assertArrayEquals(slow, second.getSamples(), 0.0);
        assertEquals(START + 0.0695, second.getStartTime(), 1e-6);
        assertEquals(2.5, second.getSampleRate(), 0.0);
    }

    @Test
    public void readsDataOnlyVolumeOfEitherByteOrderAndMixedRecordSizes() throws Exception {
        // The same four records are built and read once per byte order, with the word-order byte
        // of each blockette 1000 matching.
        for (ByteOrder order : new ByteOrder[] {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
            // Two channels interleaved; each goes on one second later in its second record. The
            // sizes go from 4096 to 512 bytes and back.
            File file = write(record(order, 12, "HHZ", 0, 3, 100, ints(order, 4, ramp(0, 100))),
                    record(order, 9, "HHN", 0, 1, 100, ints(order, 2, ramp(-100, 100))),
                    record(order, 12, "HHZ", 1, 1, 100, ints(order, 2, ramp(100, 100))),
                    record(order, 9, "HHN", 1, 3, 100, ints(order, 4, ramp(0, 100))));

            TraceList traces = read(file);
            assertEquals(order.toString(), 2, traces.getTraceCount());
            assertEquals("HHZ", traces.getTrace(0).getChannelInfo().getChannelName());
            // Records of 4-byte and 2-byte samples join into one segment, as the second HHZ record
            // starts exactly 100 samples (1 s at 100 Hz) after the first.
            assertArrayEquals(ramp(0, 200), onlySegment(traces.getTrace(0)).getSamples(), 0.0);
            assertEquals(START, onlySegment(traces.getTrace(0)).getStartTime(), 1e-6);
            assertEquals("HHN", traces.getTrace(1).getChannelInfo().getChannelName());
            assertArrayEquals(ramp(-100, 200), onlySegment(traces.getTrace(1)).getSamples(), 0.0);
        }
    }

    @Test
    public void recordHeadersGiveRateAndStartTime() throws Exception {
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        // The limits of each width, plus -1, check sign extension when decoding.
        double[] extremes16 = {-32768, 32767, -1};
        double[] extremes32 = {-2147483648.0, 2147483647.0, -1};
        // Blockette 1001 first (-25 microseconds), pointing on to blockette 1000 at byte 56.
        ByteBuffer withMicros = record(order, 9, "HH1", 7, 3, 3, ints(order, 4, extremes32));
        // Byte 53 is the microsecond byte of blockette 1001. The 1000 moves to offset 56, its
        // encoding, word order and exponent now sitting at 60, 61 and 62.
        withMicros.putShort(48, (short) 1001).putShort(50, (short) 56).put(53, (byte) -25).putShort(56, (short) 1000)
                .putShort(58, (short) 0).put(60, (byte) 3).put(61, (byte) 1).put(62, (byte) 9);
        ByteBuffer corrected = record(order, 9, "HH2", 7, 1, 3, ints(order, 2, extremes16));
        ByteBuffer alreadyCorrected = record(order, 9, "HH3", 7, 3, 3, ints(order, 4, extremes32));
        ByteBuffer multiplied = record(order, 9, "HH4", 7, 3, 3, ints(order, 4, extremes32));
        // Factor and multiplier: 10 / 4, 1 / 10 * 1, 1 / (10 * 2) and 2 * 5 samples per second.
        withMicros.putShort(32, (short) 10).putShort(34, (short) -4);
        corrected.putShort(32, (short) -10).putShort(34, (short) 1);
        alreadyCorrected.putShort(32, (short) -10).putShort(34, (short) -2);
        multiplied.putShort(32, (short) 2).putShort(34, (short) 5);
        // A time correction of 0.5 s, added unless activity flag bit 1 says it is applied.
        corrected.putInt(40, 5000);
        alreadyCorrected.putInt(40, 5000).put(36, (byte) 0x02);
        for (ByteBuffer record : new ByteBuffer[] {withMicros, corrected, alreadyCorrected, multiplied}) {
            // 695 ten-thousandths puts each start 0.0695 s after second 7.
            record.putShort(28, (short) 695);
        }

        TraceList traces = read(write(withMicros, corrected, alreadyCorrected, multiplied));
        assertEquals(4, traces.getTraceCount());
        // From the factor and multiplier pairs: 10/4 = 2.5, 1/10 = 0.1, 1/(10*2) = 0.05 and 2*5 =
        // 10.
        double[] rates = {2.5, 0.1, 0.05, 10.0};
        // Only the second record adds its 0.5 s correction. The first subtracts its 25
        // microseconds.
        double[] starts = {START + 7.0695 - 0.000025, START + 7.5695, START + 7.0695, START + 7.0695};
        for (int i = 0; i < 4; i++) {
            Segment segment = onlySegment(traces.getTrace(i));
            assertEquals("rate " + i, rates[i], segment.getSampleRate(), 1e-12);
            assertEquals("start " + i, starts[i], segment.getStartTime(), 1e-7);
            assertArrayEquals(i == 1 ? extremes16 : extremes32, segment.getSamples(), 0.0);
        }
    }

    @Test
    public void recordWithoutBlockette1000() throws Exception {
        ByteOrder order = ByteOrder.LITTLE_ENDIAN;
        ByteBuffer good = record(order, 9, "HHZ", 0, 3, 2, ints(order, 4, ramp(0, 2)));
        // The record size is 2^9 from the exponent in blockette 1000.
        assertEquals(512, MiniSeed.getRecordSize(good.array()));
        ByteBuffer bare = record(order, 9, "HHZ", 0, 3, 2, ints(order, 4, ramp(2, 2)));
        // Byte 39 clears the blockette count and byte 46 the first-blockette offset, so the record
        // points to no blockette at all.
        bare.put(39, (byte) 0).putShort(46, (short) 0);
        try {
            MiniSeed.getRecordSize(bare.array());
            fail("no blockette 1000");
        }
        catch (SeedReaderException e) {
            // expected
        }

        // Nothing says how to decode it: the read fails as a SeedReaderException.
        File file = write(good, bare);
        try {
            new SeedManager().readSeed(file);
            fail("record without blockette 1000");
        }
        catch (SeedReaderException e) {
            // expected
        }
        // A first record without it is no miniSEED.
        assertFalse(new SeedManager().validSeedFile(write(bare, good)));
    }

    /**
     * Data records shorter than the logical records of a full volume are packed into them; slots
     * whose type byte is blank are padding.
     */
    @Test
    public void splitsDataRecordsPackedInLogicalRecordsOfFullVolume() throws Exception {
        double[] samples = new double[400];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = Math.round(1000 * Math.sin(i / 10.0));
        }
        // 300 samples of 8-bit differences fill less than the first 512 bytes of the record.
        Event event = new Event();
        event.getTraceList().addTrace(trace(Arrays.copyOf(samples, 300), START, 100.0, "HHZ"));
        File file = new File(m_folder.getRoot(), "packed.seed");
        new SeedManager().writeSeedEvents(file, Arrays.asList(event));

        byte[] volume = Files.readAllBytes(file.toPath());
        // The written full volume ends with its one data record in the last 4096-byte logical
        // record.
        int at = volume.length - 4096;
        // Byte 6 is the type byte, which must say data.
        assertEquals('D', volume[at + 6]);
        // Blockette 1000 now says 512 bytes; the second slot holds the next 100 samples under the
        // same sequence number; the rest is blank.
        volume[at + 54] = 9;
        ByteOrder order = ByteOrder.BIG_ENDIAN;
        // Second 3 continues the first 300 samples at 100 Hz without a gap, here as 4-byte
        // integers.
        ByteBuffer next = record(order, 9, "HHZ", 3, 3, 100, ints(order, 4, Arrays.copyOfRange(samples, 300, 400)));
        // The six-character sequence number is copied from the first record.
        System.arraycopy(volume, at, next.array(), 0, 6);
        // The second data record takes the next 512-byte slot.
        System.arraycopy(next.array(), 0, volume, at + 512, 512);
        // Blank type bytes in the remaining six slots mark them as padding that the reader must
        // skip.
        Arrays.fill(volume, at + 1024, at + 4096, (byte) ' ');
        Files.write(file.toPath(), volume);

        SeedManager manager = new SeedManager();
        manager.readSeed(file);
        List<Event> events = manager.getEvents();
        // All 400 samples, from both packed records, must come back as one segment.
        assertArrayEquals(samples, onlySegment(events.get(0).getTraceList().getTrace(0)).getSamples(), 0.0);
    }
}
