/*
 * FIR response blockette of type 61, the stage form. isDictionary returns false, so FIRResponse
 * reads and writes a 2-digit stage sequence number in the header instead of a lookup key.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

public class FirResponse61 extends FIRResponse {

    public FirResponse61() {
        super(61);
    }

    public FirResponse61(SeedInputStream stream, int length, double version) {
        super(61, length, version, stream);
    }

    /**
     * Stage, name, symmetry, unit keys and coefficients are copied from the filter by FIRResponse.
     */
    public FirResponse61(CoefFilter filter, AbbreviationDictionaryControl abbreviations) {
        super(61, filter, abbreviations);
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new FirResponse61(stream, length, version);
    }

    protected boolean isDictionary() {
        return false;
    }

}
