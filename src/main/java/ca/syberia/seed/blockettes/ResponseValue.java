/*
 * Response values return their content through getValue, whose flag asks for a hertz-to-radians
 * change; TWO_PI is shared for that.
 */
package ca.syberia.seed.blockettes;

public interface ResponseValue
{
	public final static double TWO_PI = 2.0 * Math.PI;

	public Object getValue(boolean changeFromHertzToRads);

}
