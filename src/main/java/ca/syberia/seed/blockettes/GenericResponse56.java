/*
 * Concrete generic response blockette of type 56; the inherited reader takes a stage sequence
 * number, then the units keys and corners, while writing it throws an exception.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class GenericResponse56 extends GenericResponse
{
    // constructors

    /**
     * Blank Response constructor.
     */
    public GenericResponse56()
    {
        super(56);
    }

    public GenericResponse56(SeedInputStream stream, int length, double version)
    {
        super(56, length, version, stream);
    }

  

    /**
     * False makes the inherited read and write use the two-digit stage sequence number instead of
     * a lookup key and name.
     */
    protected boolean isDictionary()
    {
        return false;
    }

    /**
     * Builds a new blockette from the stream and leaves this one unchanged.
     */
    public Blockette clone(SeedInputStream stream, int length, double version)
    {
        return new GenericResponse56(stream, length, version);
    }

}
