/*
 * Holds a decoded integer together with its bit width, so the width can later drive sign extension
 * and take part in equality.
 */
package ca.syberia.seed.compression;

public class DDLValue 
{
	private long m_value;
	private int m_width;
	
	public DDLValue()
	{
		this( 0 );
	}
	
	public DDLValue( long aLong )
	{
		this( aLong, 0 );
	}
	
	public DDLValue( long aLong, int aWidth )
	{
		setValue( aLong );
		setWidth( aWidth );
	}
	
	public void setValue( long aLong )
	{
		m_value = aLong;
	}
	
	public void setWidth( int aInt )
	{
		m_width = aInt;
	}
	
	public int getWidth()
	{
		return m_width;
	}
	
	public long getValue()
	{
		return m_value;
	}
	
	/**
	 * Sign-extends the low getWidth() bits through int shifts. For example, width 4 and value 14
	 * shift left 28 and then arithmetically right 28, giving -2. Width 0 shifts by 32, which Java
	 * masks to 0, so the value is only truncated to int.
	 */
	public void takeTwosComplement()
	{
		int anInt = (int) getValue();
		anInt <<= ( 32 - getWidth() );
		anInt >>= ( 32 - getWidth() );
		setValue( anInt );
	}

	public String toString()
	{
		return "Value: " + m_value + " width: " + m_width;
	}
	
	public boolean equals(Object anObject) 
	{
		if ( this == anObject )
		{
			return true;
		}
		
		if ( !( anObject instanceof DDLValue ) )
		{
			return false;
		}
		
		DDLValue aDDLValue = (DDLValue) anObject;
		
		return aDDLValue.getWidth() == getWidth() && aDDLValue.getValue() == getValue(); 
	}

}
