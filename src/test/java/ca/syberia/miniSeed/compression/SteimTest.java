/*
 * Checks the Steim1 and Steim2 decoders against frames built here word by word, in both byte
 * orders, covering every difference width and the code and dnib pairs that have no layout. It then
 * checks the warnings for a wrong reverse integration constant or too high a sample count, and
 * round-trips samples through the encoder one record at a time. frames, pack and bytes lay out the
 * input words, and integrate gives the samples each test expects.
 */
package ca.syberia.miniSeed.compression;

import ca.syberia.miniSeed.DataRecord;
import ca.syberia.util.BigEndianReader;
import ca.syberia.util.EndianReader;
import ca.syberia.util.LittleEndianReader;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

public class SteimTest {
    /**
     * Each decoding test runs once per order, reading the frames through the matching EndianReader
     * subclass.
     */
    private static final ByteOrder[] ORDERS = {ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN};

    /**
     * Steim frames whose word i + 1 (counting on over the frames, 15 words to a frame after its
     * codes) is words[i] with the two-bit code codes[i]. Little-endian frames are laid out as such
     * writers do: the bytes of 8-bit differences in turn, each 16-bit half of Steim1 swapped,
     * every other word swapped whole.
     */
    private static EndianReader frames(boolean steim2, ByteOrder order, int[] codes, int[] words) {
        // Rounds up to whole frames: 18 words need two frames, 9 need one.
        int frameCount = (codes.length + 14) / 15;
        ByteBuffer buffer = ByteBuffer.allocate(64 * frameCount).order(order);
        for (int frame = 0; frame < frameCount; frame++) {
            int codeWord = 0;
            // Word 0 of each frame is its code word, so data fill words 1 to 15; in the last frame
            // the loop stops when the codes run out, and the remaining words stay zero.
            for (int w = 1; w < 16 && frame * 15 + w - 1 < codes.length; w++) {
                int code = codes[frame * 15 + w - 1];
                int word = words[frame * 15 + w - 1];
                int at = 64 * frame + 4 * w;
                // The code of word w goes to bits 2*(15-w): word 1 at bits 28-29, word 15 at bits
                // 0-1, and the top two bits, for word 0, stay 0.
                codeWord |= code << (2 * (15 - w));
                if (code == 1) {
                    // Bytes of 8-bit differences keep their stream order in either layout, so the
                    // order is switched to big-endian for this one put and then restored.
                    buffer.order(ByteOrder.BIG_ENDIAN).putInt(at, word).order(order);
                }
                else if (code == 2 && !steim2) {
                    // Steim1 16-bit pairs keep the high half first; only the bytes inside each
                    // half follow the chosen order.
                    buffer.putShort(at, (short) (word >> 16)).putShort(at + 2, (short) word);
                }
                else {
                    buffer.putInt(at, word);
                }
            }
            // The code word is written after the loop, once every code of the frame has been ORed
            // in.
            buffer.putInt(64 * frame, codeWord);
        }
        return order == ByteOrder.BIG_ENDIAN ? new BigEndianReader(buffer.array()) : new LittleEndianReader(buffer.array());
    }

    /** A word of count differences of the given width, below the two-bit dnib (Steim2). */
    private static int pack(int dnib, int bits, int... differences) {
        // Each difference is masked to the width and the first lands in the highest bits: pack(3,
        // 10, -512, 511, 1) gives 3<<30 | 0x200<<20 | 0x1FF<<10 | 1.
        int word = dnib << 30;
        for (int i = 0; i < differences.length; i++) {
            word |= (differences[i] & ((1 << bits) - 1)) << (bits * (differences.length - 1 - i));
        }
        return word;
    }

    private static int bytes(int a, int b, int c, int d) {
        // Four 8-bit differences fill all 32 bits, so the word has no room for a dnib.
        return pack(0, 8, a, b, c, d);
    }

    /** The samples from x0 on: the first difference is the step from the record before, so dropped. */
    private static double[] integrate(int x0, int... differences) {
        // At least one difference is needed, since samples[0] is set unconditionally; integrate(5,
        // 99, 1, -2) gives 5, 6, 4.
        double[] samples = new double[differences.length];
        int value = x0;
        samples[0] = x0;
        for (int i = 1; i < differences.length; i++) {
            value += differences[i];
            samples[i] = value;
        }
        return samples;
    }

    /**
     * Sixteen differences, reaching the limits of each Steim1 width; with x0 = 5 the first, 99, is
     * dropped and the last sample is -1999899992, still within int.
     */
    private static final int[] STEIM1_DIFFERENCES = {99, 1, -2, 3, 300, -300, 100000, -128, 127, 0, 0,
            -32768, 32767, -2000000000, 1, 2};

    /** Codes 1, 2, 3 and 0 over two frames; the last word holds two differences of padding. */
    private static EndianReader steim1(ByteOrder order, int last) {
        // Words 1 and 2 of the first frame carry x0 and the last sample; word 6 holds 12345 and
        // the next eight words hold zeros, all under code 0, so the decoder must skip them; the
        // second frame holds the last three data words.
        int[] codes = {0, 0, 1, 2, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 1};
        int[] words = {5, last, bytes(99, 1, -2, 3), pack(0, 16, 300, -300), 100000, 12345, bytes(-128, 127, 0, 0),
                0, 0, 0, 0, 0, 0, 0, 0, pack(0, 16, -32768, 32767), -2000000000, bytes(1, 2, 3, 4)};
        return frames(false, order, codes, words);
    }

    @Test
    public void steim1DecodesEachDifferenceWidthFromTheIntegrationConstant() {
        double[] expected = integrate(5, STEIM1_DIFFERENCES);
        for (ByteOrder order : ORDERS) {
            // The expected last sample is written as the reverse integration constant, so no
            // warning is due.
            EndianReader reader = steim1(order, (int) expected[expected.length - 1]);
            // The 128 equals the size of the two 64-byte frames built here.
            assertArrayEquals(order.toString(), expected, new DecodeSteim1(reader, expected.length, 128).decode(), 0.0);
        }
    }

    @Test
    public void steim2DecodesEachNibbleCode() {
        // 28 differences at the limits of each Steim2 layout: four bytes, one of 30 bits, two of
        // 15, three of 10, five of 6, six of 5 and seven of 4.
        int[] differences = {50, -1, 2, -3, 400000000, -16384, 16383, -512, 511, 1, -32, 31, 0, 1, -1,
                -16, 15, 2, -2, 3, -3, -8, 7, 1, -1, 0, 2, -2};
        double[] expected = integrate(-7, differences);
        // Code 1 for the bytes, code 2 with dnib 1 to 3 for one, two or three differences, and
        // code 3 with dnib 0 to 2 for five, six or seven.
        int[] codes = {0, 0, 1, 2, 2, 2, 3, 3, 3};
        int[] words = {-7, (int) expected[expected.length - 1], bytes(50, -1, 2, -3), pack(1, 30, 400000000),
                pack(2, 15, -16384, 16383), pack(3, 10, -512, 511, 1), pack(0, 6, -32, 31, 0, 1, -1),
                pack(1, 5, -16, 15, 2, -2, 3, -3), pack(2, 4, -8, 7, 1, -1, 0, 2, -2)};
        for (ByteOrder order : ORDERS) {
            assertArrayEquals(order.toString(), expected,
                    new DecodeSteim2(frames(true, order, codes, words), expected.length, 64).decode(), 0.0);
            // dnib 0 is no layout for code 2, nor dnib 3 for code 3.
            for (int[] bad : new int[][] {{2, 0}, {3, 0xC0000000}}) {
                try {
                    // Only the two constant words and the bad word; 0xC0000000 is dnib 3 with no
                    // differences.
                    new DecodeSteim2(frames(true, order, new int[] {0, 0, bad[0]}, new int[] {0, 0, bad[1]}), 2, 64).decode();
                    fail("code " + bad[0] + " with dnib " + (bad[1] >>> 30));
                }
                catch (UnhandledDDLException e) {
                    // expected
                }
            }
        }
    }

    @Test
    public void lastSampleAndSampleCountAreCheckedWithWarnings() {
        // The handler hangs on the logger that Log writes to when a DecodeSteim1 is the source, so
        // that decoder's warnings are collected here.
        List<LogRecord> warnings = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                warnings.add(record);
            }
            public void flush() { }
            public void close() { }
        };
        Logger logger = Logger.getLogger(DecodeSteim1.class.getName());
        logger.addHandler(handler);
        try {
            double[] expected = integrate(5, STEIM1_DIFFERENCES);
            int last = (int) expected[expected.length - 1];
            new DecodeSteim1(steim1(ByteOrder.BIG_ENDIAN, last), expected.length, 128).decode();
            // Matching constants and a sample count the frames can meet log nothing.
            assertEquals(0, warnings.size());
            // A reverse integration constant that is not the last sample: warned, samples kept.
            assertArrayEquals(expected, new DecodeSteim1(steim1(ByteOrder.BIG_ENDIAN, last + 1), expected.length, 128).decode(), 0.0);
            // The samples still come out, integrated from x0; only one warning is added.
            assertEquals(1, warnings.size());
            // A header asking for more samples than the frames hold: the ones there, warned.
            double[] samples = new DecodeSteim1(steim1(ByteOrder.BIG_ENDIAN, last), 30, 128).decode();
            // The two frames hold 18 differences, the 16 plus two of padding, so 18 samples come
            // back instead of 30.
            assertEquals(18, samples.length);
            assertEquals(2, warnings.size());
        }
        finally {
            // Loggers outlive the test, so the handler is removed even when an assertion fails.
            logger.removeHandler(handler);
        }
    }

    @Test
    public void encodedRecordsDecodeBackOnTheirOwn() {
        // The steps straddle the width limits: 127 and -128 fit in 8 bits, 128 and -129 need 16,
        // 32767 and -32768 fit in 16, 32768 and -32769 need 32. A full cycle of 15 steps sums to
        // 0, so the samples never drift out of int range.
        int[] steps = {127, -128, 128, -129, 32767, -32768, 32768, -32769, 2000000000, -2000000000, 1, 1, 1, 1, 0};
        double[] samples = new double[3000];
        samples[0] = 7;
        for (int i = 1; i < samples.length; i++) {
            samples[i] = samples[i - 1] + steps[i % steps.length];
        }
        EncodeSteim encoder = new EncodeSteim(samples, samples.length, 512, 100.0, 64);
        encoder.encode();
        List<DataRecord> records = encoder.getDataRecords();
        // More than ten records means the samples span many record boundaries.
        assertTrue(records.size() > 10);

        int next = 0;
        for (DataRecord record : records) {
            // Words 1 and 2 of the first frame: the record's first and last samples.
            EndianReader reader = record.getReader(true);
            // Skips the code word, word 0.
            reader.readInt();
            assertEquals(samples[next], reader.readInt(), 0.0);
            assertEquals(samples[next + record.getNumberSamples() - 1], reader.readInt(), 0.0);

            // Each record decodes with no state from the one before, its own integration constant
            // starting it.
            double[] decoded = new DecodeSteim1(record.getReader(true), record.getNumberSamples(), 512).decode();
            for (double sample : decoded) {
                assertEquals("sample " + next, samples[next++], sample, 0.0);
            }
        }
        // Every sample was compared exactly once.
        assertEquals(samples.length, next);
    }
}
