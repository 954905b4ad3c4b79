/*
 * Decimation blockette of type 57, the stage-numbered form. It can be built empty, read from a
 * stream, or filled from a GenericFilter; all field reading, writing and filter conversion come
 * from Decimation.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class Decimation57 extends Decimation {

    public Decimation57() {
        super(57);

    }

    public Decimation57(SeedInputStream stream, int length, double version) {
        super(57, length, version, stream);
    }

    public Decimation57(GenericFilter aFilter) {
        super(57, aFilter);
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new Decimation57(stream, length, version);
    }

    /**
     * False marks this as the stage form; the type 47 class differs only in this answer and its
     * type number.
     */
    protected boolean isDictionary() {
        return false;
    }

}
