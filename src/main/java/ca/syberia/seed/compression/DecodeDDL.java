/*
 * Interprets DDL decoder-key strings from a data format dictionary to pull samples or text out of
 * an EndianReader. decode() picks the path by format family: text is read in one piece, while
 * integer-difference data is handed to DecodeIntegerDifferencesCompression on the same reader, and
 * its samples and count are copied back. Key primitives W and B fill a shared DDLWorkingBuffer
 * from the reader, D cuts bits from it into a DDLValue, and C sign-extends that value. Within a
 * key, D must therefore follow the W or B that loads its bits, and C must follow D. The string
 * helpers at the end parse the numbers and separators inside keys.
 */
package ca.syberia.seed.compression;

import ca.syberia.miniSeed.compression.DDLWorkingBuffer;
import ca.syberia.miniSeed.compression.Decode;
import ca.syberia.miniSeed.compression.UnhandledDDLException;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.util.EndianReader;

public class DecodeDDL extends Decode
{
	private static final String THIS_PROGRAM_CANNOT_PROCESS = "This program cannot process: ";
	private static final String WBDC = "WBDC";
	private final DataFormatDictionary30 m_dataFormat;
	private String m_text;
	private DDLWorkingBuffer m_buffer;
	
	/**
	 * Constructor for DecodeDDL.
	 * @param aReader
	 * @param numOfSamples
	 */
	public DecodeDDL( 
		EndianReader aReader , 
		int numOfSamples ,
	    int length,
		DataFormatDictionary30 aDataFormat )
	{
		super( aReader , numOfSamples, length );
		m_dataFormat = aDataFormat;
		// The sample array is sized once from the expected count, before any decoding runs.
		setSamples( new double[ getExpectedNumberOfSamples() ] );  
	}

	/**
	 * @see ca.syberia.miniSeed.compression.Decode#decode()
	 */
	public double[] decode( )
	{
		if ( m_dataFormat.isFamilyASCIITextOrNonASCIIText() )
		{
			decodeText();
		}
		else if ( m_dataFormat.isFamilyIntegerDifferencesCompression() )
		{
			decodeIntegerDifferences();	
			correctNumberOfSamples( "DDL", false );
		}
		else
		{
			throw new UnhandledDDLException( "This program only handles Data formats ASCII text, " 
					+ "Non ASCII Text and Integer Difference Compression.  "
					+ "it does not yet handle Gain Ranged Format or Integer Format." );
		}
			
		return getSamples();
	}
	
	/** 
	 * Always 0 here; subclasses may supply the initial sample.
	 */
	public int getInitialSample()
	{
		return 0;
	}


	public Object getResults()
	{
		// Text formats report the string read by decodeText instead of samples, so getResults is
		// null for them until decode has run.
		if ( m_dataFormat.isFamilyASCIITextOrNonASCIIText() )
		{
			return m_text;
		}
		
		return super.getResults();
	}
	
	public int[] decodeToInt()
	{
		// nothing to do here.
		return null;
	}
	
	public DataFormatDictionary30 getDataFormat()
	{
		return m_dataFormat;
	}
	
	public void setWorkingBuffer( DDLWorkingBuffer aBuffer )
	{
		m_buffer = aBuffer;
	}
	
	public DDLWorkingBuffer getWorkingBuffer()
	{
		return m_buffer;
	}

	/**
	 * Walks the key from left to right and runs each W, B, D or C primitive in the order it
	 * appears, passing it the rest of the string after its letter. Only D replaces the current
	 * value, and C modifies it in place. If the key has no D, the result stays 0. For example, "W4
	 * D0-31 C2" reads 4 bytes, takes bits 0 to 31 and sign-extends them at width 32.
	 */
	public long decodeValue( String decoderSubString )
	{
		int startIndex = getNextIndex( decoderSubString, WBDC, 0 );
		
		DDLValue aDDLValue = new DDLValue( 0 );
		
		while ( startIndex != -1 )
		{		
			char primative = decoderSubString.charAt( startIndex );
			String stringAfterCode = decoderSubString.substring( startIndex + 1 );

			switch( primative )
			{
				case 'B':
					decodeB( stringAfterCode );
					break;
				case 'W':
					decodeW( stringAfterCode );
					break;
				case 'C':
					decodeC( stringAfterCode, aDDLValue );
					break;
				case 'D':
					aDDLValue = decodeD( stringAfterCode );
					break;
				default:
					throw new UnhandledDDLException( THIS_PROGRAM_CANNOT_PROCESS + decoderSubString );	
			}
			
			// The search resumes one past the current primitive, so letters inside earlier
			// arguments are never revisited.
			startIndex = getNextIndex( decoderSubString, WBDC, startIndex + 1 );
		}
		
		return aDDLValue.getValue();
	}
	
	public void readWorkingBuffer( String aString )
	{
		// Only the leading character is examined; anything other than B or W throws.
		char primative = aString.charAt( 0 );
		switch( primative )
		{
			case 'B' :
				decodeB( aString.substring( 1 ) );
				break;
			case 'W':
				decodeW( aString.substring( 1 ) );
				break;
			default:
				throw new UnhandledDDLException( THIS_PROGRAM_CANNOT_PROCESS + aString );	
		}
	}
	
	public DDLValue decodeD( String aString )
	{
		
		// "D " with nothing before the blank takes as many bits as the last B recorded as the
		// value length.
		if ( aString.charAt( 0 ) == ' ' )
		{
			// use all the left bits
			int numBits = getWorkingBuffer().getValueLength();
			
			return new DDLValue( m_buffer.getBitsFrom( 0 , numBits ) , numBits );
		}
		
		// The number before any dash is the first bit; with no dash, the whole argument is parsed
		// up to the next blank or comma.
		int indexOfDash = getNextIndex( aString , "-" , 0 );
		
		String stringWithNumber = aString;
		if ( indexOfDash != -1 )
		{
			stringWithNumber = aString.substring( 0 , indexOfDash );
		}
		
		int n = getIntFromString( stringWithNumber );

		String subString = getStringAfterInt( aString , n );

		// "Dn" or "Dn " reads n bits starting at bit 0, so n here is a count rather than a
		// position.
		if ( subString.length() == 0 || subString.charAt( 0 ) == ' ' )
		{
			return new DDLValue( getWorkingBuffer().getBitsFrom( 0 , n ) , n );
		}
		
		// "Dn-m" reads the inclusive range n to m. For example, "0-31" gives n = 0, the rest
		// "-31", m = 31, and width 31 - 0 + 1 = 32. The n == 0 test also sends a bare "0" followed
		// by other text through this range path.
		if ( subString.charAt( 0 ) == '-' || n == 0 )
		{
			int m = getIntFromString( subString , 1 );

			return new DDLValue( getWorkingBuffer().getBitsFrom( n , ( m - n + 1) ) , m - n + 1 );			
		}

		throw new UnhandledDDLException( "This program can not figure out D" + aString );
	}
	
	public void decodeC( String aString , DDLValue aDDLValue )
	{ 
		// Only two's complement is accepted; any other number throws before the value is touched.
		int complement = getIntFromString( aString );
		
		if ( complement != 2 )
		{
			throw new UnhandledDDLException( "This program only currently handels 2 complement" );	
		}

		aDDLValue.takeTwosComplement();
		// After the first blank or comma, a leading '1' negates the sign-extended value. For
		// example, "2,1" sign-extends and then flips the sign.
		String stringAfterNumber = getStringAfterSymbols( aString , 0 );
		if ( stringAfterNumber.length() > 0 && stringAfterNumber.charAt( 0) == '1' )
		{
			aDDLValue.setValue( aDDLValue.getValue() * -1 );
		}
	}
	
	public void decodeW( String aString )
	{
		int numOfBytesToRead = getIntFromString( aString );
		String stringAfterInt = getStringAfterInt( aString , numOfBytesToRead );
		// Anything other than a blank directly after the byte count is rejected, so trailing
		// qualifiers are not silently ignored.
		if ( stringAfterInt.length() > 0 && stringAfterInt.charAt( 0 ) != ' ' )
		{
			throw new UnhandledDDLException( "This program cannot handle W" + aString );
		}
		
		decodeW( numOfBytesToRead );
	}

	void decodeW( int numOfBytesToRead )
	{
		// Reads exactly numOfBytesToRead bytes from the reader's current position. The new buffer
		// replaces the old one, so any unread bits left in it are dropped.
		byte[] bytes = new byte[ numOfBytesToRead ];
		for ( int i = 0; i < numOfBytesToRead; i++ )
		{
			bytes[ i ] = getReader().readByte();
		}

		setWorkingBuffer( new DDLWorkingBuffer( bytes ) );
	}

	void decodeB( String aString ) 
	{
		int numOfBitsToRead = getIntFromString( aString );
		String stringAfterInt = getStringAfterInt( aString, numOfBitsToRead );
		if( stringAfterInt.length() > 0 && stringAfterInt.charAt( 0 ) != ' ' )
		{
			throw new UnhandledDDLException( "This program cannot handle B" + aString );
		}
	
		// With no buffer yet, just enough bytes for the requested bits are read, and the value
		// length is recorded for a later bare "D ".
		if( getWorkingBuffer() == null )
		{
			int bytesToRead = DDLWorkingBuffer.numBytesForBits( numOfBitsToRead );
			decodeW( bytesToRead );
			getWorkingBuffer().setValueLength( numOfBitsToRead );
			return;
		}

		// If the current buffer still holds enough unread bits, no bytes are read; only the value
		// length changes.
		if ( getWorkingBuffer().canReadBits( numOfBitsToRead ) )
		{ 
			getWorkingBuffer().setValueLength( numOfBitsToRead );
			return;
		}
		// Otherwise the bytes that contain the leftover bits are read again together with the
		// extra bytes needed. For example, with 3 bits left and 10 requested, 7 more bits are
		// needed. If numBytesForBits gives 1 for both counts, the reader steps back 1 byte and 2
		// bytes are read.
		int bitsLeftToRead = getWorkingBuffer().bitsLeftToRead();
		int numOfBitsNeeded = numOfBitsToRead - bitsLeftToRead;
		int bytesToRead = DDLWorkingBuffer.numBytesForBits( numOfBitsNeeded );
		int bytesLeft = DDLWorkingBuffer.numBytesForBits( bitsLeftToRead );

		// The rewind is needed because the old buffer's bytes were already consumed from the
		// reader; without it, the leftover bits would be lost.
		getReader().setOffset( getReader().getOffset() -
								 bytesLeft );

		decodeW( bytesToRead + bytesLeft );
		// The index skips the already-used high part of the re-read bytes. In the example above it
		// is 1 * 8 - 3 = 5, so reading resumes at the first unread bit.
		getWorkingBuffer().setCurrentIndex( bytesLeft * 8 - bitsLeftToRead ); 
		getWorkingBuffer().setValueLength( numOfBitsToRead );
	}

	void decodeY( String decodeSamples , boolean discard )
	{
		int numOfRepeats = getIntFromString( decodeSamples );
		
		// The repeat count comes before the first blank or comma, and the key after it is decoded
		// once per repeat.
		String afterTheNumber = getStringAfterSymbols( decodeSamples );
	
		for( int i = 0; i < numOfRepeats; i++ )
		{ 
			// Each pass may consume more bits or bytes even when discard is set, which keeps the
			// reader aligned for the primitives that follow.
			int value = (int)decodeValue( afterTheNumber );
			if ( !discard )
				addToSamples( value );
		}
	}

	/**
	 * Get the first occuring of any of the charcters in charsToCheckFor
	 * from the fromIndex.  if it does not exist, this returns -1.
	 * @param charsToCheckFor
	 * @param fromIndex Start here and look from there
	 * @return the index for the minumum occurance of one of the char in charsToCheckFor or -1, if no char exisit.
	 */
	public int getNextIndex( String stringToCheck , String charsToCheckFor , int fromIndex )
	{
		// length + 1 can never be a real index, so it marks "nothing found" and becomes -1 below.
		// The fromIndex position itself is included in the search.
		int finalIndex = stringToCheck.length() + 1;
		
		for ( int i = 0; i < charsToCheckFor.length(); i++ )
		{
			int index = stringToCheck.indexOf( charsToCheckFor.charAt( i ) , fromIndex );

			if ( index < finalIndex && index != -1 )
			{
				finalIndex = index;
			}
		}
		
		if ( finalIndex == stringToCheck.length() + 1 )
		{
			finalIndex = -1;
		}
		
		return finalIndex;
	}
	
	public int getIntFromString( String aString )
	{
		return getIntFromString( aString , 0 );
	}
	
	public int getIntFromString( String aString, int startIndex )
	{
		// A number ends at the next blank or comma, or at the end of the string. For example,
		// "12,3" parses as 12. Non-digit text throws NumberFormatException.
		int endIndex = getNextIndex( aString, " ,", startIndex );
		
		endIndex = safeEndIndex( aString, endIndex );
		
		return Integer.parseInt( aString.substring( startIndex, endIndex ) );
	}
	
	public void changeOffsetOfReader( String aString )
	{
		int firstByteToRead = getIntFromString( aString );
		// The move is relative to the current reader position, not absolute.
		getReader().setOffset( getReader().getOffset() + firstByteToRead );
	}
	
	/**
	 * Returns the rest of the string after the first blank or comma.
	 * If there is none, returns an empty string.
	 * @param aString
	 */
	public String getStringAfterSymbols( String aString )
	{
		return getStringAfterSymbols( aString, 0 );
	}
	
	/**
	 * Returns the rest of the string after the first blank or comma at or after startIndex.
	 * If there is none, returns an empty string.
	 * @param aString
	 * @param startIndex
	 */
	public String getStringAfterSymbols( String aString, int startIndex )
	{
		// The search set repeats the blank, which has no effect; the result starts just after the
		// first blank or comma.
		int spaceIndex = getNextIndex( aString, "  ,", startIndex );
		if ( spaceIndex != -1 && spaceIndex + 1 <= aString.length() )
		{
			return aString.substring( spaceIndex + 1 );
		}
		return "";
	}
	
	public String getStringAfterInt( String aString, int anInt )
	{
		String intString = Integer.toString( anInt );
		// This finds the first place the number's digits occur anywhere, not only at the start.
		// For example, ("4 ", 4) gives " ". If the digits are absent, the whole string comes back.
		int index = aString.indexOf( intString );
		
		if ( index == -1 )
			return aString;
		
		return aString.substring( index + intString.length() );
	}

	protected int safeEndIndex( String aString, int endIndex )
	{
		if ( endIndex == -1 )
		{
			endIndex = aString.length();
		}
		return endIndex;
	}
	
	protected String getDecoderKey( int anIndex )
	{
		// Keys are upper-cased, so primitive letters match whatever case the dictionary stored.
		return ( (String) m_dataFormat.getDecoderKeys().get( anIndex ) ).toUpperCase();
	}
	
	protected int getNumberOfDecodeKeys()
	{
		return m_dataFormat.getNumberKeys();
	}
	
	private void decodeText()
	{
		// The whole record length is read as a single string.
		m_text = getReader().readString( getRecordLength() );
	}
	
	private void decodeIntegerDifferences()
	{
		// A separate decoder shares this reader, so its reads advance the same position that this
		// object would use.
		Decode aDecoder = new DecodeIntegerDifferencesCompression( getReader(), getExpectedNumberOfSamples(), getRecordLength(), getDataFormat() );
		aDecoder.decode();
		setSamples( aDecoder.getSamples() );
		setNumberOfProcessedSamples( aDecoder.getNumberOfProcessedSamples() );
	}
}
