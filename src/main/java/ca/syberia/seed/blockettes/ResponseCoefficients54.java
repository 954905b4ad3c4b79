package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * Coefficient Response
 */
public class ResponseCoefficients54 extends ResponseCoefficients {

 /**
 * create a blockette. Use the set methods to set the Blockettes contents
 */
    public ResponseCoefficients54(){
        // Type 54 uses the non-dictionary layout: transfer function type, then a stage number.
        // This no-argument form is also what copyHeaderInfo instantiates by reflection when
        // splitting.
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseCoefficients54(SeedInputStream inputStream, int length, double version){
        super(BLOCKETTE_NUMBER, length, version, inputStream);
    }

    /**
     * create a blockette from a CoefFilter. Best to use this way over
     * setting each value individually using the get and set methods
     * 
     * @param filter     a coefficient filter
     * @param dictionary maps units to abbreviations
     */
    public ResponseCoefficients54(CoefFilter filter, AbbreviationDictionaryControl dictionary){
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
        // Called on a prototype to parse a new blockette of this type from the stream. This
        // instance is not changed.
        return new ResponseCoefficients54(inputStream, length, version);
    }
    

    protected  int getHeaderLength(){
        // Fixed, since this layout has no name field. maxCoefficients relies on it to size split
        // pieces.
        return 16;
    }
    
    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 54;

    protected boolean isDictionary(){
        return false;
    }
    

}
