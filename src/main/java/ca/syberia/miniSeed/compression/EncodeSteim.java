package ca.syberia.miniSeed.compression;

import ca.syberia.miniSeed.DataRecord;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Encodes samples into Steim1 data records of a given length, as many as the samples need. The
 * samples are rounded to integers. Each record holds its own integration constants, so it decodes
 * on its own; its first difference is the step from the last sample of the record before (0 in
 * the first record).
 */
public class EncodeSteim implements SteimConstants {
    private final double[] m_samples;
    private final int m_count;
    private final int m_recordLength;
    private final double m_sampleRate;
    private final int m_dataOffset;
    private final List<DataRecord> m_dataRecords = new ArrayList<DataRecord>();

    /**
     * @param samples      the samples to encode
     * @param count        how many of them, from the first
     * @param recordLength the length of each data record in bytes (a power of 2)
     * @param rate         the sample rate in samples per second
     * @param dataOffset   where the frames begin in each record: the bytes before them hold the
     *                     record's fixed header and its blockettes (a multiple of 64)
     */
    public EncodeSteim(double[] samples, int count, int recordLength, double rate, int dataOffset) {
        m_samples = samples;
        m_count = count;
        m_recordLength = recordLength;
        m_sampleRate = rate;
        m_dataOffset = dataOffset;
    }

    public void encode() {
        int[] values = new int[m_count];
        for (int i = 0; i < m_count; i++) {
            values[i] = (int) Math.round(m_samples[i]);
        }

        int next = 0;
        while (next < m_count) {
            byte[] record = new byte[m_recordLength];
            int encoded = encodeRecord(values, next, record);
            m_dataRecords.add(new DataRecord(record, encoded, m_sampleRate, m_dataOffset));
            next += encoded;
        }
    }

    public List<DataRecord> getDataRecords() {
        return m_dataRecords;
    }

    /**
     * Fills the frames of one record with the differences from values[first] on, each word taking
     * four 8-bit differences when the next four fit, else two 16-bit ones when the next two fit,
     * else one 32-bit one. Words left over stay 0 with code 0.
     *
     * @return the number of samples that the record holds
     */
    private int encodeRecord(int[] values, int first, byte[] record) {
        ByteBuffer buffer = ByteBuffer.wrap(record);
        int numberOfFrames = (m_recordLength - m_dataOffset) / STEIM_FRAME_LENGTH;
        int next = first;

        for (int frame = 0; frame < numberOfFrames && next < m_count; frame++) {
            int frameStart = m_dataOffset + frame * STEIM_FRAME_LENGTH;
            int codes = 0;
            // Words 1 and 2 of the first frame hold the integration constants.
            for (int word = (frame == 0 ? 3 : 1); word < STEIM_WORDS_PER_FRAME && next < m_count; word++) {
                int left = m_count - next;
                int code;
                int value;
                if (left >= 4 && fits(values, next, 4, 8)) {
                    code = 1;
                    value = (difference(values, next) & 0xFF) << 24
                            | (difference(values, next + 1) & 0xFF) << 16
                            | (difference(values, next + 2) & 0xFF) << 8
                            | (difference(values, next + 3) & 0xFF);
                    next += 4;
                }
                else if (left >= 2 && fits(values, next, 2, 16)) {
                    code = 2;
                    value = (difference(values, next) & 0xFFFF) << 16
                            | (difference(values, next + 1) & 0xFFFF);
                    next += 2;
                }
                else {
                    code = 3;
                    value = difference(values, next);
                    next += 1;
                }
                codes |= code << (2 * (STEIM_WORDS_PER_FRAME - 1 - word));
                buffer.putInt(frameStart + 4 * word, value);
            }
            buffer.putInt(frameStart, codes);
        }

        buffer.putInt(m_dataOffset + 4, values[first]);
        buffer.putInt(m_dataOffset + 8, values[next - 1]);
        return next - first;
    }

    /**
     * The step to values[index] from the sample before it, which may be in the record before; the
     * first sample of all has none.
     */
    private static int difference(int[] values, int index) {
        if (index == 0) {
            return 0;
        }
        return values[index] - values[index - 1];
    }

    /**
     * Whether the count differences from values[start] on each fit in a two's complement number of
     * the given number of bits.
     */
    private static boolean fits(int[] values, int start, int count, int bits) {
        int limit = 1 << (bits - 1);
        for (int i = start; i < start + count; i++) {
            int difference = difference(values, i);
            if (difference < -limit || difference >= limit) {
                return false;
            }
        }
        return true;
    }
}
