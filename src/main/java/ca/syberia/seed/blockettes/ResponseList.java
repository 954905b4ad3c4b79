package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedWriterException;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Response List Blockette
 */
public abstract class ResponseList extends ResponseBlockette{
    
   
    /**
     * The count is read from the stream and kept apart from the list. setNumberResponses does not
     * change the list, and addResponse does not change the count.
     */
    private int m_numberResponses = 0;
    private List m_responses;

    
    /**
     * create a blockette. Use the set methods to set the Blockettes contents
     */
    public ResponseList(int blocketteNumber){
        super(blocketteNumber);
    }

    /**
     * read in the info from a stream of bytes
     *
     * @param inputStream
     * @param version
     */
    public ResponseList(int blocketteNumber, int length, double version, SeedInputStream inputStream){
        super(blocketteNumber, length, version, inputStream);
    }



    /**
     * read in the stuff that is specific to this blockette type, such as the
     * responses.
     */

    
      public void readStreamSpecificInfo(SeedInputStream inputStream){

        // Two three-digit units keys, then a four-digit response count that drives the read loop
        // below.
        setInputUnitsKey(inputStream.readInteger(3));
        setOutputUnitsKey(inputStream.readInteger(3));
        setNumberResponses(inputStream.readInteger(4));

        for( int i=0; i < getNumberResponses(); i++ ){
            addResponse(new Response(inputStream));
        }
    }
      
      
    /**
     * the Response list should not get written to files.
     */  
    protected void writeBlocketteSpecificInfo(SeedOutputStream out){
      // Always throws, for every subclass, so a response list can be read but never written.
      throw new SeedWriterException("Don't write the Response List Blockette #55");
    }
 

    /**
     * create filter from the blockette. Not supported for response lists.
     * @return null
     */
    public GenericFilter createFilter(AbbreviationDictionaryControl dictionary) {
        // Callers must handle null, since no filter is built from a response list.
        return null;
    }


    /**
     * update the input filter so it is like this blockette. The filter is
     * left unchanged.
     *
     * @param genericFilter to be updated
     * @param dictionary used to look up the units used in the blockette
     */
    public void updateFilter(GenericFilter genericFilter, AbbreviationDictionaryControl dictionary) {
        if (!genericFilter.isCoefFilter()) {
            return;
        }

    }

    public int getNumberResponses() {
        return m_numberResponses;
    }

    public void setNumberResponses(int number){
        m_numberResponses = number;
    }

    public List getResponses() {
        if (m_responses == null ){
            m_responses = new ArrayList();
        }
        return m_responses;
    }

    public void addResponse( Response aResponse ){
        getResponses().add(aResponse);
    }
}
