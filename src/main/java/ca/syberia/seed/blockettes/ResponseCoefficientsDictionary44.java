package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;

/**
 * Coefficient Response
 */
public class ResponseCoefficientsDictionary44 extends ResponseCoefficients{
    
    /**
     * create a blockette. Use the set methods to set the Blockettes contents
     */
    public ResponseCoefficientsDictionary44(){
        // This no-argument form is what copyHeaderInfo instantiates by reflection when splitting a
        // large blockette.
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param in
     * @param version
     */
    public ResponseCoefficientsDictionary44(SeedInputStream in, int length, double version){
        super(BLOCKETTE_NUMBER, length, version,in);
    }

    /**
     * create a blockette from a CoefFilter. Best to use this way over
     * setting each value individually using the get and set methods
     * 
     * @param filter     a coefficient filter
     * @param dictionary maps units to abbreviations
     */
    public ResponseCoefficientsDictionary44(CoefFilter filter, AbbreviationDictionaryControl dictionary){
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
    public Blockette clone(SeedInputStream in, int length, double version){
        return new ResponseCoefficientsDictionary44(in, length, version);
    }



    protected boolean isDictionary(){
        // Dictionary layout: lookup key and name are read and written, and updating a filter also
        // copies the name onto it.
        return true;
    }

    protected  int getHeaderLength(){

        // Grows with the name: 18 plus the name length plus 2. For example, name "LP" gives 18 + 2
        // + 2 = 22. A null name counts as zero characters.
        int stringLength = 2;
            if ( getName() != null){
                stringLength += getName().length();
            }
        return 18+stringLength;
    }

    
    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 44;    
    
}
