package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class ResponseListDictionary45 extends ResponseList{

  /**
 * create a blockette. Use the set methods to set the Blockettes contents
 */
    public ResponseListDictionary45(){
        // Type 45. Like 55, it can be read through clone but throws when written.
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseListDictionary45(SeedInputStream inputStream, int length, double version){
        super(BLOCKETTE_NUMBER, length, version, inputStream);
    }



    /**
     * creates a blockette of the right type read from the stream
     * @param length
     * @param version
     *
     * @return a blockette of this type
     */
    public Blockette clone(SeedInputStream inputStream, int length, double version){
        // Parses a new blockette from the stream. This prototype is not changed.
        return new ResponseListDictionary45(inputStream, length, version);
    }


    protected boolean isDictionary(){
        return true;
    }


   
    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 45;    


}
