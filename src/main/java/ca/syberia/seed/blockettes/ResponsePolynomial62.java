/*
 * Reads blockette 62 only to step past it. The stream constructor skips the rest of its bytes and
 * logs a warning, so none of its content reaches any response; clone lets a prototype instance
 * build one from a stream.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.util.Log;

public class ResponsePolynomial62 extends Blockette
{
	public final static int BLOCKETTE_TYPE = 62;

	public ResponsePolynomial62()
	{
		super(BLOCKETTE_TYPE);
	}

	public ResponsePolynomial62(SeedInputStream in, int length, double version)
	{
		super(BLOCKETTE_TYPE, length, version);
		in.skip(length - 3 - 4); // 3 for the blockette type, 4 for the blockette length
		Log.warning(this,
			1,
			"Read a blockette 62, Response Poynomial.  This is being ignored and won't be included in any response.");
	}

	public Blockette clone(SeedInputStream in, int length, double version)
	{
		return new ResponsePolynomial62(in, length, version);
	}
}
