/*
 * Steps over a blockette whose content is not kept. The stream constructor records it under type
 * 666 and skips its length minus the 7-byte header, leaving the stream at the next blockette.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;

public class SkipBlockette extends Blockette
{
	public SkipBlockette()
	{
	}

	public SkipBlockette(SeedInputStream in, int length, double version)
	{
		super(666, length, version);
		in.skip(length - 7); // length includes 7 byte header
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new SkipBlockette(in, length, version);
	}
}
