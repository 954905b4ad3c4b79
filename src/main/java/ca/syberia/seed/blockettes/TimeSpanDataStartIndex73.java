package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;

import java.util.ArrayList;
import java.util.List;

/**
 * Blockette 73: Time Span Data Start Index
 * <br>
 *
 */
public class TimeSpanDataStartIndex73 extends Blockette {

	/**
	 * The number of time span data pieces to follow this field (maybe zero).
	 */
	private int m_numberDataPieces;

	/**
	 * The list of time span data pieces.
	 */
	private final List m_dataPieces = new ArrayList();

	/**
	 * Create a Time Span Data Start Index
	 * 
	 */
	public TimeSpanDataStartIndex73() {
	}

	/**
	 * Create a Time Span Data Start Index from this stream.
	 * 
	 * @param stream to read from
	 * 
	 * @param length number of bytes that make this blockette
	 *
	 * @param version of the volume being read
	 */
	public TimeSpanDataStartIndex73(SeedInputStream stream, int length, double version) {
		// Layout is a four-wide piece count followed by that many pieces.
		super(73, length, version);
		// The loop trusts this count. addDataPiece does not update it, so it can differ from
		// getDataPieces().size() after edits.
		setNumberDataPieces(stream.readInteger(4));
		for ( int i = 0; i < getNumberDataPieces(); i++ ) {
			// DataPiece is an inner, non-static class, so each piece keeps a reference to this
			// blockette.
			addDataPiece(new DataPiece(stream));
		}
	}

	/**
	 * Make a clone of the type given by specific parameters.
	 * @param stream from which to read the binary data
	 * @param length  the number of bytes defined by this blockette
	 * @param version of the volume to read
	 * @return new object
	 */
	public Blockette clone(SeedInputStream stream, int length, double version) {
		// Factory hook that builds a new instance from the stream; this object's own state is not
		// used.
		return new TimeSpanDataStartIndex73(stream, length, version);
	}

	/**
	 * 
	 * @return m_numberDataPieces
	 */
	public int getNumberDataPieces() {
		return m_numberDataPieces;
	}

	/**
	 * 
	 * @param number the number of data pieces
	 */
	public void setNumberDataPieces(int number) {
		m_numberDataPieces = number;
	}

	/**
	 * 
	 * @return m_dataPieces
	 */
	public List getDataPieces() {
		return m_dataPieces;
	}

	/**
	 * 
	 * @param aDataPiece the data piece to add
	 */
	public void addDataPiece(DataPiece aDataPiece) {
		getDataPieces().add(aDataPiece);
	}

	/**
	 * Times Series Data Piece class.
	 * <br>
	 *
	 */
	public class DataPiece {
		/**
		 * Seed identifier of this data piece.
		 */
		private ComponentId m_componentId;

		/**
		 * Digital data sequence range occuring within a given time span.
		 */
		private DataSequence m_dataSequence;

		/**
		 * Create a Time Series Data Piece from this stream.
		 * 
		 * @param stream to read from
		 */
		public DataPiece(SeedInputStream stream) {
			// Each piece is a component id, read with the same flags as in blockette 74, followed
			// by its data sequence. This order must match the data layout.
			setComponentId(new ComponentId(stream, true, false));
			setDataSequence(new DataSequence(stream));
		}

		/**
		 * 
		 * @return m_dataSequence
		 */
		public DataSequence getDataSequence() {
			return m_dataSequence;
		}

		/**
		 * 
		 * @param aDataSequence the data sequence to set
		 */
		public void setDataSequence(DataSequence aDataSequence) {
			m_dataSequence = aDataSequence;
		}
		/**
		 * @param aComponentId the m_componentId to set
		 */
		public void setComponentId(ComponentId aComponentId) {
			m_componentId = aComponentId;
		}
		/**
		 * @return the m_componentId
		 */
		public ComponentId getComponentId() {
			return m_componentId;
		}
	}

}
