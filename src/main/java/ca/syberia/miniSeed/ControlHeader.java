package ca.syberia.miniSeed;

import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.blockettes.SkipBlockette;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A SEED header (volume, abbreviation, station or time span control header, or a data record):
 * the blockettes of one or more logical records. Each logical record starts with an 8-byte
 * header, nnnnnnTC: the sequence number, the type letter and a '*' in C when the record continues
 * the header of the record before it.
 */
public abstract class ControlHeader {
    private static final int RECORD_HEADER_LENGTH = 8;
    private static final int RECORD_DATA_LENGTH = SeedConstants.WRITTEN_RECORD_LENGTH - RECORD_HEADER_LENGTH;
    /**
     * Reads past the blockettes of the types that a header does not know.
     */
    private static final Blockette s_skipBlockette = new SkipBlockette();
    private int m_sequenceNumber = 0;
    private final List<Blockette> m_blockettes = new ArrayList<Blockette>();
    /**
     * Where write put this header in the volume, and in how many logical records, for update.
     */
    private long m_position = 0;
    private int m_numberOfRecords = 0;

    protected ControlHeader() {
    }

    /**
     * Reads the 8-byte record header, leaving the stream on the first blockette.
     */
    protected ControlHeader(SeedInputStream stream) {
        setSequenceNumber(stream.readInteger(6));
        // The type letter and the continuation flag: the record's type has chosen this class.
        stream.skip(2);
    }

    /**
     * Reads the blockettes through the prototypes of getMap, up to the end of the bytes or to a
     * blank or zero type field (the padding of the last record).
     */
    protected void buildControlHeader(SeedInputStream stream, double version) {
        Map<Integer, Blockette> prototypes = getMap();
        // A blockette header is a 3-digit type and a 4-digit length.
        while (stream.available() >= 7) {
            int type = stream.readInteger(3);
            if (type == 0) {
                return;
            }
            int length = stream.readInteger(4);
            Blockette prototype = prototypes.get(type);
            if (prototype == null) {
                s_skipBlockette.clone(stream, length, version);
            }
            else {
                addBlockette(prototype.clone(stream, length, version));
            }
        }
    }

    /**
     * @return one blank blockette for each type that this header holds, keyed by type
     */
    public abstract Map<Integer, Blockette> getMap();

    protected abstract void buildHashMap();

    /**
     * @return the letter of this header's records: V, A, S, T or D
     */
    protected abstract char getControlType();

    /**
     * Writes the blockettes in the order of the SEED format.
     */
    protected abstract void writeBlockettes(SeedOutputStream stream);

    public List<Blockette> getBlocketteList() {
        return m_blockettes;
    }

    @SuppressWarnings("unchecked")
    public <T extends Blockette> List<T> getAllInstancesOfBlockettes(int type) {
        List<T> instances = new ArrayList<T>();
        for (Blockette blockette : m_blockettes) {
            if (blockette.getType() == type) {
                instances.add((T) blockette);
            }
        }
        return instances;
    }

    /**
     * @return null when this header holds no blockette of the type
     */
    protected Blockette getFirstInstanceOfBlockette(int type) {
        for (Blockette blockette : m_blockettes) {
            if (blockette.getType() == type) {
                return blockette;
            }
        }
        return null;
    }

    /**
     * The blockette is found by identity, not equals, since equal blockettes (two channels of the
     * same type, say) each have their own followers.
     *
     * @return the blockettes after this one, in order, or null when this header does not hold it
     */
    public Iterator<Blockette> getBlocketteListAfter(Blockette blockette) {
        for (int i = 0; i < m_blockettes.size(); i++) {
            if (m_blockettes.get(i) == blockette) {
                return m_blockettes.listIterator(i + 1);
            }
        }
        return null;
    }

    public void addBlockette(Blockette blockette) {
        m_blockettes.add(blockette);
    }

    public void addBlockettes(List<Blockette> blockettes) {
        for (Blockette blockette : blockettes) {
            addBlockette(blockette);
        }
    }

    protected void writeBlocketteList(List<? extends Blockette> blockettes, SeedOutputStream stream) {
        for (Blockette blockette : blockettes) {
            blockette.write(stream);
        }
    }

    /**
     * Writes the blockettes of the type that the iterator gives, up to the first of another type.
     */
    protected void writeBlocketteListOfType(Iterator<Blockette> blockettes, SeedOutputStream stream, int type) {
        while (blockettes.hasNext()) {
            Blockette blockette = blockettes.next();
            if (blockette.getType() != type) {
                return;
            }
            blockette.write(stream);
        }
    }

    public int getSequenceNumber() {
        return m_sequenceNumber;
    }

    protected void setSequenceNumber(int sequenceNumber) {
        m_sequenceNumber = sequenceNumber;
    }

    /**
     * Appends this header to the volume in as many logical records as its blockettes need, each
     * taking the next sequence number; this header keeps the first one.
     */
    public void write(SeedVolumeOutputStream stream) {
        byte[] blockettes = getBlocketteBytes();
        m_numberOfRecords = Math.max(1, (blockettes.length + RECORD_DATA_LENGTH - 1) / RECORD_DATA_LENGTH);
        m_position = stream.getPosition();
        setSequenceNumber(stream.nextSequenceNumber());
        for (int i = 1; i < m_numberOfRecords; i++) {
            stream.nextSequenceNumber();
        }
        stream.writeBytes(toRecords(blockettes));
    }

    /**
     * Rewrites, where write put them and with the same sequence numbers, the records of a header
     * that holds blockettes whose contents were only known after it was written (the indexes).
     * Their fields have fixed widths, so the header keeps its length.
     */
    public void update(SeedVolumeOutputStream stream) {
        if (!holdsBlockettesUpdatedAfterWriting()) {
            return;
        }
        byte[] blockettes = getBlocketteBytes();
        if (blockettes.length > m_numberOfRecords * RECORD_DATA_LENGTH) {
            throw new SeedWriterException("The header with sequence number " + getSequenceNumber()
                    + " has outgrown the " + m_numberOfRecords + " records it was written in.");
        }
        stream.writeBytesAt(m_position, toRecords(blockettes));
    }

    private boolean holdsBlockettesUpdatedAfterWriting() {
        for (Blockette blockette : m_blockettes) {
            if (blockette.isUpdatedAfterWriting()) {
                return true;
            }
        }
        return false;
    }

    private byte[] getBlocketteBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeBlockettes(new SeedOutputStream(bytes));
        return bytes.toByteArray();
    }

    /**
     * Splits the blockettes over this header's records, the first one flagged ' ' and the
     * continuations '*', and pads the last one with spaces.
     */
    private byte[] toRecords(byte[] blockettes) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        SeedOutputStream records = new SeedOutputStream(bytes);
        for (int i = 0; i < m_numberOfRecords; i++) {
            records.writeInteger(getSequenceNumber() + i, 6);
            records.writeString(String.valueOf(getControlType()), 1);
            records.writeString(i == 0 ? " " : "*", 1);
            int start = Math.min(i * RECORD_DATA_LENGTH, blockettes.length);
            int end = Math.min(start + RECORD_DATA_LENGTH, blockettes.length);
            records.writeBytes(Arrays.copyOfRange(blockettes, start, end));
            records.writeString(null, RECORD_DATA_LENGTH - (end - start));
        }
        return bytes.toByteArray();
    }

    /**
     * Same class and same blockettes, in the same order.
     */
    public boolean equalsExceptSequenceNumber(Object anObject) {
        if (this == anObject) {
            return true;
        }
        if (anObject == null || anObject.getClass() != getClass()) {
            return false;
        }
        return m_blockettes.equals(((ControlHeader) anObject).m_blockettes);
    }

    /**
     * Same sequence number too.
     */
    @Override
    public boolean equals(Object anObject) {
        return equalsExceptSequenceNumber(anObject)
                && ((ControlHeader) anObject).getSequenceNumber() == getSequenceNumber();
    }

    @Override
    public int hashCode() {
        return 31 * getSequenceNumber() + m_blockettes.hashCode();
    }
}
