package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.miniSeed.DataRecord;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.SeedFactory;
import ca.syberia.util.EqualsHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Blockette 74 indexes one channel's data records in a volume: start and end sequence, optional
 * accelerator repeats and the channel's component id. The repeat count field and the repeat list
 * are held separately and are not kept in step.
 */
public class TimeSeriesIndex74 extends Blockette {

	/**
	 * Starting data sequence range in the volume.
	 */
	private DataSequence m_startDataSequence;

	/**
	 * Ending data sequence range in the volume.
	 */
	private DataSequence m_endDataSequence;

	/**
	 * Number of accelerator repeat data sequences (maybe zero)
	 */
	private int m_numberAcceleratorRepeats;

	/**
	 * List of acclerator repeat data sequences (maybe empty)
	 */
	private List m_acceleratorRepeats = new ArrayList();

	/**
	 * Id of the component data records in the volume.
	 */
	private ComponentId m_componentId;

	/**
	 * Data records in the stream to use to the build the index
	 */
	private List m_dataRecords;

	/**
	 * Create the default Time Series Index Record.
	 */
	public TimeSeriesIndex74() {
		super(74);
	}

	/**
	 * Create a Time Series Index Record from its components.
	 * 
	 * @param startDataSeq the starting data sequence in the volume
	 *
	 * @param endDataSeq the ending data sequence in the volume
	 * 
	 * @param numAcceleratorRepeats the number of accelerator repeats in the volume
	 * 
	 * @param repeats the list of accelerator repeats
	 * 
	 * @param aComponentId either the id of the data record to start building the index from or the id
	 * of the time series channel to look among the data records for the index is built.
	 */
	public TimeSeriesIndex74(DataSequence startDataSeq, DataSequence endDataSeq, int numAcceleratorRepeats, List repeats, ComponentId aComponentId) {
		this();
		setStartDataSequence(startDataSeq);
		setEndDataSequence(endDataSeq);
		setNumberAcceleratorRepeats(numAcceleratorRepeats);
		// The caller's list is stored as given, not copied, so later changes to it show here. A
		// null list makes writeBlockette throw when it asks for the size.
		m_acceleratorRepeats = repeats;
		setComponentId(aComponentId);
	}

	/**
	 * Create a Time Series Index Record whose starting and ending sequences are built
	 * from the given data records.
	 * 
	 * @param records the data records used to build the index
	 * 
	 * @param aComponentId either the id of the data record to start building the index from or the id
	 * of the time series channel to look among the data records for the index is built.
	 */
	public TimeSeriesIndex74(List records, ComponentId aComponentId) {
		this();
		// Only createDataSequences uses this list. The other constructors leave it null, so
		// createDataSequences must only be called on objects built here.
		m_dataRecords = records;
		setComponentId(aComponentId);
		// Empty sequences, so the getters never return null before createDataSequences runs.
		setStartDataSequence(new DataSequence());
		setEndDataSequence(new DataSequence());
	}

	/**
	 * Constructor used when reading a Time Series Index Record from a stream.
	 * 
	 * @param stream the stream to read from
	 * 
	 * @param length the number of bytes in this blockette
	 *
	 * @param version the version of this volume given in the record header
	 */
	public TimeSeriesIndex74(SeedInputStream stream, int length, double version) {
		super(74, length, version);
		// Read order is component id, start, end, repeat count, repeats, then network.
		// writeBlockette must keep the same order.
		setComponentId(new ComponentId(stream, true, false));
		setStartDataSequence(new DataSequence(stream));
		setEndDataSequence(new DataSequence(stream));
		// The loop trusts this count and reads that many sequences from the stream.
		setNumberAcceleratorRepeats(stream.readInteger(3));
		for (int i = 0; i < getNumberAcceleratorRepeats(); i++) {
			addAcceleratorRepeat(new DataSequence(stream));
		}
		// The network code is only present from version 2.3 on. Older volumes keep whatever
		// network the component id was read with.
		if (isAtLeastVersion23()) getComponentId().setNetwork(stream.readString(2));
	}

	/**
	 * This is called by the factory primarily.
	 * 
	 * @param stream the stream from which the binary data is read in.
	 *
	 * @param length the number of bytes defined by this blockette
	 * 
	 * @param version the version of this volume
	 * 
	 * @return the new Time Series Index Record
	 */
	public Blockette clone(SeedInputStream stream, int length, double version) {
		return new TimeSeriesIndex74(stream, length, version);
	}

	/**
	 * Serialize the blockette.
	 * 
	 * @param stream the stream to write to
	 */
	public void writeBlockette(SeedOutputStream stream ) {
		getComponentId().write(stream, true, false);
		getStartDataSequence().write(stream );
		getEndDataSequence().write(stream );
		// The count written is the list size, not getNumberAcceleratorRepeats, so edits to the
		// list need no count update.
		stream.writeInteger(getAcceleratorRepeats().size(), 3);

		for ( Iterator i = getAcceleratorRepeats().iterator(); i.hasNext(); ) {
			DataSequence sequence = (DataSequence) i.next();
			sequence.write(stream);
		}
		getComponentId().writeNetwork(stream);
	}

	/**
	 * Updates the start and end data sequence numbers and times according the given data records.
	 */
	public void createDataSequences() {
		// Each new lowest or highest sequence number replaces the whole start or end sequence with
		// a one-record range. For records 5, 3, 9 the start is 3 with record 3's start time, and
		// the end is 9 with record 9's end time.
		int min = Integer.MAX_VALUE;
		// Because max starts at 0, a record numbered 0 or below never becomes the end. An empty
		// list leaves both sequences as they were.
		int max = 0;
		for ( Iterator i = getDataRecords().iterator(); i.hasNext(); ) {
			DataRecord aDataRecord = (DataRecord) i.next();
			int sequenceNumber = aDataRecord.getSequenceNumber(); 
			// The comparisons are strict, so when sequence numbers repeat the first record seen is
			// kept.
			if (sequenceNumber < min) {
				min = sequenceNumber;
				setStartDataSequence(new DataSequence(aDataRecord.getSequenceNumber(), 1, aDataRecord.getRecordStartTime()));
			}
			if (sequenceNumber > max) {
				max = sequenceNumber;
				setEndDataSequence(new DataSequence(aDataRecord.getSequenceNumber(), 1, aDataRecord.getRecordEndTime()));
			}
		}
	}

	/**
	 * @see ca.syberia.miniSeed.blockettes.Blockette#needsUpdate()
	 */
	protected boolean needsUpdate() {
		return true;
	}
	
	public ChannelInfo createChannelInfo() {
		return SeedFactory.createChannelInfo(getComponentId());
	}

	/**
	 * 
	 * @param aComponentId the aComponentId to set
	 */
	public void setComponentId(ComponentId aComponentId) {
		m_componentId = aComponentId;
	}

	/**
	 * 
	 * @return m_componentId
	 */
	public ComponentId getComponentId() {
		return m_componentId;
	}

	/**
	 * 
	 * @return m_numberAcceleratorRepeats
	 */
	public int getNumberAcceleratorRepeats() {
		return m_numberAcceleratorRepeats;
	}

	/**
	 * 
	 * @param number the number to set
	 */
	public void setNumberAcceleratorRepeats(int number) {
		m_numberAcceleratorRepeats = number;
	}

	/**
	 * 
	 * @return m_acceleratorRepeats list
	 */
	public List getAcceleratorRepeats() {
		return m_acceleratorRepeats;
	}

	/**
	 * 
	 * @param aDataSequence the aDataSequence to add
	 */
	public void addAcceleratorRepeat(DataSequence aDataSequence) {
		getAcceleratorRepeats().add(aDataSequence);
	}
	/**
	 * @return Returns the m_startDataSequence.
	 */
	public DataSequence getStartDataSequence() {
		return m_startDataSequence;
	}
	/**
	 * @param aDataSequence The m_startDataSequence to set.
	 */
	public void setStartDataSequence(DataSequence aDataSequence) {
		m_startDataSequence = aDataSequence;
	}
	/**
	 * @return Returns the m_endDataSequence.
	 */
	public DataSequence getEndDataSequence() {
		return m_endDataSequence;
	}
	/**
	 * @param aDataSequence The m_endDataSequence to set.
	 */
	public void setEndDataSequence(DataSequence aDataSequence) {
		m_endDataSequence = aDataSequence;
	}
	/**
	 * @return Returns the m_dataRecords.
	 */
	public List getDataRecords() {
		return m_dataRecords;
	}

	/**
	 * Check if the given object is equivalent to this object.
	 * 
	 * @param anObject the object to compare with this object
	 * 
	 * @return true if the object is equivalent
	 */
	@Override
	public boolean equals(Object anObject) {
		if ( this == anObject ) return true;
		if ( !(anObject instanceof TimeSeriesIndex74 ) ) return false;
		TimeSeriesIndex74 aTimeSeries = (TimeSeriesIndex74) anObject; 

		// Compares the count field rather than list lengths, plus component id, both sequences and
		// the repeat list, each tolerating null. The data records are not compared.
		return super.equals(aTimeSeries)
		&& aTimeSeries.getNumberAcceleratorRepeats() == getNumberAcceleratorRepeats()
		&& EqualsHelper.equalsCheckingNull(aTimeSeries.getComponentId(), getComponentId())
		&& EqualsHelper.equalsCheckingNull(aTimeSeries.getStartDataSequence(), getStartDataSequence())
		&& EqualsHelper.equalsCheckingNull(aTimeSeries.getEndDataSequence(), getEndDataSequence())
		&& EqualsHelper.equalsCheckingNull(aTimeSeries.getAcceleratorRepeats(), getAcceleratorRepeats())
		;
	}

}
