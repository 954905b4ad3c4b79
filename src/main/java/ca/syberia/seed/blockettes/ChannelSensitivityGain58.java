/*
 * Concrete type 58 form of the sensitivity/gain blockette, where each constructor passes 58 upward
 * and isDictionary reports false. Its clone acts as a factory that parses a new instance from the
 * given stream, length and source version.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.math.filter.GenericFilter;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class ChannelSensitivityGain58 extends ChannelSensitivityGain {

	public ChannelSensitivityGain58() {
		super(58);
	}

	public ChannelSensitivityGain58(SeedInputStream in, int length, double sourceVersion) {
		super(58, length, sourceVersion, in);
	}

	public ChannelSensitivityGain58(GenericFilter aFilter) {
		super(58, aFilter);
	}

	/**
	Copy constructor.
	*/
	public ChannelSensitivityGain58(ChannelSensitivityGain original) {
		super(original);
	}

	public Blockette clone(SeedInputStream in, int length, double sourceVersion) {
		return new ChannelSensitivityGain58(in, length, sourceVersion);
	}

	protected boolean isDictionary() {
		return false;
	}

}
