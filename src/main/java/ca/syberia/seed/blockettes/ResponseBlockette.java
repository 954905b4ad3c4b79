package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.AbbreviationDictionaryControl;
import ca.syberia.util.EqualsHelper;

/**
 * Generic response broken into the common items for the generic response blockettes.
 * The blockettes vary in the actual response data.
 */

public abstract class ResponseBlockette extends Blockette
{
   
    // members
    private int m_stageSequenceNumber = 0;

    /**
     * The units keys are not read by the common reader; the subclass reader sets them from its own
     * fields.
     */
    private int m_inputUnitsKey;
    private int m_outputUnitsKey;
    private int m_lookupKey;
    private String m_name;
   
	
    // constructors
    /**
     * Blank response blockette constructor
     * @param type The blockette type
     */
    public ResponseBlockette(int type)
    {
        super(type);
    }

    /**
     * Read in a response blockette.
     * @param type The blockette type
     * @param length The blockette length
     * @param version The SEED version
     * @param stream The input SEED data stream
     */
    public ResponseBlockette(int type, int length, double version, SeedInputStream stream)
    {
        super(type, length, version);
        // This calls the abstract reading methods before the subclass constructor body and field
        // initializers run. A subclass field with an explicit initializer is reset after reading.
        readStream(stream);
    }
    
    
    /**
     * Read in a response blockette from SEED data stream.
     * @param stream stream containing a sequence of blockettes
     */
    public void readStream(SeedInputStream stream)
    {
        // Common info comes first, then the type-specific fields. writeBlockette uses the same
        // order.
        readStreamCommonInfo(stream);
        readStreamSpecificInfo(stream);
    }
    
    /**
     * True if the blockette's key should be read and written
     * @return true if the key should be read and written; false if the sequence
     * number should be read and written.
     */
    protected abstract boolean isDictionary();
    
    /**
     * Read in a response blockette from SEED data stream.
     * @param stream stream containing a sequence of blockettes
     */
    protected abstract void readStreamSpecificInfo(SeedInputStream stream);
    
    /**
     * Read in a response blockette from SEED data stream.
     * @param stream stream containing a sequence of blockettes
     */
    protected void readStreamCommonInfo(SeedInputStream stream)
    {
        // response information
        if (isDictionary())
        {
            // A dictionary blockette has a four-digit lookup key then a name. Otherwise only the
            // two-digit stage sequence number is read.
            setLookupKey(stream.readInteger(4));
            setName(stream.readString());
        }
        else
        {
            setStageSequenceNumber(stream.readInteger(2));
        }
    }
    
    /* (non-Javadoc)
     * @see ca.syberia.miniSeed.blockettes.Blockette#writeBlockette(ca.syberia.miniSeed.SeedOutputStream)
     */
    public void writeBlockette(SeedOutputStream stream)
    {
        writeBlocketteCommonInfo(stream);
        writeBlocketteSpecificInfo(stream);
    }
    
    /**
     * Write the blockette-specific info for this response blockette's type
     * @param stream the output stream
     */
    protected abstract void writeBlocketteSpecificInfo(SeedOutputStream stream);
    
    /**
     * Write the common info: the lookup key and name for a dictionary blockette,
     * otherwise the stage sequence number.
     * @param stream the output stream
     */
    protected void writeBlocketteCommonInfo(SeedOutputStream stream)
    {
        // This must mirror readStreamCommonInfo field for field, or the blockette cannot be read
        // back.
        if (isDictionary())
        {
            stream.writeInteger(getLookupKey(), 4);
            // The name is upper-cased, non-letters become underscores, and it is cut to at most 25
            // characters, so a name read back can differ from the one set.
            stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(
                stream.makeUpperCaseAndReplaceNonLettersWithUnderScore(getName()), 25);
        }
        else
        {
            stream.writeInteger(getStageSequenceNumber(), 2);
        }        
    }

    
    /**
     * Create a response filter. Generate the GainFrequency and Gain values
     * based on the amplitude at the given frequency, and create a Generic filter that
     * does not undo the gain.
     * @param abbreviations If a dictionary was given so the names of the units could be deterimined
     * @return Return the filter that represents the coefficients. Null if the input
     * or output units are not V or a non-vital field was not entered.
     */
    public abstract GenericFilter createFilter(AbbreviationDictionaryControl abbreviations);
    
    /**
     * Update the state of a response filter by copying the coefficients, gain, and
     * gain frequency, and setting it to this object's gain state.
     * @param aFilter Response as a filter
     * @param abbreviations If a dictionary was given so the names of the units could be deterimined
     */
    public abstract void updateFilter(GenericFilter aFilter,
    		AbbreviationDictionaryControl abbreviations);
    
    /**
     * Get the units name from the key
     * @param abbreviations The dictionary with the key
     * @param key The key to the units
     * @return Units name.
     */
    public String getUnits(AbbreviationDictionaryControl abbreviations, int key)
    {
        // The key is an input or output units key, looked up in the abbreviation dictionary.
        return abbreviations.getUnitAbbreviation(key).getUnitName();
    }
    

    // field access

    /**
     * Stage sequence number.
     */
    public int getStageSequenceNumber()
    {
        return m_stageSequenceNumber;
    }

    /**
     * The stage sequence number.
     * @param number
     */
    public void setStageSequenceNumber(int number)
    {
        m_stageSequenceNumber = number;
    }

    /**
     * Key to the input units abbreviation blockette.
     */
    public int getInputUnitsKey()
    {
        return m_inputUnitsKey;
    }

    /**
     * Set the input units key.
     * @param inputUnitsKey
     */
    public void setInputUnitsKey(int inputUnitsKey)
    {
        m_inputUnitsKey = inputUnitsKey;
    }

    /**
     * Key to the output units abbreviation blockette.
     */
    public int getOutputUnitsKey()
    {
        return m_outputUnitsKey;
    }

    /**
     * Set the output units key.
     * @param outputUnitsKey
     */
    public void setOutputUnitsKey(int outputUnitsKey)
    {
        m_outputUnitsKey = outputUnitsKey;
    }


    /**
     * The lookup key in the dictionary.
     */
    public int getLookupKey()
    {
        return m_lookupKey;
    }

    /**
     * Set the lookup key in the dictionary.
     * @param lookupKey
     */
    public void setLookupKey(int lookupKey)
    {
        m_lookupKey = lookupKey;
    }

    /**
     * The name of the generic response.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Set the name of the generic response.
     * @param name
     */
    public void setName(String name)
    {
        m_name = name;
    }
    
    // equals ////////////////////////////////////////////
    
    /* (non-Javadoc)
     * @see ca.syberia.miniSeed.blockettes.Blockette#equals(java.lang.Object)
     */
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if (!(anObject instanceof ResponseBlockette)) return false;
        ResponseBlockette aResponse = (ResponseBlockette)anObject;
        // Only the common fields are compared. Type-specific data such as corners is not, and the
        // lookup key and sequence number are compared for both forms.
        return
        super.equals(aResponse) &&
        aResponse.getStageSequenceNumber() == getStageSequenceNumber() && 
        aResponse.getLookupKey() == getLookupKey() && 
        aResponse.getInputUnitsKey() == getInputUnitsKey() &&
        aResponse.getOutputUnitsKey() == getOutputUnitsKey() &&
        EqualsHelper.equalsCheckingNull(aResponse.getName(), getName());
    }



}
