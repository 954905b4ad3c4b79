package ca.syberia.seed.compression;

import ca.syberia.miniSeed.compression.ControlCodeInfo;
import ca.syberia.miniSeed.compression.UnhandledDDLException;
import ca.syberia.seed.blockettes.DataFormatDictionary30;
import ca.syberia.util.EndianReader;

import java.util.HashMap;
import java.util.Map;

public class DecodeIntegerDifferencesCompression extends DecodeDDL
{
	private static final String FR = "FR";
	/**
	 * Constants are keyed by the number after F or R and hold the decoded long value.
	 */
	private final Map m_forwardConstant = new HashMap();
	private final Map m_backwardConstant = new HashMap();
	/**
	 * Constructor for DecodeIntegerDifferencesCompression.
	 * @param aReader
	 * @param numOfSamples
	 * @param length
	 * @param aDataFormat
	 */
	public DecodeIntegerDifferencesCompression(
		EndianReader aReader,
		int numOfSamples,
		int length,
		DataFormatDictionary30 aDataFormat )
	{
		super( aReader, numOfSamples, length, aDataFormat );
	}

	/**
	 * @see ca.syberia.miniSeed.compression.Decode#decode()
	 */
	public double[] decode()
	{
		getIntegrationConstants( getDecoderKey( 0 ) );
		
		// Each pass reads one group of control codes under key 1 and decodes the samples they
		// select.
		while ( getNumberOfProcessedSamples() < getExpectedNumberOfSamples() )
		{
			ControlCodeInfo aControlCodeInfo = getControlCodeInfo( getDecoderKey( 1 ) );		
			decodeControlKeys( aControlCodeInfo );
		}
			
		return getSamples();
	}
	
	public int getInitialSample()
	{
		try
		{
			Integer anInteger = new Integer( 1 );
			// Forward constant 1 is used as the starting sample. If it is absent, the null
			// unboxing throws and 0 is returned instead.
			return (int)( (Long) ( getForwardConstant().get( anInteger ) ) ).longValue();
		}
		catch( Exception e )
		{
			return 0;
		}
	}
	
	public Map getForwardConstant()
	{
		return m_forwardConstant;
	}
	
	public Map getBackwardConstant()
	{
		return m_backwardConstant;
	}
	
	public void getIntegrationConstants( String decoderKey ) 
	{
		// The starting offset is remembered so that every constant's P offset is measured from the
		// same point, and sample decoding later starts from there too.
		int offset = getReader().getOffset();

		int startIndex = getNextIndex( decoderKey , FR , 0 );

		while ( startIndex != -1 )
		{
			// A constant's segment runs up to the next F or R, or to the end of the key.
			int endIndex = getNextIndex( decoderKey , FR , startIndex + 1 );
			endIndex = safeEndIndex( decoderKey , endIndex );
			setConstant( decoderKey.substring( startIndex , endIndex ) , decoderKey.charAt( startIndex) );
			getReader().setOffset( offset );
			startIndex = getNextIndex( decoderKey , FR , endIndex );
		}		
		
		getReader().setOffset( offset );
	}
	
	public ControlCodeInfo getControlCodeInfo( String decoderKey ) 
	{
		int startIndex = getNextIndex( decoderKey , "PSWBN" , 0 );
		ControlCodeInfo aControlCodeInfo = new ControlCodeInfo();
		
		while ( startIndex != -1 )
		{	
			char primative = decoderKey.charAt( startIndex );
			String stringAfterCode = decoderKey.substring( startIndex + 1 );

			switch( primative )
			{
				case 'P':
					// P offsets apply only before the first sample, so later control groups
					// continue from where the reader already is.
					if( isFirstSample() )
					{
						changeOffsetOfReader( stringAfterCode );
					}
					break;
				case 'S':
					decodeS( stringAfterCode , aControlCodeInfo );
					break;
				case 'W':
					decodeW( stringAfterCode );
					// The buffer is handed to the control info straight after loading, so later
					// primitives that replace the working buffer do not change it.
					aControlCodeInfo.setControlBuffer( getWorkingBuffer() );
					break;
				case 'B':
					decodeB( stringAfterCode );
					aControlCodeInfo.setControlBuffer( getWorkingBuffer() );
					break;
				case 'N':
					aControlCodeInfo.setNumberOfUsable( decodeKey2N( stringAfterCode ) );
					break;
				default:
					throw new UnhandledDDLException( "This program cannot process: " + decoderKey );	
			}
			
			startIndex = getNextIndex( decoderKey , "PSBWN" , startIndex + 1 );
		}
		
		return aControlCodeInfo;
	}

	public void decodeControlKeys( ControlCodeInfo aControlCodeInfo )
	{
		// Only the first getNumberOfUsable() codes are decoded, and each starts a search for its T
		// key from index 2, past the constant and control keys.
		for ( int i = 0; i < aControlCodeInfo.getNumberOfUsable(); i++ )
		{
			int controlCode = aControlCodeInfo.getControlCode( i );
			findDecodeKey( controlCode, 2, 'T' );
		}
	}
	
	/**
	 * Finds the first decoder key from decodeKeyToStartAt on whose primitive and
	 * number match, then decodes its samples or follows its indirect control code.
	 */
	public void findDecodeKey( int controlCode , int decodeKeyToStartAt , char primativeToMatch )
	{
		for ( int i = decodeKeyToStartAt; i < getNumberOfDecodeKeys(); i++ )
		{
			String decoderKey = getDecoderKey( i );

			char primative = decoderKey.charAt( 0 );
			
			if ( primative == primativeToMatch )
			{
				// The number right after the letter must equal the control code; the first
				// matching key wins, and a code with no match decodes nothing.
				if ( controlCode == getIntFromString( decoderKey , 1 ) )
				{	
					String afterNum = getStringAfterSymbols( decoderKey , 1 );
					
					int iIndex = getNextIndex( afterNum , "I" , 0 );
					
					if ( iIndex == -1 )
					{
						decodeSamples( afterNum );
					}
					else
					{
						readWorkingBuffer( afterNum );
						String decodeString = getStringAfterSymbols( afterNum , iIndex );
						int indirectControlCode = (int) decodeValue( decodeString );

						findDecodeKey( indirectControlCode, i + 1, 'K' );
					}
					
					return;
				}
			}
		}
	}
	
	public void decodeSamples( String decoderKey )
	{
		// X, Y and N segments run in order, each taking the text up to the next of those letters.
		int startIndex = getNextIndex( decoderKey , "XYN" , 0 );
	
		Map nValues = new HashMap();
		boolean discard = false;
	
		while ( startIndex != -1 )
		{	
			char primative = decoderKey.charAt( startIndex );
			
			int endIndex = getNextIndex( decoderKey , "XYN" , startIndex + 1);
			endIndex = safeEndIndex( decoderKey , endIndex );
			
			String decodeSamples = decoderKey.substring( startIndex + 1 , endIndex );
	
			switch( primative )
			{
				case 'X' :
					// A bare X, meaning one character before the next segment, sets discard for
					// every later Y and for the N values. An X with arguments decodes a value only
					// to consume its bits.
					if ( endIndex == startIndex + 2 )
					{
						discard = true;
					}
					else
					{
						decodeValue( decodeSamples.substring( 1 ) );
					}
					break;
				case 'Y':
					decodeY( decodeSamples, discard );
					break;
				case 'N':
					// N values are buffered by their index and added only after the whole key has
					// run.
					Integer key = new Integer( getIntFromString( decodeSamples ) );
					String afterNInt = getStringAfterSymbols( decodeSamples );
					Long value = new Long( decodeValue( afterNInt ) );
					nValues.put( key , value );
					break;
				default:
					throw new UnhandledDDLException( "This program cannot process: " + decoderKey );	
			}
			
			startIndex = getNextIndex( decoderKey , "XYN" , startIndex + 1);
		}
		
		if ( !discard )
		{
			addNValues( nValues  );
		}
	}
	
	public void decodeS( String aString , ControlCodeInfo aControlCodeInfo )
	{
		// For example, "8 0,2" sets width 8, l 0 for left-to-right, and skip 2. Only 0 or 1 is
		// accepted for l.
		aControlCodeInfo.setWidth( getIntFromString( aString ) );
		String subString = getStringAfterSymbols( aString );
		int leftOrRight = getIntFromString( subString  );
		if ( leftOrRight == 0 )
		{
			aControlCodeInfo.setLeftToRight( true );
		}
		else if ( leftOrRight == 1 )
		{
			aControlCodeInfo.setLeftToRight( false );
		}
		else
		{
			throw new UnhandledDDLException( "S primative has invalid l value" );
		}
		
		if ( getNextIndex( subString , "," , 0 ) != -1 )
		{
			aControlCodeInfo.setNumberToSkip( getIntFromString( getStringAfterSymbols( subString ) ) );	
		}
	}
	
	public int decodeKey2N( String aString )
	{
		return getIntFromString( aString );
	}
	
	private void addNValues( Map nValues )
	{
		// The keys are expected to be 0 through size - 1. A gap makes get return null, and the
		// unboxing then throws.
		for ( int i = 0; i < nValues.size(); i++ )
		{
			Integer key = new Integer( i );
			addToSamples( (int)( (Long) nValues.get( key ) ).longValue() );
		}
	}
	
	private void setConstant( String decoderKeySubstring, char typeOfConstant )
	{  
		// The segment looks like "F1 P4 W4 D0-31 C2": the number after the letter names the
		// constant, and an optional P moves the reader.
		int constant = getIntFromString( decoderKeySubstring.substring( 1 ) );
		String subString = getStringAfterSymbols( decoderKeySubstring , 0 );
		
		if ( subString.charAt( 0 ) == 'P' )
		{
			changeOffsetOfReader( subString.substring( 1 ) );
		}
		
		// The first token of subString is always dropped, whether or not it is a P, and the rest
		// is decoded as a value key.
		long value = decodeValue( getStringAfterSymbols( subString , 0 ) );
		
		switch( typeOfConstant )
		{
			case 'F':
				m_forwardConstant.put( new Integer( constant ) , new Long( value ) );
				break;
			case 'R':
				m_backwardConstant.put( new Integer( constant ) , new Long( value ) );
				break;
			default:
				throw new UnhandledDDLException( "This program cannot process: " + decoderKeySubstring );	
		}
	}
}
