package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.PolesZerosFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * Non-dictionary poles-and-zeros blockette. Its stream layout carries transfer function type and
 * stage number, not lookup key and name.
 */
public class ResponsePolesZeros53 extends ResponsePolesZeros {

     /**
     * create a blockette. Use the set methods to set the Blockettes contents
     */
    public ResponsePolesZeros53(){
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponsePolesZeros53(SeedInputStream inputStream, int length, double version){
        super(BLOCKETTE_NUMBER, length, version, inputStream);
    }

    /**
     * create a blockette from a PolesZerosFilter. Best to use this way over
     * setting each value individually using the get and set methods
     * 
     * @param filter     a poles & zeros filter
     * @param dictionary maps units to abbreviations
     */

    public ResponsePolesZeros53(PolesZerosFilter filter, AbbreviationDictionaryControl dictionary){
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
        return new ResponsePolesZeros53(inputStream, length, version);
    }


    protected boolean isDictionary(){
        // Updating a filter from this blockette leaves the filter's name as it was.
        return false;
    }
    



    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 53;    


}
