/*
 * Type 48 counterpart of the sensitivity/gain blockette, differing from the type 58 class only in
 * the number its constructors pass upward and in isDictionary returning true. Its clone builds a
 * new instance by parsing the supplied stream, length and source version.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class ChannelSensitivityGainDictionary48 extends ChannelSensitivityGain {

	public ChannelSensitivityGainDictionary48() {
		super(48);
	}

	public ChannelSensitivityGainDictionary48(SeedInputStream in, int length, double sourceVersion) {
		super(48, length, sourceVersion, in);
	}

	public ChannelSensitivityGainDictionary48(GenericFilter aFilter) {
		super(48, aFilter);
	}

	/**
	Copy constructor.
	*/
	public ChannelSensitivityGainDictionary48(ChannelSensitivityGain original) {
		super(original);
	}

	public Blockette clone(SeedInputStream in, int length, double sourceVersion) {
		return new ChannelSensitivityGainDictionary48(in, length, sourceVersion);
	}

	protected boolean isDictionary() {
		return true;
	}

}
