package ca.syberia.miniSeed.compression;

import java.util.List;

/**
 * The layout of Steim compressed data, shared by the Steim decoders and the encoder.
 */
public interface SteimConstants {
    /**
     * The decoder keys of the data format dictionary (blockette 30) entry for Steim1, family 50,
     * as SEED 2.4 Appendix D describes it: the forward and reverse integration constants in words
     * 1 and 2 of the first frame, the 15 two-bit codes of each frame's first word, and the
     * differences that each code packs in its word (none, four bytes, two halves or one word).
     */
    List<String> STEIM_KEYS = List.of(
            "F1 P4 W4 D0-31 C2 R1 P8 W4 D0-31 C2",
            "P0 W4 N15 S2,0,1",
            "T0 X W4",
            "T1 Y4 W1 D C2",
            "T2 Y2 W2 D C2",
            "T3 N0 W4 D C2");

    /** Bytes in one Steim frame: 16 words of 4 bytes. */
    int STEIM_FRAME_LENGTH = 64;

    /** Words in one Steim frame, word 0 holding the two-bit codes of the 15 others. */
    int STEIM_WORDS_PER_FRAME = 16;
}
