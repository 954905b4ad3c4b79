package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
Blockette [30], the Data Format Dictionary Blockette.
*/

public class DataFormatDictionary30 extends Blockette {
	/**
	 * Family codes tested by the isFamily methods. Any other value makes all of those methods
	 * return false.
	 */
	private static final int FAMILY_INTEGER_FORMAT_FIXED_INTERVAL          = 0;
	private static final int FAMILY_GAIN_RANGED_FIXED_INTERVAL             = 1;
	private static final int FAMILY_INTEGER_DIFFERENCES_COMPRESSION        = 50;
	private static final int FAMILY_ASCII_TEXT_WITH_LINE_CONTROL           = 80;
	private static final int FAMILY_NON_ASCII_TEXT                         = 81;

	private String m_shortName      = "";
	private int m_formatId          = 0;
	private int m_familyType        = 0;
	/**
	 * Kept apart from the list. writeBlockette writes the list size, not this value, so the two
	 * can disagree after setDecoderKeys or addDecoderKey.
	 */
	private int m_numberKeys        = 0;
	/**
	 * Starts as an empty list so that addDecoderKey works on a new instance. setDecoderKeys
	 * replaces it with the caller's list itself, and later additions go into that list.
	 */
	private List m_decoderKeys      = new ArrayList();

	/**
	Constructor.
	*/
	public DataFormatDictionary30 () {
		super();
	}

	/**
	Constructor.
	@param aFamilyType the number for the family type. (0, 1, 50, 80, 81)
	@param aFormatId the number for the format identifier code.
	@param theNumOfKeys the number of keys.
	@param theDecodeKeys the list of keys to decode.
	@param aShortName the short name.
	*/
	public DataFormatDictionary30 (int aFamilyType, int aFormatId, int theNumOfKeys, List theDecodeKeys, String aShortName)
	{
		// The short name is set after delegating. The 4-argument constructor leaves it as the
		// empty string.
		this(aFamilyType, aFormatId, theNumOfKeys, theDecodeKeys);
		setShortName(aShortName);
	}

	/**
	Constructor.
	@param aFamilyType the number for the family type. (0, 1, 50, 80, 81)
	@param aFormatId the number for the format identifier code.
	@param theNumOfKeys the number of keys.
	*/
	public DataFormatDictionary30 (int aFamilyType, int aFormatId, int theNumOfKeys, List theDecodeKeys)
	{
		super(30);
		setFormatId(aFormatId);
		setNumberKeys(theNumOfKeys);
		setFamilyType(aFamilyType);
		// The given list becomes the live decoder-key list.
		setDecoderKeys(theDecodeKeys);
	}

	public DataFormatDictionary30(SeedInputStream in, int length, double sourceVersion) {
		super(30, length, sourceVersion);

		// Read order is a variable-length short name, a 4-digit format id, a 3-digit family type,
		// a 2-digit key count, and then that many variable-length keys.
		setShortName(in.readString());
		setFormatId(in.readInteger(4));
		setFamilyType(in.readInteger(3));

		setNumberKeys(in.readInteger(2));
		// Keys are appended to whatever the list already holds.
		for(int i = 0; i < getNumberKeys(); i++)
			addDecoderKey(in.readString());
	}

	/**
	Factory method to create a new instance of this blockette and initialize it based upon the
	parsing of the byte array contained by the seed input stream.
	*/
	public Blockette clone(SeedInputStream in, int length, double sourceVersion) {
		return new DataFormatDictionary30(in, length, sourceVersion);
	}

	/**
	Write this blockette to the output stream in SEED format.
	*/
	public void writeBlockette(SeedOutputStream out) {
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getShortName(), 50);
		out.writeInteger(getFormatId(), 4);
		// The 3-digit family type field sits between the format id and the key count.
		out.writeInteger(m_familyType, 3);
		// The count written is the list size, which keeps it consistent with the keys that follow
		// regardless of m_numberKeys.
		out.writeInteger(getDecoderKeys().size(), 2);
		for (Iterator i = getDecoderKeys().iterator(); i.hasNext();) {
			String decoderKey = (String)i.next();
			// Keys are written without the length cap applied to the short name.
			out.writeString(decoderKey);
		}
	}

	/**
	@return the short name.
	*/
	public String getShortName() {
		return m_shortName;
	}

	/**
	Sets the string that designates the short name.
	@param shortName
	*/
	public void setShortName(String shortName) {
		m_shortName=shortName;
	}

	/**
	@return the format id code.
	*/
	public int getFormatId(){
		return m_formatId;
	}

	/**
	Sets the format Id code.
	@param formatId
	*/
	public void setFormatId(int formatId){
		m_formatId = formatId;
	}

	/**
	@return the number of keys.
	*/
	public int getNumberKeys() {
		return m_numberKeys;
	}

	/**
	Sets the number of keys.
	@param number
	*/
	public void setNumberKeys(int number) {
		m_numberKeys = number;
	}

	/**
	@return the list of keys.
	*/
	public List getDecoderKeys() {
		return m_decoderKeys;
	}

	/**
	Sets the list of keys.
	*/
	public void setDecoderKeys(List decoderKeys) {
		m_decoderKeys = decoderKeys;
	}

	public void addDecoderKey(String aDecoderKey) {
		getDecoderKeys().add(aDecoderKey);
	}

	public void setFamilyType(int aFamilyType) {
		m_familyType = aFamilyType;
	}

	public boolean isFamilyIntegerFormat() {
		return m_familyType == FAMILY_INTEGER_FORMAT_FIXED_INTERVAL;
	}

	public boolean isFamilyGainRangedFormat() {
		return m_familyType == FAMILY_GAIN_RANGED_FIXED_INTERVAL;
	}

	public boolean isFamilyIntegerDifferencesCompression() {
		return m_familyType == FAMILY_INTEGER_DIFFERENCES_COMPRESSION;
	}

	public boolean isFamilyASCIIText() {
		return m_familyType == FAMILY_ASCII_TEXT_WITH_LINE_CONTROL;
	}

	public boolean isFamilyNonASCIIText() {
		return m_familyType == FAMILY_NON_ASCII_TEXT;
	}

	public boolean isFamilyASCIITextOrNonASCIIText() {
		return isFamilyASCIIText() || isFamilyNonASCIIText();
	}

}
