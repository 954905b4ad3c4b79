package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

/**
 * A Unit Abbreviation Blockette
 * <br>
 *
 */
public class UnitsAbbreviation34 extends Blockette {

	/**
	 * The lookup table number corresponding to this blockette.
 	 */
	private int m_lookupCode;

	/**
	 * The name of the unit type.
	 */
	private String m_unitName = null;

	/**
	 * The description of the unit.
	 */
	private String m_unitDescription = null;

	/**
	 * Create an empty unit.
	 */
	public UnitsAbbreviation34() {
		// Placeholder strings, so a default unit is never written with a null name or description.
		// The lookup code stays 0.
		super(34);
		setUnitName("Empty");
		setUnitDescription("An invalid unit");
	}

	/**
	 * Create a units record from its parameters.
	 * 
	 * @param code the code in the lookup table
	 * 
	 * @param name the name of the unit
	 * 
	 * @param description the description of the unit
	 * 
	 */
	public UnitsAbbreviation34(int code, String name, String description) {
		this();
		setLookupCode(code);
		setUnitName(name);
		setUnitDescription(description);
	}

	/**
	 * Create an units blockette from this stream.
	 * 
	 * @param stream which to read blockette from
	 * 
	 * @param length number of bytes in blockette
	 *
	 * @param version of volume that this blockette belongs to
	 *
	 */
	public UnitsAbbreviation34(SeedInputStream stream, int length, double version) {
		super(34, length, version);
		// Read order is the lookup code in a three-wide field, then name and description as
		// variable-length strings. writeBlockette keeps the same order.
		setLookupCode(stream.readInteger(3));
		setUnitName(stream.readString());
		setUnitDescription(stream.readString());
	}

	public Blockette clone(SeedInputStream stream, int length, double version) {
		return new UnitsAbbreviation34(stream, length, version);
	}

	public void writeBlockette(SeedOutputStream stream) {
		stream.writeInteger(getLookupCode(), 3);
		// The maximum lengths written are 20 for the name and 50 for the description.
		stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getUnitName(), 20);
		stream.writeVariableStringMaxLength(getUnitDescription(), 50);
	}

	/**
	 * @return the lookup code
	 */
	public int getLookupCode() {
		return m_lookupCode;
	}

	/**
	 * @param code the lookup code
	 */
	public void setLookupCode(int code) {
		m_lookupCode = code;
	}

	/**
	 * @return m_unitName
	 */
	public String getUnitName() {
		return m_unitName;
	}

	/**
	 * @param name the unit name to set
	 */
	public void setUnitName(String name) {
		m_unitName = name;
	}

	/**
	 * @return m_unitDescription comment of unit
	 */
	public String getUnitDescription() {
		return m_unitDescription;
	}

	/**
	 * @param description of unit
	 */
	public void setUnitDescription(String description) {
		m_unitDescription = description;
	}
}
