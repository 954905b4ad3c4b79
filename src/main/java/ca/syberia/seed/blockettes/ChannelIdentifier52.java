package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.ChannelInfo;
import ca.syberia.earthquake.ChannelResponse;
import ca.syberia.earthquake.ChannelResponseInfo;
import ca.syberia.earthquake.Pick;
import ca.syberia.earthquake.Trace;
import ca.syberia.miniSeed.SeedConstants;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.SeedFactory;

/**
 * Channel identifier for Seed files
 */

public class ChannelIdentifier52 extends Blockette {
    private ComponentId m_componentId;
    private int m_instrumentKey = 0;
    private String m_comment = null;
    private int m_signalResponseUnitsKey = 0;
    private int m_calibrationInputUnitsKey = 0;
    private int m_formatIdKey = 0;
    private int m_recordLength = 0;
    private double m_sampleRate = 0.0;
    private double m_maxClockDrift = 0.0;
    private int m_numberComments = 0;
    private int m_commentKeys = 0;
    private String m_channelFlags = null;
    private String m_updateFlag = null;

    /**
     * Defaults for a new channel are format key 1, record length 4096, update flag "N" and channel
     * flags "T". The other keys start at 0, and comment and the other strings are null.
     */
    public ChannelIdentifier52() {
        super(52);
        this.setComponentId(new ComponentId());

        this.setFormatIdKey(1);
        this.setRecordLength(SeedConstants.WRITTEN_RECORD_LENGTH);
        this.setUpdateFlag("N");
        this.setChannelFlags("T");

    }

    public ChannelIdentifier52(ChannelInfo aChannelInfo) {
        this();
        this.setComponentId(SeedFactory.createComponentId(aChannelInfo));
    }

    /**
     * When the trace's time on and time off match, time off is cleared to 0.0 so no end time is
     * recorded.
     */
    public ChannelIdentifier52(Trace aTrace) {
        this();
        this.setComponentId(SeedFactory.createComponentId(aTrace));
        if (this.getEndTime() == this.getStartTime()) {
            this.getComponentId().setTimeOff(0.0); // no time off is set if time off == time on
        }
    }

    /**
     * Same rule as the Trace constructor: equal time on and time off leaves time off at 0.0.
     */
    public ChannelIdentifier52(ChannelResponse response) {
        this();
        this.setComponentId(SeedFactory.createComponentId(response));

        if (this.getEndTime() == this.getStartTime()) {
            this.getComponentId().setTimeOff(0.0); // no time off is set if time off == time on
        }
    }

    /**
     * Only the pick's channel info is used.
     */
    public ChannelIdentifier52(Pick aPick) {
        this(aPick.getChannelInfo());
    }

    /**
     * Field order here mirrors writeBlockette, so changing one requires changing the other.
     */
    public ChannelIdentifier52(SeedInputStream stream, int length, double version) {
        super(52, length, version);
        // read in the component id fields
        this.setComponentId(new ComponentId(stream, false, true));
        this.setInstrumentKey(stream.readInteger(3));
        this.setComment(stream.readString());
        this.setSignalResponseUnitsKey(stream.readInteger(3));
        this.setCalibrationInputUnitsKey(stream.readInteger(3));
        // we know have to read the whole so we can figure out the beginTime and endTimes
        // before we can put them into the component id
        this.getComponentId().readLocation(stream, true);
        this.setFormatIdKey(stream.readInteger(4));
        // The stream holds the record length as a 2-digit power of two: 12 becomes 2^12 = 4096,
        // and 8 becomes 256.
        this.setRecordLength((int) Math.pow(2, stream.readInteger(2)));
        this.setSampleRate(stream.readDouble(10));
        this.setMaxClockDrift(stream.readDouble(10));
        this.setNumberComments(stream.readInteger(4));
        this.setChannelFlags(stream.readString());
        // if can now read the time on and off which is found after the flags
        this.getComponentId().readTimes(stream);
        // The update flag is exactly one character.
        this.setUpdateFlag(stream.readString(1));
    }

    /**
     * Creates a new instance of this blockette type
     *
     * @param stream the SeedInputStream to use to create this Blockette
     * @param length the length of the blockette
     * @return a new Blockette of the same type, created by reading the given input stream
     */
    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new ChannelIdentifier52(stream, length, version);
    }

    /**
     * Writes fields in the same order the stream constructor reads them.
     */
    public void writeBlockette(SeedOutputStream stream) {
        // write out the component id info but not location
        this.getComponentId().write(stream, false, true);
        stream.writeInteger(this.getInstrumentKey(), 3);
        // The comment is limited to 30 characters here and the channel flags to 26 below.
        stream.writeVariableStringMaxLength(this.getComment(), 30);
        stream.writeInteger(this.getSignalResponseUnitsKey(), 3);
        stream.writeInteger(this.getCalibrationInputUnitsKey(), 3);
        this.getComponentId().writeLocation(stream, true);
        stream.writeInteger(this.getFormatIdKey(), 4);
        // The record length field is always written as exponent 12; setRecordLength does not
        // change the output.
        stream.writeInteger(12, 2);    // record length exponent, 2^12 = 4096
        stream.writeExponentDouble(this.getSampleRate(), 10, 4);
        stream.writeExponentDouble(this.getMaxClockDrift(), 10, 4);
        stream.writeInteger(this.getNumberComments(), 4);
        stream.writeVariableStringMaxLength(this.getChannelFlags(), 26);
        this.getComponentId().writeTimes(stream, true);
        stream.writeString(this.getUpdateFlag(), 1);
    }

    /**
     * The response info spans this channel's time on to time off.
     */
    public ChannelResponseInfo getChannelResponseInfo(ChannelInfo aChannelInfo) {
        return new ChannelResponseInfo(this.getStartTime(), this.getEndTime(), aChannelInfo);
    }

    /**
     * Start and end come from the component id's time on and time off. The end is 0.0 when the
     * Trace or ChannelResponse constructor found time off equal to time on.
     */
    public double getStartTime() {
        return this.getComponentId().getTimeOn();
    }

    public double getEndTime() {
        return this.getComponentId().getTimeOff();
    }

    /**
     * Sets the componentId attribute of the ChannelIdentifier52 object
     *
     * @param aComponentId The new componentId value
     */
    public void setComponentId(ComponentId aComponentId) {
        m_componentId = aComponentId;
    }

    /**
     * Gets the componentId attribute of the ChannelIdentifier52 object
     *
     * @return The componentId value
     */
    public ComponentId getComponentId() {
        return m_componentId;
    }

    /**
     * Gets the instrumentKey attribute of the ChannelIdentifier52 object
     *
     * @return The instrumentKey value
     */
    public int getInstrumentKey() {
        return m_instrumentKey;
    }

    /**
     * Sets the instrumentKey attribute of the ChannelIdentifier52 object
     *
     * @param key The new instrumentKey value
     */
    public void setInstrumentKey(int key) {
        m_instrumentKey = key;
    }

    /**
     * Gets the comment attribute of the ChannelIdentifier52 object
     *
     * @return The comment value
     */
    public String getComment() {
        return m_comment;
    }

    /**
     * Sets the comment attribute of the ChannelIdentifier52 object
     *
     * @param aString The new comment value
     */
    public void setComment(String aString) {
        m_comment = aString;
    }

    /**
     * Gets the signalResponseUnitsKey attribute of the ChannelIdentifier52 object
     *
     * @return The signalResponseUnitsKey value
     */
    public int getSignalResponseUnitsKey() {
        return m_signalResponseUnitsKey;
    }

    /**
     * Sets the signalResponseUnitsKey attribute of the ChannelIdentifier52 object
     *
     * @param key The new signalResponseUnitsKey value
     */
    public void setSignalResponseUnitsKey(int key) {
        m_signalResponseUnitsKey = key;
    }

    /**
     * Gets the calibrationInputUnitsKey attribute of the ChannelIdentifier52 object
     *
     * @return The calibrationInputUnitsKey value
     */
    public int getCalibrationInputUnitsKey() {
        return m_calibrationInputUnitsKey;
    }

    /**
     * Sets the calibrationInputUnitsKey attribute of the ChannelIdentifier52 object
     *
     * @param key The new calibrationInputUnitsKey value
     */
    public void setCalibrationInputUnitsKey(int key) {
        m_calibrationInputUnitsKey = key;
    }

    /**
     * Gets the formatIdKey attribute of the ChannelIdentifier52 object
     *
     * @return The formatIdKey value
     */
    public int getFormatIdKey() {
        return m_formatIdKey;
    }

    /**
     * Sets the formatIdKey attribute of the ChannelIdentifier52 object
     *
     * @param key The new formatIdKey value
     */
    public void setFormatIdKey(int key) {
        m_formatIdKey = key;
    }

    /**
     * Gets the recordLength attribute of the ChannelIdentifier52 object
     *
     * @return The recordLength value
     */
    public int getRecordLength() {
        return m_recordLength;
    }

    /**
     * Sets the recordLength attribute of the ChannelIdentifier52 object
     *
     * @param length The new recordLength value
     */
    public void setRecordLength(int length) {
        m_recordLength = length;
    }

    /**
     * Gets the sampleRate attribute of the ChannelIdentifier52 object
     *
     * @return The sampleRate value
     */
    public double getSampleRate() {
        return m_sampleRate;
    }

    /**
     * Sets the sampleRate attribute of the ChannelIdentifier52 object
     *
     * @param sampleRate The new sampleRate value
     */
    public void setSampleRate(double sampleRate) {
        m_sampleRate = sampleRate;
    }

    /**
     * Gets the maxClockDrift attribute of the ChannelIdentifier52 object
     *
     * @return The maxClockDrift value
     */
    public double getMaxClockDrift() {
        return m_maxClockDrift;
    }

    /**
     * Sets the maxClockDrift attribute of the ChannelIdentifier52 object
     *
     * @param maxClockDrift The new maxClockDrift value
     */
    public void setMaxClockDrift(double maxClockDrift) {
        m_maxClockDrift = maxClockDrift;
    }

    /**
     * Gets the numberComments attribute of the ChannelIdentifier52 object
     *
     * @return The numberComments value
     */
    public int getNumberComments() {
        return m_numberComments;
    }

    /**
     * Sets the numberComments attribute of the ChannelIdentifier52 object
     *
     * @param number The new numberComments value
     */
    public void setNumberComments(int number) {
        m_numberComments = number;
    }

    /**
     * Gets the commentKeys attribute of the ChannelIdentifier52 object
     *
     * @return The commentKeys value
     */
    public int getCommentKeys() {
        return m_commentKeys;
    }

    /**
     * Sets the commentKeys attribute of the ChannelIdentifier52 object
     *
     * @param commentKeys The new commentKeys value
     */
    public void setCommentKeys(int commentKeys) {
        m_commentKeys = commentKeys;
    }

    /**
     * Gets the channelFlags attribute of the ChannelIdentifier52 object
     *
     * @return The channelFlags value
     */
    public String getChannelFlags() {
        return m_channelFlags;
    }

    /**
     * Sets the channelFlags attribute of the ChannelIdentifier52 object
     *
     * @param flags The new channelFlags value
     */
    public void setChannelFlags(String flags) {
        m_channelFlags = flags;
    }

    /**
     * Gets the updateFlag attribute of the ChannelIdentifier52 object
     *
     * @return The updateFlag value
     */
    public String getUpdateFlag() {
        return m_updateFlag;
    }

    /**
     * Sets the updateFlag attribute of the ChannelIdentifier52 object
     *
     * @param flag The new updateFlag value
     */
    public void setUpdateFlag(String flag) {
        m_updateFlag = flag;
    }

}
