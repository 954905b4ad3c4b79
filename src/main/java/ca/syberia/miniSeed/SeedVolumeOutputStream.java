package ca.syberia.miniSeed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A SEED volume being written to a file. It hands out the sequence numbers of the logical records
 * and lets headers already written be rewritten in place once their indexes are known.
 */
public class SeedVolumeOutputStream extends SeedOutputStream {
    private final FileChannel m_channel;
    private int m_sequenceNumber = 0;

    public SeedVolumeOutputStream(FileOutputStream out) {
        super(out);
        m_channel = out.getChannel();
    }

    /**
     * Every logical record of the volume takes the next number: 1 for the first one.
     */
    public int nextSequenceNumber() {
        return ++m_sequenceNumber;
    }

    /**
     * @return the byte offset in the file where the next write lands
     */
    public long getPosition() {
        try {
            return m_channel.position();
        }
        catch (IOException e) {
            throw new SeedWriterException("Could not get the position in the SEED file.", e);
        }
    }

    /**
     * Overwrites bytes already written, leaving where the next write lands unchanged.
     */
    public void writeBytesAt(long position, byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        try {
            while (buffer.hasRemaining()) {
                m_channel.write(buffer, position + buffer.position());
            }
        }
        catch (IOException e) {
            throw new SeedWriterException("Could not rewrite the SEED file at " + position + ".", e);
        }
    }
}
