/*
 * Shared base for the FIR response blockettes. It holds a symmetry letter, two unit keys and a
 * coefficient list, reads and writes them in the SEED layout, and copies them into a CoefFilter.
 * isDictionary, supplied by subclasses, decides whether the header carries a 4-digit lookup key or
 * a 2-digit stage number. A filter comes in through the CoefFilter constructor, which turns
 * numeric symmetry into a letter and registers the unit names with the abbreviation dictionary.
 * createFilter and updateFilter reverse these steps, mapping the letter back to a number and
 * resolving the unit keys to unit names.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.CoefFilter;
import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.seed.AbbreviationDictionaryControl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class FIRResponse extends ResponseDetails {

    /**
     * These are the letters stored in the stream; convertSymmetry and setSymmetryCode(int) map
     * them to the filter's 0 (A, none), 1 (C, even) and 2 (B, odd).
     */
    private static final char NO_SYMMETRY = 'A';
    private static final char ODD_SYMMETRY = 'B';
    private static final char EVEN_SYMMETRY = 'C';

    //symmetry code from the SEED format
    private String m_symmetryCode;

    //ancillary information
    private int m_numberCoefficients = 0;

    //FIR coefficients
    private List m_firCoefficients;

    /**
     * Only this constructor marks the stage digital up front; on the stream path
     * readTransferFunctionType sets it during readStreamCommonInfo.
     */
    public FIRResponse(int type) {
        super(type);
        setTransferFunctionType(DIGITAL);
    }

    public FIRResponse(int type, int length, double version, SeedInputStream stream) {
        super(type, length, version, stream);
    }

    public FIRResponse(int type, CoefFilter filter, AbbreviationDictionaryControl abbreviations) {
        this(type);
        setStageSequenceNumber(filter.getStage());
        setName(filter.getLabel());
        setSymmetryCode(filter.getNumerSymmetry());
        // Unit names are looked up in, or added to, the abbreviation dictionary with an empty
        // description; only the returned keys are kept.
        setInputUnitsKey(abbreviations.addOrFindUnitAbbreviation(filter.getInputUnits(), ""));
        setOutputUnitsKey(abbreviations.addOrFindUnitAbbreviation(filter.getOutputUnits(), ""));
        // The filter's order is kept; each list element must be a Double, or the cast throws
        // ClassCastException.
        Iterator i = filter.getNumerCoefs().iterator();
        while (i.hasNext()) {
            Double coefficient = (Double) i.next();
            addFIRCoefficient(new Coefficient(coefficient));
        }
    }

    /**
     * The 4-digit count is read first and sets how many Coefficient objects are then built from
     * the stream.
     */
    protected void readStreamSpecificInfo(SeedInputStream stream) {
        setSymmetryCode(stream.readString(1));
        setInputUnitsKey(stream.readInteger(3));
        setOutputUnitsKey(stream.readInteger(3));
        setNumberCoefficients(stream.readInteger(4));
        for (int i = 0; i < getNumberCoefficients(); i++) {
            addFIRCoefficient(new Coefficient(stream));
        }
    }

    protected void writeBlocketteSpecificInfo(SeedOutputStream stream) {
        stream.writeString(getSymmetryCode(), 1);
        stream.writeInteger(getInputUnitsKey(), 3);
        stream.writeInteger(getOutputUnitsKey(), 3);
        // The count written is the list size, not the stored number, so coefficients added after
        // reading are counted.
        stream.writeInteger(getFIRCoefficients().size(), 4);
        Iterator i = getFIRCoefficients().iterator();
        while (i.hasNext()) {
            Coefficient coefficient = (Coefficient) i.next();
            coefficient.write(stream, 14, 7);
        }
    }

    /**
     * Both branches first set the type, which for FIR reads nothing from the stream. A dictionary
     * then reads a 4-digit lookup key, the other form a 2-digit stage number, and the name follows
     * in both.
     */
    protected void readStreamCommonInfo(SeedInputStream stream) {
        if (isDictionary()) {
            readTransferFunctionType(stream);
            setLookupKey(stream.readInteger(4));
        } else {
            readTransferFunctionType(stream);
            setStageSequenceNumber(stream.readInteger(2));
        }
        setName(stream.readString());
    }

    /**
     * No transfer function type is written, matching readTransferFunctionType, which reads none.
     */
    protected void writeBlocketteCommonInfo(SeedOutputStream stream) {
        if (isDictionary()) {
            stream.writeInteger(getLookupKey(), 4);
        } else {
            stream.writeInteger(getStageSequenceNumber(), 2);
        }
        // The name is passed through the stream's upper-case and underscore helper and capped at
        // 25 characters, so a name read back may differ from the one set.
        stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(stream.makeUpperCaseAndReplaceNonLettersWithUnderScore(getName()), 25);
    }

    /**
     * FIR responses are always digital, so the transfer function type is set to "D"
     * without reading anything from the stream.
     */
    protected void readTransferFunctionType(SeedInputStream stream) {
        setTransferFunctionType(DIGITAL);
    }

    public GenericFilter createFilter(AbbreviationDictionaryControl abbreviations) {
        CoefFilter filter = new CoefFilter();
        myUpdateFilter(filter, abbreviations);
        return filter;
    }

    /**
     * Filters that are not coefficient filters are returned unchanged.
     */
    public void updateFilter(GenericFilter filter, AbbreviationDictionaryControl abbreviations) {
        if (!filter.isCoefFilter()) {
            return;
        }
        myUpdateFilter((CoefFilter) filter, abbreviations);

    }

    private void myUpdateFilter(CoefFilter filter, AbbreviationDictionaryControl abbreviations) {
        filter.setStage(getStageSequenceNumber());
        filter.setSPlane(isSPlane());
        filter.setInputUnits(getUnits(abbreviations, getInputUnitsKey()));
        filter.setOutputUnits(getUnits(abbreviations, getOutputUnitsKey()));
        filter.setName(getName());
        filter.setNumerSymmetry(convertSymmetry());
        // The stored coefficients are appended after whatever the filter's numerator list already
        // holds; they do not replace it.
        List aList = filter.getNumerCoefs();
        aList.addAll(getCoefficientsAsListOfDoubles());
        filter.setNumerCoefs(aList);

    }

    /**
     * The letter is upper-cased first, and anything other than B or C counts as no symmetry: 'c'
     * gives 1, 'b' gives 2, 'x' gives 0.
     */
    private int convertSymmetry() {
        switch (symmetryAsUpperCaseCharacter()) {
            default:
            case NO_SYMMETRY: return 0;
            case EVEN_SYMMETRY: return 1;
            case ODD_SYMMETRY: return 2;
        }
    }

    /**
     * Needs a non-empty symmetry code; a null code throws NullPointerException and an empty one
     * StringIndexOutOfBoundsException.
     */
    private char symmetryAsUpperCaseCharacter() {
        return Character.toUpperCase(getSymmetryCode().charAt(0));
    }

    //getters and setters
    public String getSymmetryCode() {
        return m_symmetryCode;
    }

    public void setSymmetryCode(String symmetryCode) {
        m_symmetryCode = symmetryCode;
    }

    /**
     * This is the inverse of convertSymmetry: 2 gives "B", 1 gives "C", and any other value gives
     * "A".
     */
    public void setSymmetryCode(int symmetry) {
        switch (symmetry) {
            case 2: setSymmetryCode(String.valueOf(ODD_SYMMETRY)); break;
            case 1: setSymmetryCode(String.valueOf(EVEN_SYMMETRY)); break;
            default: setSymmetryCode(String.valueOf(NO_SYMMETRY)); break;
        }

    }

    /**
     * Holds only the count read from the stream; writing uses the list size instead.
     */
    public int getNumberCoefficients() {
        return m_numberCoefficients;
    }

    public void setNumberCoefficients(int number) {
        m_numberCoefficients = number;
    }

    /**
     * The list is created on first use, so this getter never returns null and addFIRCoefficient
     * needs no setup.
     */
    public java.util.List getFIRCoefficients() {
        if (m_firCoefficients == null) {
            m_firCoefficients = new ArrayList();
        }
        return m_firCoefficients;
    }

    public void addFIRCoefficient(ca.syberia.seed.blockettes.Coefficient aCoefficient) {
        getFIRCoefficients().add(aCoefficient);
    }

    public List getCoefficientsAsListOfDoubles() {
        return convertResponseValuesList(getFIRCoefficients());
    }

}
