package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

/**
 * Blockette 46 is the dictionary form, identified by a lookup key and name.
 */
public class GenericResponseDictionary46 extends GenericResponse
{
    // constructors
    /**
     * Default constrcutor
     */
    public GenericResponseDictionary46()
    {
        super(46);
    }

    /**
     * Create a Blockette 46 from a SEED data stream.
     * @param stream
     * @param length
     * @param version
     */
    public GenericResponseDictionary46(SeedInputStream stream, int length, double version)
    {
        super(46, length, version, stream);
    }
    
    public Blockette clone(SeedInputStream stream, int length, double version)
    {
        return new GenericResponseDictionary46(stream, length, version);
    }

    /**
     * Makes the common info a four-digit lookup key and a name instead of the two-digit stage
     * sequence number.
     */
    protected boolean isDictionary()
    {
        return true;
    }

}
