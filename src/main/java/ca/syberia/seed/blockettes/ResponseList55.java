package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class ResponseList55 extends ResponseList{

  /**
 * create a blockette. Use the set methods to set the Blockettes contents
 */
    public ResponseList55(){
        // Type 55. Blockettes of this kind can be read through clone but throw when written.
        super(BLOCKETTE_NUMBER);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseList55(SeedInputStream inputStream, int length, double version){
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
        return new ResponseList55(inputStream, length, version);
    }


    protected boolean isDictionary(){
        return false;
    }


   
    /**
     * holds the type code defined in the seed reference manual
     */
    private static final int BLOCKETTE_NUMBER = 55;    


}
