package ca.syberia.miniSeed;

/**
 * Constants of the SEED volumes that this library writes.
 */
public interface SeedConstants {
    /**
     * The length of the logical records written: 2^12 bytes, the record length exponent that
     * VolumeIdentifier10 and ChannelIdentifier52 write.
     */
    int WRITTEN_RECORD_LENGTH = 4096;
}
