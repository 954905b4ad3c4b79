package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedWriterException;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.List;

/**
* Abstract class to make the full-coefficients response blockettes.
*/

public abstract class GenericResponse extends ResponseBlockette
{
    private int m_numberCorners = 0;     
    private List m_corners;

    public GenericResponse(int type)
    {
        super(type);
    }

    public GenericResponse(int type, int length, double version, SeedInputStream stream)
    {
        super(type, length, version, stream);
    }

    /**
     * Reads the fields that follow the common info in stream order: a three-digit input units key,
     * a three-digit output units key, a four-digit corner count, then that many corners.
     */
    public void readStreamSpecificInfo(SeedInputStream stream)
    {
        setInputUnitsKey(stream.readInteger(3));
        setOutputUnitsKey(stream.readInteger(3));
        setNumberCorners(stream.readInteger(4));
        // The loop runs on the count just read, and corners are appended to whatever list already
        // exists.
        for (int i = 0; i < getNumberCorners(); i++)
        {
            addCorner(new Corner(stream));
        }
    }
    
    /*
     *  (non-Javadoc)
     * @see ca.syberia.seed.blockettes.ResponseBlockette#writeBlocketteSpecificInfo(ca.syberia.miniSeed.SeedOutputStream)
     */
    protected void writeBlocketteSpecificInfo(SeedOutputStream stream)
    {
    	// Writing is not supported for this blockette type, so every write throws
    	// SeedWriterException.
    	throw new SeedWriterException("Don't write the Response List Blockette #55");
    }
    
    /**
     * Create a response filter from the coefficients. NOT IMPLEMENTED
     * @param abbreviations A dictionary was given so the names of the units could be deterimined
     * @return Always null.
     */
    public GenericFilter createFilter(AbbreviationDictionaryControl abbreviations)
    {
        return null;
    }
    
    /**
     * Update the state of a response filter by update the coefficients. NOT IMPLEMENTED
     * @param aFilter Response as a filter
     * @param abbreviations A dictionary was given so the names of the units could be deterimined
     */
    public void updateFilter(GenericFilter aFilter, AbbreviationDictionaryControl abbreviations)
    {
    	// A null filter throws NullPointerException here. Otherwise nothing changes, whether or
    	// not it is a coefficient filter.
    	if (!aFilter.isCoefFilter())	return; 
        // do nothing
    }
	
    // field access
    
    /**
     * The number of corners.
     */
    public int getNumberCorners()
    {
        return m_numberCorners;
    }

    /**
     * Set the number of corners of the filter
     * @param number
     */
    public void setNumberCorners(int number)
    {
        // Only the count changes. The corner list is left as is, so the count and the list size
        // can differ.
        m_numberCorners = number;
    }

    /**
     * The corners of the filter.
     */
    public List getCorners()
    {
        // The list is created on first use, so callers never get null.
        if (m_corners == null)
        {
            m_corners = new ArrayList();
        }
        return m_corners;
    }

    /**
     * Add a corner to the set of corners.
     * @param aCorner The corner to add
     */
    public void addCorner(Corner aCorner)
    {
        getCorners().add(aCorner);
    }

}
