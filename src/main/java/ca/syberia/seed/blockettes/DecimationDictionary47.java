/*
 * Decimation blockette of type 47, the dictionary form. It can be built empty, read from a stream,
 * or filled from a GenericFilter; all field handling and filter conversion come from Decimation.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class DecimationDictionary47 extends Decimation {

    public DecimationDictionary47() {
        super(47);
    }

    public DecimationDictionary47(SeedInputStream stream, int length, double version) {
        super(47, length, version, stream);
    }

    public DecimationDictionary47(GenericFilter aFilter) {
        super(47, aFilter);
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new DecimationDictionary47(stream, length, version);
    }

    /**
     * True is the only behaviour that sets this class apart from Decimation57, besides the type
     * number.
     */
    protected boolean isDictionary() {
        return true;
    }

}
