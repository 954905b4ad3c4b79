/*
 * Wraps one response coefficient, read from a SEED stream as a fixed-width number 14 characters
 * wide unless another width is given. It is written back with a width and decimal count chosen by
 * the caller. getValue returns it boxed as an Object and multiplies it by TWO_PI when conversion
 * is requested, so 1.5 becomes about 9.4248.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;

public class Coefficient implements ResponseValue {
	private double m_coefficient;

	public Coefficient(SeedInputStream in) {
		this(in, 14);
	}

	public Coefficient(SeedInputStream in, int length) {
		setCoefficient(in.readDouble(length));
	}
	
	public Coefficient(Double coefficient) {
		setCoefficient(coefficient);
	}

	public void write(SeedOutputStream out, int length, int numberAfterDecimal) {
		out.writeExponentDouble(getCoefficient(), length, numberAfterDecimal, true);
	}

	/**
	@return the coefficient in Hertz.
	*/
	public final double getCoefficient() {
		return m_coefficient;
	}

	/**
	Sets the coefficient in Hertz.
	@param aDouble the coefficient to set in Hertz.
	*/
	public final void setCoefficient(double aDouble) {
		m_coefficient = aDouble;
	}

	public Object getValue(boolean changeFromHertzToRads) {
		if (changeFromHertzToRads) {
			return m_coefficient * TWO_PI;
		} else {
			return m_coefficient;
		}
	}

}
