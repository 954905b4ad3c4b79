package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class GenericAbbreviation33 extends ca.syberia.miniSeed.blockettes.Blockette {
    /**
     *3  3 33 Generic Abbreviations Blockette
     * 10-12  3  1 Lookup Code
     * 13-15  3  3 Length of Abbreviation Description
     * 16-..  V  2 Abbreviation Description
     */

    // Lookup and Abbreviation are equivalent fields
    private int m_lookupCode;
    private String m_textDescription = null;

    public GenericAbbreviation33() {
        super(33);
        // Without a given description the text is "Unavailable".
        setTextDescription("Unavailable");
    }

    public GenericAbbreviation33(int key, String description) {
        this();
        setLookupCode(key);
        // The given description replaces the default, even when it is null.
        setTextDescription(description);
    }

    /**
     * The lookup code is written as 3 digits. The description is written with at least one and at
     * most 50 characters.
     */
    public void writeBlockette(SeedOutputStream stream) {
        stream.writeInteger(getLookupCode(), 3);
        stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getTextDescription(), 50);
    }

    /** constructor
     *
     * @param stream seed input stream
     * @param length number of bytes for the whole blockette
     */
    public GenericAbbreviation33(SeedInputStream stream, int length, double version) {
        // Read in the same order as writeBlockette: lookup code, then description.
        super(33, length, version);
        setLookupCode(stream.readInteger(3));
        setTextDescription(stream.readString());
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new GenericAbbreviation33( stream, length, version);
    }

    // field access methods
    public int getLookupCode() {
        return m_lookupCode;
    }

    public void setLookupCode(int lookupCode) {
        this.m_lookupCode = lookupCode;
    }

    public String getTextDescription() {
        return m_textDescription;
    }

    public void setTextDescription(String textDescription) {
        m_textDescription = textDescription;
    }

}
