/*
 * Carries one magnitude value, type and source between the SEED stream, the earthquake Magnitude
 * model and equality checks. It is read as a 5-character double, a variable-length string and a
 * 2-digit integer. It is written back in that order, with the value given 2 decimals and the type
 * passed through removeUnderscores and capped at 10 characters.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.Magnitude;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.util.EqualsHelper;

public class SeedMagnitude
{
	private double m_value;
	private String m_type;
	private int m_source;

	public SeedMagnitude(double aValue, String aType, int aSource)
	{
		setValue(aValue);
		setType(aType);
		setSource(aSource);
	}

	/**
	 * Only value and type are copied, so the source keeps its default of 0.
	 */
	public SeedMagnitude(Magnitude aMagnitude)
	{
		setValue(aMagnitude.getAvgMagnitude());
		setType(aMagnitude.getMagType());
	}

	public SeedMagnitude(SeedInputStream in)
	{
		setValue(in.readDouble(5));
		setType(in.readString());
		setSource(in.readInteger(2));
	}

	public void write(SeedOutputStream out)
	{
		out.writeDouble(getValue(), 5, 2);
		out.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(out.removeUnderscores(getType()), 10);
		out.writeInteger(getSource(), 2);
	}

	/**
	 * The source is not carried into the Magnitude, so a round trip through this method and the
	 * Magnitude constructor ends with source 0.
	 */
	public Magnitude createMagnitude()
	{
		Magnitude magnitude = new Magnitude();
		magnitude.setMagType(getType());
		magnitude.setAvgMagnitude(getValue());
		return magnitude;
	}

	public double getValue()
	{
		return m_value;
	}

	public void setValue(double aValue)
	{
		m_value = aValue;
	}

	public String getType()
	{
		return m_type;
	}

	public void setType(String aString)
	{
		m_type = aString;
	}

	public int getSource()
	{
		return m_source;
	}

	public void setSource(int anInt)
	{
		m_source = anInt;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if (this == anObject)
				return true;
		if (!(anObject instanceof SeedMagnitude))
				return false;
		SeedMagnitude aSeedMagnitude = (SeedMagnitude)anObject;
		// Source must match exactly. The value uses a tolerance of 0.009999, just below the 0.01
		// step kept when writing with 2 decimals. The type goes through the null-aware helper.
		return (aSeedMagnitude.getSource() == getSource()) && EqualsHelper.equalDoubles(aSeedMagnitude.getValue(), getValue(), 0.009999)
			&& EqualsHelper.equalsCheckingNull(aSeedMagnitude.getType(), getType());
	}

}
