package ca.syberia.seed;

import ca.syberia.miniSeed.ControlHeader;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.blockettes.BeamConfiguration35;
import ca.syberia.seed.blockettes.ChannelSensitivityGainDictionary48;
import ca.syberia.seed.blockettes.CitedSource32;
import ca.syberia.seed.blockettes.CommentDescription31;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.seed.blockettes.DecimationDictionary47;
import ca.syberia.seed.blockettes.FIRDictionary41;
import ca.syberia.seed.blockettes.GenericAbbreviation33;
import ca.syberia.seed.blockettes.GenericResponseDictionary46;
import ca.syberia.seed.blockettes.ResponseBlockette;
import ca.syberia.seed.blockettes.ResponseCoefficients;
import ca.syberia.seed.blockettes.ResponseCoefficientsDictionary44;
import ca.syberia.seed.blockettes.ResponseListDictionary45;
import ca.syberia.seed.blockettes.ResponsePolesZerosDictionary43;
import ca.syberia.seed.blockettes.UnitsAbbreviation34;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jcip.annotations.NotThreadSafe;

/**
 * This control header contains the dictionary for the various abbreviations
 * that the control header uses as variable length fields.
 *
 * <p>For example, the ChannelIdentifier blockette has a data_format_dictionary
 * field. But you only need to enter an integer for that field. The integer
 * is an index into this AbbreviationDictionaryControl header for that format
 * name/info.
 *
 * <p>This header is not called "AbbreviationDictionaryControl" in the official
 * SEED documentation; it is simply called Abbreviation Dictionary. Because the
 * abbreviation_dictionary_flag bit is part of the Control header blockette 10
 * we consider an abbreviation dictionary control header to be one of the
 * types of control header. It just so happens that it is the only variation.
 */
@NotThreadSafe
public class AbbreviationDictionaryControl extends ControlHeader
{
	/**
	 * Shared by every instance and built lazily on the first getMap call. It holds one blank
	 * instance per blockette type 30 to 35, 41 and 43 to 48. It is unsynchronized, so concurrent
	 * first calls may build it twice.
	 */
	private static Map<Integer, Blockette> s_blocketteMap = null;

	public AbbreviationDictionaryControl()
    {
        super();
    }

	/**
	 * Constructs a AbbreviationDictionaryControl object for reading.
	 *
	 * @param someInput the SeedInputStream to read from.
	 * @param aVersion the version of the SEED file.
	 */
	public AbbreviationDictionaryControl(SeedInputStream someInput, double aVersion)
	{
        super(someInput);
        buildControlHeader(someInput, aVersion);
	}

    public Map<Integer, Blockette> getMap()
	{
		if (s_blocketteMap == null)
        {
			// The field must be assigned before buildHashMap runs, because buildHashMap calls
			// getMap for every entry. Assigning it afterwards would make getMap recurse without
			// end.
			s_blocketteMap = new HashMap<Integer, Blockette>();
			buildHashMap();
		}
		return s_blocketteMap;
	}

	public List<DataFormatDictionary30> getDataFormats()
    {
		return getAllInstancesOfBlockettes(30);
	}

	public List<CitedSource32> getCitedSources()
    {
		return getAllInstancesOfBlockettes(32);
	}

	public List<GenericAbbreviation33> getGenericAbbreviations()
    {
		return getAllInstancesOfBlockettes(33);
	}

	public List<UnitsAbbreviation34> getUnitAbbreviations()
    {
		return getAllInstancesOfBlockettes(34);
	}

	/**
	 * Builds a new list on every call, in blockette list order. Adding to the returned list does
	 * not change this header.
	 */
	public List<ResponseBlockette> getResponses()
    {
	    List<ResponseBlockette> responses = new ArrayList<ResponseBlockette>();
	    for (Blockette blockette : getBlocketteList())
        {
	        if (isResponseBlockette(blockette))
            {
	            responses.add((ResponseBlockette)blockette);
            }
        }
		return responses;
	}

	public DataFormatDictionary30 getDataFormat(int aFormatId)
    {
		for (DataFormatDictionary30 format : getDataFormats())
        {
			// A missing format id throws SeedReaderException. getResponse returns null instead.
			if (format.getFormatId() == aFormatId) return format;
		}
		throw new SeedReaderException("Cannot find a DataFormatDictionary "
                + "with format number: " + aFormatId);
	}

	public CitedSource32 getCitedSource(int aSourceId)
    {
		for (CitedSource32 citedSource : getCitedSources())
        {
			if (citedSource.getSourceKey() == aSourceId) return citedSource;
		}
		throw new SeedReaderException("Cannot find a CitedSource_32 "
                + "with source number: " + aSourceId);
	}

	public GenericAbbreviation33 getGenericAbbreviation(int aLookupCode)
    {
		for (GenericAbbreviation33 abbrevation : getGenericAbbreviations())
        {
			if (abbrevation.getLookupCode() == aLookupCode) return abbrevation;
		}
		throw new SeedReaderException("Cannot find a GenericAbbreviation_33 "
                + "with lookup code: " + aLookupCode);
	}

	public UnitsAbbreviation34 getUnitAbbreviation(int aLookupCode)
    {
		for (UnitsAbbreviation34 abbrevation : getUnitAbbreviations())
        {
			if (abbrevation.getLookupCode() == aLookupCode) return abbrevation;
		}
		throw new SeedReaderException("Cannot find a UnitsAbbreviation_34 "
                + "with lookup code: " + aLookupCode);
	}

	/**
	 * Matches the unit name ignoring case, and returns -1 when nothing matches.
	 */
	public int getUnitLookupCodeFromName(String aName)
    {
		for (UnitsAbbreviation34 abbrevation : getUnitAbbreviations())
        {
			if (abbrevation.getUnitName().equalsIgnoreCase(aName))
            {
				return abbrevation.getLookupCode();
            }
		}
		return -1;
	}

	public int addOrFindUnitAbbreviation(String aName, String aDescription)
    {
		int possibleKey = getUnitLookupCodeFromName(aName);
		if (possibleKey != -1) return possibleKey;
		// The new key is the highest key plus one, so units 1, 2 and 5 give key 6, unique also when
		// a volume read numbers its keys with gaps.
		int newLookupKey = getUnitAbbreviations().stream().mapToInt(UnitsAbbreviation34::getLookupCode).max().orElse(0) + 1;
		addBlockette(new UnitsAbbreviation34(newLookupKey, aName, aDescription));
		return newLookupKey;
	}

	public int addOrFindCitedSource(CitedSource32 citedSource)
    {
		for (CitedSource32 source : getCitedSources())
        {
			// Reuses an existing source when equals matches. Otherwise a copy is stored under a
			// new key of the highest key plus one.
			if (source.equals(citedSource))
            {
				return source.getSourceKey();
            }
		}
		int key = getCitedSources().stream().mapToInt(CitedSource32::getSourceKey).max().orElse(0) + 1;
		addBlockette(new CitedSource32(key, citedSource.getAuthor(),
                citedSource.getDatePublished(), citedSource.getPublisher()));
		return key;
	}

	@Override
	public void addBlockette(Blockette blockette)
    {
		// A merged blockette is folded into an existing one and never appended itself.
		if (mergedTheBlockette(blockette)) return;
		super.addBlockette(blockette);
    }

	public boolean mergedTheBlockette(Blockette blockette)
    {
		// Only type 44 blockettes are merged. False tells addBlockette to append normally.
		if (blockette.getType() != 44) return false;
		ResponseCoefficients currentBlockette = (ResponseCoefficients)
                blockette;
		ResponseCoefficients originalBlockette = (ResponseCoefficients)
                getResponse(currentBlockette.getLookupKey());

		// getResponse returns null when no response has this lookup key, so the blockette is
		// appended as new.
		if (originalBlockette == null) return false;

		// Denominators and numerators are appended to the stored blockette, and the incoming one
		// is dropped.
		originalBlockette.addAllDenominators(currentBlockette.getDenominators());
		originalBlockette.addAllNumerators(currentBlockette.getNumerators());

		return true;
	}

	public int addResponseBlockette(ResponseBlockette responseBlockette)
    {
		// The key follows the highest key of all response types 41 and 43 to 48 together, so
		// responses 1 to 5 give key 6. The key is set before addBlockette so that the merge check
		// sees it.
		int newLookupKey = getResponses().stream().mapToInt(ResponseBlockette::getLookupKey).max().orElse(0) + 1;
		responseBlockette.setLookupKey(newLookupKey);
		addBlockette(responseBlockette);
		return newLookupKey;
	}

	public ResponseBlockette getResponse(int aLookupCode)
    {
		for (ResponseBlockette response : getResponses())
        {
			if (response.getLookupKey() == aLookupCode) return response;
		}
		// Returns null rather than throwing, because mergedTheBlockette relies on null meaning not
		// found.
		return null;
	}

	public boolean isResponseBlockette(Blockette aBlockette)
    {
		return isResponseBlockette(aBlockette.getType());
	}

	public boolean isResponseBlockette(int aBlocketteType)
    {
		// Type 42 is not listed and so is never treated as a response.
		switch (aBlocketteType)
        {
			case 41 : return true; //Response (FIR) Dictionary
			case 43 : return true; //Response (Poles & Zeros) Dictionary
			case 44 : return true; //Response (Coefficients) Dictionary
			case 45 : return true; //Response (List) Dictionary
			case 46 : return true; //Generic Response Dictionary
			case 47 : return true; //Decimation Dictionary
			case 48 : return true; //Channel Sensitivity/Gain
			default : return false;
		}
	}

	/**
	 * Method called by ControlHeader when it writes its records to gain the control type
	 * character. Since we are an Abbreviation dictionary control header we
	 * return an A.
	 *
	 * @return the control type character.
	 */
    protected char getControlType() { return 'A'; }

	/**
	 * Writes the control header specific blockettes to a SEED file.
	 *
	 * @param aStream the output stream to write to.
	 */
    protected void writeBlockettes(SeedOutputStream aStream)
    {
		// Blockettes are written grouped by type in the order 30, 31, 32, 33, 34, 35, then all
		// responses in list order.
		writeBlocketteList(getDataFormats(), aStream);
		writeBlocketteList(getAllInstancesOfBlockettes(31), aStream);
		writeBlocketteList(getCitedSources(), aStream);
		writeBlocketteList(getGenericAbbreviations(), aStream);
		writeBlocketteList(getUnitAbbreviations(), aStream);
		writeBlocketteList(getAllInstancesOfBlockettes(35), aStream);
		writeBlocketteList(getResponses(), aStream);
	}

    protected void buildHashMap()
	{
		getMap().put(new Integer(30), new DataFormatDictionary30());
		getMap().put(new Integer(31), new CommentDescription31());
		getMap().put(new Integer(32), new CitedSource32());
		getMap().put(new Integer(33), new GenericAbbreviation33());
		getMap().put(new Integer(34), new UnitsAbbreviation34());
		getMap().put(new Integer(35), new BeamConfiguration35());
		getMap().put(new Integer(41), new FIRDictionary41());
		getMap().put(new Integer(43), new ResponsePolesZerosDictionary43());
		getMap().put(new Integer(44), new ResponseCoefficientsDictionary44());
		getMap().put(new Integer(45), new ResponseListDictionary45());
		getMap().put(new Integer(46), new GenericResponseDictionary46());
		getMap().put(new Integer(47), new DecimationDictionary47());
		getMap().put(new Integer(48), new ChannelSensitivityGainDictionary48());
	}
}
