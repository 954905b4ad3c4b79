package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;

public class Corner {
	private double m_frequency;
	private double m_slope;

	/**
	 * Reads frequency and then slope as 12-character fields. This order must follow the stream.
	 */
	public Corner(SeedInputStream in) {
		setFrequency(in.readDouble(12));
		setSlope(in.readDouble(12));
	}

	/**
	@return the frequency in Hertz
	*/
	public double getFrequency() {
		return m_frequency;
	}

	/**
	Sets the frequency in Hertz.
	@param aDouble the frequency in Hertz.
	*/
	public void setFrequency(double aDouble) {
		m_frequency = aDouble;
	}


	public double getSlope() {
		return m_slope;
	}

	public void setSlope(double aDouble) {
		m_slope = aDouble;
	}
        
}
