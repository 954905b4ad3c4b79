package ca.syberia.miniSeed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedWriterException;

import java.io.ByteArrayOutputStream;

/**
 * A SEED control blockette: a 3-digit type, a 4-digit length (these 7 header bytes included),
 * then the fields of its type.
 *
 * <p>A control header reads its blockettes through prototypes, one blank instance per type,
 * whose clone reads a new one from the stream.
 */
public abstract class Blockette {
    /**
     * The SEED version of the blockettes made in code, and so of the volumes written.
     */
    private static final double WRITTEN_VERSION = 2.4;
    private static final int HEADER_LENGTH = 7;
    private final int m_type;
    private final double m_version;

    /**
     * For prototypes that only serve to clone.
     */
    protected Blockette() {
        this(0);
    }

    protected Blockette(int type) {
        m_type = type;
        m_version = WRITTEN_VERSION;
    }

    /**
     * For a blockette read from a stream.
     *
     * @param length the length read from its header, which the reader of its fields does not need
     * @param version the SEED version of the volume read
     */
    protected Blockette(int type, int length, double version) {
        m_type = type;
        m_version = version;
    }

    /**
     * Reads a new blockette of this type from the stream, which is just after its header.
     */
    public abstract Blockette clone(SeedInputStream stream, int length, double version);

    public int getType() {
        return m_type;
    }

    public double getVersion() {
        return m_version;
    }

    /**
     * Some fields (network codes, ...) exist only from SEED version 2.3 on.
     */
    protected boolean isAtLeastVersion23() {
        return m_version >= 2.3;
    }

    /**
     * Writes the type and the length, then the fields. The fields are written to memory first,
     * to know the length.
     */
    public void write(SeedOutputStream stream) {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        writeBlockette(new SeedOutputStream(fields));
        stream.writeInteger(getType(), 3);
        stream.writeInteger(HEADER_LENGTH + fields.size(), 4);
        stream.writeBytes(fields.toByteArray());
    }

    /**
     * Writes the fields. The types that are only ever read do not override this.
     */
    public void writeBlockette(SeedOutputStream stream) {
        throw new SeedWriterException("Blockettes of type " + getType() + " cannot be written.");
    }

    /**
     * True for the index blockettes, whose contents are only known once the rest of the volume is
     * written: their header is then updated in place.
     */
    protected boolean needsUpdate() {
        return false;
    }

    /**
     * The public face of needsUpdate, for the control headers that hold blockettes (needsUpdate
     * stays protected because the index blockettes override it so).
     */
    public final boolean isUpdatedAfterWriting() {
        return needsUpdate();
    }

    /**
     * Blockettes of the same type are equal here; the types that hold fields to compare add them.
     */
    @Override
    public boolean equals(Object anObject) {
        return anObject instanceof Blockette && ((Blockette) anObject).getType() == getType();
    }

    @Override
    public int hashCode() {
        return getType();
    }
}
