package ca.syberia.miniSeed;

import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.miniSeed.compression.Decode;
import ca.syberia.miniSeed.compression.DecodeSteim1;
import ca.syberia.miniSeed.compression.DecodeSteim2;
import ca.syberia.miniSeed.compression.UnhandledDDLException;
import ca.syberia.util.BigEndianReader;
import ca.syberia.util.EndianReader;
import ca.syberia.util.LittleEndianReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A SEED data record: the 48-byte fixed header, its binary blockettes 1000 (data only SEED) and
 * 1001 (data extension), and the data from the offset that the header gives. The ASCII part of the
 * header (sequence number, station, location, channel, network) is read when the record is made;
 * the binary part only by readBinary, once the byte order is known.
 */
public class DataRecord extends ControlHeader {
    private static final int FIXED_HEADER_LENGTH = 48;
    private static final int DATA_ONLY_SEED_BLOCKETTE = 1000;
    private static final int DATA_EXTENSION_BLOCKETTE = 1001;
    /** The bit of the activity flags that says the time correction is already in the start time. */
    private static final int TIME_CORRECTION_APPLIED = 0x02;
    private static final int LARGEST_RATE_TERM = Short.MAX_VALUE;

    // Data encodings of blockette 1000.
    private static final int ENCODING_INT16 = 1;
    private static final int ENCODING_INT32 = 3;
    private static final int ENCODING_FLOAT32 = 4;
    private static final int ENCODING_FLOAT64 = 5;
    private static final int ENCODING_STEIM1 = 10;
    private static final int ENCODING_STEIM2 = 11;

    /**
     * Data records read no ASCII blockettes, so this map stays empty. It is created once, on the
     * first getMap call.
     */
    private static Map<Integer, Blockette> s_blocketteMap = null;

    private final byte[] m_record;
    private ComponentId m_componentId;
    private double m_recordStartTime;
    private int m_numberSamples;
    private double m_sampleRate;
    private int m_dataOffset;
    private int m_subSequenceNumber = 1;
    private boolean m_dataOnlySeedBlockette;
    private int m_encoding;
    private boolean m_dataBigEndian;
    private int m_dataRecordLength;
    private double[] m_samples;

    /**
     * Reads the ASCII part of a data record's header.
     *
     * @param stream     the stream over the record, at its start
     * @param record     the record's bytes
     * @param version    the SEED version of the volume
     * @param dataOffset where the data begin until readBinary reads it from the header
     */
    public DataRecord(SeedInputStream stream, byte[] record, double version, int dataOffset) {
        super(stream);
        // A copy, as the volume reader reuses its buffer for the records that follow.
        m_record = record.clone();
        m_dataOffset = dataOffset;
        String station = stream.readString(5);
        String location = stream.readString(2);
        String channel = stream.readString(3);
        String network = stream.readString(2);
        // The header names the channel only (subchannel 0): its place and times are in the
        // station's blockette 52.
        m_componentId = new ComponentId(station, location, channel, 0, network, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
    }

    /**
     * A record of Steim1 frames that EncodeSteim made, big-endian; its component id and start time
     * are set afterwards, its sequence number when it is written.
     *
     * @param record        the record's bytes, the frames from dataOffset on
     * @param numberSamples the number of samples that the frames hold
     * @param sampleRate    the sample rate in samples per second
     * @param dataOffset    where the frames begin
     */
    public DataRecord(byte[] record, int numberSamples, double sampleRate, int dataOffset) {
        m_record = record;
        m_numberSamples = numberSamples;
        m_sampleRate = sampleRate;
        m_dataOffset = dataOffset;
        m_dataOnlySeedBlockette = true;
        m_encoding = ENCODING_STEIM1;
        m_dataBigEndian = true;
        m_dataRecordLength = record.length;
    }

    /**
     * Reads the binary fields of the fixed header and of blockettes 1000 and 1001: the 16-bit and
     * 8-bit fields in the first byte order given, the 32-bit time correction in the second (a
     * station's blockette 50 gives the two).
     */
    public void readBinary(boolean shortBigEndian, boolean intBigEndian) {
        EndianReader reader = createReader(shortBigEndian, 20);
        int year = reader.readShort();
        int dayOfYear = reader.readShort();
        int hour = reader.readByte();
        int minute = reader.readByte();
        int second = reader.readByte();
        reader.readByte(); // unused
        int tenThousandths = reader.readShort() & 0xFFFF;
        m_numberSamples = reader.readShort() & 0xFFFF;
        m_sampleRate = sampleRate(reader.readShort(), reader.readShort());
        int activityFlags = reader.readByte();
        // The I/O and clock flags, the data quality flags and the number of blockettes that follow
        // are not used: the blockettes are found through their chain.
        reader.setOffset(44);
        m_dataOffset = reader.readShort() & 0xFFFF;
        int blocketteOffset = reader.readShort() & 0xFFFF;

        int timeCorrection = createReader(intBigEndian, 40).readInt();
        double startTime = LocalDate.ofYearDay(year, dayOfYear).toEpochDay() * 86400.0
                + hour * 3600 + minute * 60 + second + tenThousandths / 10000.0;
        if ((activityFlags & TIME_CORRECTION_APPLIED) == 0) {
            startTime += timeCorrection / 10000.0;
        }

        // Each blockette starts with its type and the offset of the next one (0 for none).
        while (blocketteOffset != 0) {
            reader.setOffset(blocketteOffset);
            int type = reader.readShort() & 0xFFFF;
            blocketteOffset = reader.readShort() & 0xFFFF;
            if (type == DATA_ONLY_SEED_BLOCKETTE) {
                m_dataOnlySeedBlockette = true;
                m_encoding = reader.readByte();
                m_dataBigEndian = reader.readByte() == 1;
                m_dataRecordLength = 1 << reader.readByte();
            }
            else if (type == DATA_EXTENSION_BLOCKETTE) {
                reader.readByte(); // timing quality
                startTime += reader.readByte() / 1000000.0;
            }
        }
        m_recordStartTime = startTime;
    }

    /**
     * SEED's rules: a positive factor is samples per second and a negative one seconds per sample;
     * a positive multiplier multiplies the rate and a negative one divides it.
     */
    private static double sampleRate(int factor, int multiplier) {
        if (factor == 0 || multiplier == 0) {
            return 0.0;
        }
        double rate = factor > 0 ? factor : -1.0 / factor;
        return multiplier > 0 ? rate * multiplier : rate / -multiplier;
    }

    /**
     * The factor and multiplier that give the rate by sampleRate, the closest with terms that fit a
     * 16-bit field: rates of 1 and more as a factor divided by a multiplier, smaller rates as a
     * multiplier divided by a period.
     */
    private static short[] rateFactorAndMultiplier(double rate) {
        if (rate <= 0.0) {
            return new short[] {0, 0};
        }
        boolean fast = rate >= 1.0;
        double value = fast ? rate : 1.0 / rate;
        int bestNumerator = 0;
        int bestDenominator = 1;
        double bestError = Double.MAX_VALUE;
        for (int denominator = 1; denominator <= LARGEST_RATE_TERM && bestError > value * 1e-10; denominator++) {
            long numerator = Math.round(value * denominator);
            if (numerator > LARGEST_RATE_TERM) {
                break;
            }
            double error = Math.abs((double) numerator / denominator - value);
            if (numerator > 0 && error < bestError) {
                bestError = error;
                bestNumerator = (int) numerator;
                bestDenominator = denominator;
            }
        }
        if (fast) {
            return new short[] {(short) bestNumerator, (short) (bestDenominator == 1 ? 1 : -bestDenominator)};
        }
        return new short[] {(short) -bestNumerator, (short) bestDenominator};
    }

    private EndianReader createReader(boolean bigEndian, int offset) {
        EndianReader reader = bigEndian ? new BigEndianReader(m_record) : new LittleEndianReader(m_record);
        reader.setOffset(offset);
        return reader;
    }

    /**
     * A reader over the record in the given byte order, at the start of its data.
     */
    public EndianReader getReader(boolean bigEndian) {
        return createReader(bigEndian, m_dataOffset);
    }

    /**
     * Decodes the samples with the decoder given, or with the data encoding of blockette 1000 when
     * it is null.
     */
    public void decode(Decode decoder) {
        if (decoder == null && isUncompressed()) {
            setSamples(readUncompressedSamples());
        }
        else {
            Decode aDecoder = decoder == null ? createSteimDecoder() : decoder;
            aDecoder.decode();
            setSamples(samplesFromResults(aDecoder.getResults()));
        }
    }

    /**
     * As decode, through the decoder's integer samples where it has them.
     */
    public void decodeToInt(Decode decoder) {
        Decode aDecoder = decoder == null && !isUncompressed() ? createSteimDecoder() : decoder;
        int[] values = aDecoder == null ? null : aDecoder.decodeToInt();
        if (values == null) {
            // Uncompressed data, or a decoder that gives no integers (the DDL formats).
            decode(aDecoder);
        }
        else {
            double[] samples = new double[values.length];
            for (int i = 0; i < values.length; i++) {
                samples[i] = values[i];
            }
            setSamples(samples);
        }
    }

    private boolean isUncompressed() {
        return m_encoding == ENCODING_INT16 || m_encoding == ENCODING_INT32
                || m_encoding == ENCODING_FLOAT32 || m_encoding == ENCODING_FLOAT64;
    }

    private double[] readUncompressedSamples() {
        EndianReader reader = getReader(m_dataBigEndian);
        double[] samples = new double[m_numberSamples];
        for (int i = 0; i < samples.length; i++) {
            switch (m_encoding) {
                case ENCODING_INT16:
                    samples[i] = reader.readShort();
                    break;
                case ENCODING_INT32:
                    samples[i] = reader.readInt();
                    break;
                case ENCODING_FLOAT32:
                    samples[i] = Float.intBitsToFloat(reader.readInt());
                    break;
                default:
                    samples[i] = Double.longBitsToDouble(reader.readLong());
                    break;
            }
        }
        return samples;
    }

    private Decode createSteimDecoder() {
        EndianReader reader = getReader(m_dataBigEndian);
        switch (m_encoding) {
            case ENCODING_STEIM1:
                return new DecodeSteim1(reader, m_numberSamples, getDataRecordLength());
            case ENCODING_STEIM2:
                return new DecodeSteim2(reader, m_numberSamples, getDataRecordLength());
            default:
                throw new UnhandledDDLException("Data record " + getSequenceNumber() + " has the data encoding "
                        + m_encoding + ", which this program cannot decode");
        }
    }

    /**
     * The decoder's samples, or for text formats the codes of the text's characters, as many as
     * the record has samples.
     */
    private double[] samplesFromResults(Object results) {
        if (results instanceof String) {
            String text = (String) results;
            double[] samples = new double[Math.min(m_numberSamples, text.length())];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = text.charAt(i);
            }
            return samples;
        }
        return (double[]) results;
    }

    /**
     * The samples decoded; the record's number of samples becomes theirs.
     */
    private void setSamples(double[] samples) {
        m_samples = samples;
        m_numberSamples = samples.length;
    }

    /**
     * This record's length: blockette 1000's, or else the length of the bytes it was read from.
     */
    private int getDataRecordLength() {
        return m_dataOnlySeedBlockette ? m_dataRecordLength : m_record.length;
    }

    /**
     * Takes the volume's next sequence number and writes the whole record.
     */
    public void write(SeedVolumeOutputStream stream) {
        setSequenceNumber(stream.nextSequenceNumber());
        writeBlockettes(stream);
    }

    /**
     * Writes the record: a big-endian fixed header with blockette 1000 from this record's fields,
     * then its bytes from there on (the data) as they are.
     */
    protected void writeBlockettes(SeedOutputStream stream) {
        byte[] bytes = Arrays.copyOf(m_record, getDataRecordLength());
        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        int sequenceNumber = getSequenceNumber();
        for (int i = 5; i >= 0; i--) {
            bytes[i] = (byte) ('0' + sequenceNumber % 10);
            sequenceNumber /= 10;
        }
        bytes[6] = 'D';
        bytes[7] = ' ';
        putAscii(bytes, 8, m_componentId.getStation(), 5);
        putAscii(bytes, 13, m_componentId.getLocation(), 2);
        putAscii(bytes, 15, m_componentId.getChannel(), 3);
        putAscii(bytes, 18, m_componentId.getNetwork(), 2);

        long ticks = Math.round(m_recordStartTime * 10000.0);
        LocalDateTime time = LocalDateTime.ofEpochSecond(Math.floorDiv(ticks, 10000L), 0, ZoneOffset.UTC);
        buffer.putShort(20, (short) time.getYear());
        buffer.putShort(22, (short) time.getDayOfYear());
        bytes[24] = (byte) time.getHour();
        bytes[25] = (byte) time.getMinute();
        bytes[26] = (byte) time.getSecond();
        bytes[27] = 0;
        buffer.putShort(28, (short) Math.floorMod(ticks, 10000L));

        buffer.putShort(30, (short) m_numberSamples);
        short[] rate = rateFactorAndMultiplier(m_sampleRate);
        buffer.putShort(32, rate[0]);
        buffer.putShort(34, rate[1]);
        // No activity, I/O or quality flags; one blockette; no time correction.
        bytes[36] = 0;
        bytes[37] = 0;
        bytes[38] = 0;
        bytes[39] = 1;
        buffer.putInt(40, 0);
        buffer.putShort(44, (short) m_dataOffset);
        buffer.putShort(46, (short) FIXED_HEADER_LENGTH);

        buffer.putShort(48, (short) DATA_ONLY_SEED_BLOCKETTE);
        buffer.putShort(50, (short) 0);
        bytes[52] = (byte) m_encoding;
        bytes[53] = (byte) (m_dataBigEndian ? 1 : 0);
        bytes[54] = (byte) Integer.numberOfTrailingZeros(bytes.length);
        bytes[55] = 0;

        stream.writeBytes(bytes);
    }

    /**
     * Writes text left-justified in a field of width bytes, padded with spaces (null is blank).
     */
    private static void putAscii(byte[] bytes, int offset, String text, int width) {
        byte[] characters = (text == null ? "" : text).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < width; i++) {
            bytes[offset + i] = i < characters.length ? characters[i] : (byte) ' ';
        }
    }

    public Map<Integer, Blockette> getMap() {
        // Assigned before buildHashMap, which would fill the map through getMap.
        if (s_blocketteMap == null) {
            s_blocketteMap = new HashMap<>();
            this.buildHashMap();
        }
        return s_blocketteMap;
    }

    protected void buildHashMap() {
        // Nothing to add: blockettes 1000 and 1001 are binary fields of the record, which
        // readBinary reads, not ASCII blockettes read through prototypes.
    }

    protected char getControlType() {
        return 'D';
    }

    public ComponentId getComponentId() {
        return m_componentId;
    }

    public void setComponentId(ComponentId componentId) {
        m_componentId = componentId;
    }

    /**
     * The time of the first sample, in epoch seconds.
     */
    public double getRecordStartTime() {
        return m_recordStartTime;
    }

    public void setRecordStartTime(double startTime) {
        m_recordStartTime = startTime;
    }

    /**
     * The time of the last sample, in epoch seconds.
     */
    public double getRecordEndTime() {
        return m_recordStartTime + (m_numberSamples - 1) / m_sampleRate;
    }

    public int getNumberSamples() {
        return m_numberSamples;
    }

    public double getSampleRate() {
        return m_sampleRate;
    }

    public double[] getSamples() {
        return m_samples;
    }

    /**
     * The place of this record among the data records packed in one logical record, from 1.
     */
    public int getSubSequenceNumber() {
        return m_subSequenceNumber;
    }

    public void setSubSequenceNumber(int subSequenceNumber) {
        m_subSequenceNumber = subSequenceNumber;
    }

    /**
     * Whether the record holds blockette 1000, once readBinary has read it.
     */
    public boolean isDataOnlySeedBlockette() {
        return m_dataOnlySeedBlockette;
    }

    /**
     * The record length that blockette 1000 gives, in bytes.
     */
    public int getDataRecordLengthFromDataOnlySeedBlockette() {
        return m_dataRecordLength;
    }
}
