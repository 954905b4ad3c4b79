package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.SeedManager;

/**
 * Blockette 10: Volume Identifier
 * <br>
 *
 */
public class VolumeIdentifier10 extends Blockette {

	/**
	 * The length in bytes of the logical records in this Volume.
	 * <br>
	 *
	 */
	private int m_recordLength = 0;

	/**
	 * The begin time of the data in this volume.
	 */
	private double m_beginTime = 0;

	/**
	 * The end time of the data in this volume.
	 */
	private double m_endTime = 0;

	/**
	 * The actual time of construction of this volume.
	 */
	private double m_volumeTime = 0;

	/**
	 * The name of the organization creating this volume.
	 * <br>
	 *
	 */
	private String m_organization = null;

	/**
	 * A comment describing this volume.
	 */
	private String m_label = null;

	/**
	 * Create a default Volume Identifier blockette.
	 */
	public VolumeIdentifier10() {
		// Zero times and an empty label. Record length, volume time and organization keep their
		// initial values of 0 and null.
		this(0.0D, 0.0D, "");
	}

	/**
	 * Create an Volume Identifier blockette with a time range and label
	 * 
	 * @param aBeginTime the begin time of the data in the volume
	 * 
	 * @param aEndTime the end time of the data in the volume
	 * 
	 * @param aLabel a user-defined string
	 */
	public VolumeIdentifier10(double aBeginTime, double aEndTime, String aLabel) {
		super(10);
		setBeginTime(aBeginTime);
		setEndTime(aEndTime);
		setLabel(aLabel);
	}

	/**
	 * Create a Volume Identifier blockette from this stream.
	 * 
	 * @param stream which to read from
	 *
	 * @param length the number of bytes in this blockette
	 * 
	 * @param version of volume to which this blockette belongs
	 */
	public VolumeIdentifier10(SeedInputStream stream, int length, double version) {
		super(10, length, version);
		// The four bytes skipped hold the version, which writeBlockette writes there; on reading,
		// the version comes from the constructor argument. The stored record length is 2 raised to
		// the read exponent, so 12 gives 4096 bytes.
		stream.skip(4);
		// record length is stored as a power of two
		setRecordLength((int)Math.pow(2, stream.readInteger(2)));
		setBeginTime(stream.readTime());
		setEndTime(stream.readTime());
		// Volume time, organization and label exist only from version 2.3 on. Older volumes leave
		// them as 0, null and null.
		if ( isAtLeastVersion23() ) {
			setVolumeTime(stream.readTime());
			setOrganization(stream.readString());
			setLabel(stream.readString());
		}
	}

	public Blockette clone(SeedInputStream stream, int length, double version) {
		return new VolumeIdentifier10(stream, length, version);
	}

	public void writeBlockette(SeedOutputStream stream) {
		// The version is written in four places with one decimal, filling the bytes the reader
		// skips.
		stream.writeDouble(getVersion(), 4, 1);
		// The exponent written is always 12, giving 2^12 = 4096-byte records, whatever
		// getRecordLength returns.
		stream.writeInteger(12, 2);
		stream.writeTime(getBeginTime());
		stream.writeTime(getEndTime());
		// Volume time is the moment of writing in whole seconds, because integer division of the
		// milliseconds drops the fraction. getVolumeTime is not used.
		stream.writeTime(System.currentTimeMillis()/1000L);
		// The organization comes from SeedManager, not getOrganization, so an organization read
		// from a stream is not written back.
		stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(SeedManager.getOriginatingOrganization(), 80);
		stream.writeVariableStringMaxLength(getLabel(), 80);
	}

	/**
	 * Get Record Length.
	 * 
	 * @return the Record Length of this Volume
	 */
	public int getRecordLength() {
		return m_recordLength;
	}

	/**
	 * @param length the length in bytes of this Volume's logical records
	 */
	public void setRecordLength(int length) {
		m_recordLength = length;
	}

	/**
	 * @return the begin time of data in this Volume
	 */
	public double getBeginTime() {
		return m_beginTime;
	}

	/**
	 * @param time the Begin Time
	 */
	public void setBeginTime(double time) {
		m_beginTime = time;
	}

	/**
	 *
	 * @return the end time of data in this Volume
	 */
	public double getEndTime() {
		return m_endTime;
	}

	/**
	 * @param time the End Time
	 */
	public void setEndTime(double time) {
		m_endTime = time;
	}

	/**
	 * @param time onto which to set the volume's time
	 */
	public void setVolumeTime(double time) {
		m_volumeTime = time;
	}

	/**
	 * @return the volume's time
	 */
	public double getVolumeTime() {
		return m_volumeTime;
	}

	/**
	 * @param theOrganization the name of the orgnization responsible for making the Volume
	 */
	public void setOrganization(String theOrganization) {
		m_organization = theOrganization;
	}

	/**
	 * @return the name of the organization
	 */
	public String getOrganization() {
		return m_organization;
	}

	/**
	 * @param theLabel the comment or label for the volume
	 */
	public void setLabel(String theLabel) {
		m_label = theLabel;
	}

	/**
	 * @return the comment or label for this volume
	 */
	public String getLabel() {
		return m_label;
	}

}
