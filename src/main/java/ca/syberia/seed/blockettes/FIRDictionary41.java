package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * The FIR Dictionary (blockette [41]): FIR response identified by a response lookup key
 * instead of a stage sequence number.
 */
public class FIRDictionary41 extends FIRResponse {

    public FIRDictionary41() {
        super(41);
    }

    public FIRDictionary41(SeedInputStream stream, int length, double version) {
        super(41, length, version, stream);
    }

    /**
     * Builds a dictionary entry from a coefficient filter, adding its unit names to the
     * abbreviations.
     */
    public FIRDictionary41(CoefFilter filter, AbbreviationDictionaryControl abbreviations) {
        super(41, filter, abbreviations);
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new FIRDictionary41(stream, length, version);
    }

    /**
     * True makes the common fields use a 4-digit lookup key instead of a 2-digit stage number.
     */
    protected boolean isDictionary() {
        return true;
    }

}
