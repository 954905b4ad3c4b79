package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * individual Poles Zeros response. There is a 53 blockette and a 43 blockette. This one is the dictionary
 * one
 */

public class ResponsePolesZerosDictionary43 extends ResponsePolesZeros {

    /**
     * create a blockette. Use the set methods to set the Blockettes contents
     */
    public ResponsePolesZerosDictionary43(){
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponsePolesZerosDictionary43(SeedInputStream inputStream, int length, double version){
        super(BLOCKETTE_NUMBER, length, version, inputStream);
    }

    /**
     * create a blockette from a PolesZerosFilter. Best to use this way over
     * setting each value individually using the get and set methods
     * 
     * @param filter     a poles & zeros filter
     * @param dictionary maps units to abbreviations
     */

    public ResponsePolesZerosDictionary43(PolesZerosFilter filter, AbbreviationDictionaryControl dictionary){
        super(BLOCKETTE_NUMBER, filter, dictionary);
    }


    /**
     * creates a blockette of the right type read from the stream
     *
     * @param length
     * @param version
     *
     * @return a blockette of this type
     */
    public Blockette clone(SeedInputStream inputStream, int length, double version){
        // Parses a new blockette from the stream. This prototype is not changed.
        return new ResponsePolesZerosDictionary43(inputStream, length, version);
    }


    protected boolean isDictionary(){
        // Dictionary layout: lookup key and name are read and written. The name is upper-cased,
        // has non-letters replaced and is capped at 25 characters. Updating a filter copies the
        // name onto it.
        return true;
    }
    

    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 43;
}
