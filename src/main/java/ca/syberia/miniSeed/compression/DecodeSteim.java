package ca.syberia.miniSeed.compression;

import ca.syberia.util.EndianReader;
import ca.syberia.util.Log;

/**
 * Walks the 64-byte Steim frames from the reader's offset to the end of the record. Word 0 of each
 * frame holds a two-bit code for each of its 16 words; words 1 and 2 of the first frame hold the
 * forward and reverse integration constants (the first and the last sample); every other word
 * holds differences packed as its code says, which the subclass unpacks.
 */
abstract class DecodeSteim extends Decode implements SteimConstants {
    private final String m_formatName;
    private int m_initialSample;

    protected DecodeSteim(EndianReader reader, int numberOfSamples, int recordLength, String formatName) {
        super(reader, numberOfSamples, recordLength);
        m_formatName = formatName;
    }

    /**
     * Decodes frames until the header's number of samples is reached or the record ends. The last
     * sample is checked against the reverse integration constant.
     */
    public double[] decode() {
        EndianReader reader = getReader();
        int numberOfFrames = (getRecordLength() - reader.getOffset()) / STEIM_FRAME_LENGTH;
        setSamples(new double[getExpectedNumberOfSamples()]);
        setNumberOfProcessedSamples(0);

        int finalSample = 0;
        for (int frame = 0; frame < numberOfFrames && !isComplete(); frame++) {
            int codes = reader.readInt();
            for (int word = 1; word < STEIM_WORDS_PER_FRAME; word++) {
                if (frame == 0 && word == 1) {
                    m_initialSample = reader.readInt();
                }
                else if (frame == 0 && word == 2) {
                    finalSample = reader.readInt();
                }
                else {
                    decodeWord((codes >>> (2 * (STEIM_WORDS_PER_FRAME - 1 - word))) & 3, reader);
                }
            }
        }

        boolean complete = isComplete();
        correctNumberOfSamples(m_formatName, true);
        double[] samples = getSamples();
        if (complete && samples.length > 0 && samples[samples.length - 1] != finalSample) {
            Log.warning(this, 2, m_formatName + " data end at sample " + (int) samples[samples.length - 1]
                    + " where the reverse integration constant is " + finalSample);
        }
        return samples;
    }

    private boolean isComplete() {
        return getNumberOfProcessedSamples() >= getExpectedNumberOfSamples();
    }

    public int[] decodeToInt() {
        double[] samples = decode();
        int[] values = new int[samples.length];
        for (int i = 0; i < samples.length; i++) {
            values[i] = (int) samples[i];
        }
        return values;
    }

    /**
     * The forward integration constant, once decode has read the first frame.
     */
    public int getInitialSample() {
        return m_initialSample;
    }

    /**
     * Reads one data word (4 bytes) from the reader and hands the differences it holds to
     * addToSamples.
     *
     * @param code   the word's two-bit code from word 0 of its frame
     * @param reader the reader, at the word
     */
    protected abstract void decodeWord(int code, EndianReader reader);
}
