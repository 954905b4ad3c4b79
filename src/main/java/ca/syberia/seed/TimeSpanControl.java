package ca.syberia.seed;

import ca.syberia.miniSeed.ControlHeader;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.SeedReaderException;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.blockettes.EventPhases72;
import ca.syberia.seed.blockettes.Hypocenter71;
import ca.syberia.seed.blockettes.TimeSeriesIndex74;
import ca.syberia.seed.blockettes.TimeSpan;
import ca.syberia.seed.blockettes.TimeSpanDataStartIndex73;
import ca.syberia.seed.blockettes.TimeSpanIdentifier70;
import ca.syberia.util.DateFormats;
import ca.syberia.util.EqualsHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of all time series data a record with a listing of events that occur in it, if any
 */

public class TimeSpanControl extends ControlHeader {
    /**
     * This map is static, so every TimeSpanControl shares one map of blockette number to
     * prototype. It is filled once, on the first getMap call.
     */
    private static Map<Integer, ? extends Blockette> s_blocketteMap = null;

    public TimeSpanControl() {
    }

    /**
     * Builds a control with numberOfTraces empty 74 blockettes and one 70 spanning beginTime to
     * endTime. A zero or negative numberOfTraces gives no 74s. Adding the 74s before the 70 does
     * not change the output, because writeBlockettes always writes the 70 first.
     */
    public TimeSpanControl(double beginTime, double endTime, int numberOfTraces) {

        this();
        for (int i = 0; i < numberOfTraces; i++) {
            // create #numberOfTraces for this record
            TimeSeriesIndex74 aTimeSeriesIndex = new TimeSeriesIndex74();
            addBlockette(aTimeSeriesIndex);
        }
        // add an identifier also
        TimeSpanIdentifier70 aTimeSpanIdentifier = new TimeSpanIdentifier70(beginTime, endTime);
        addBlockette(aTimeSpanIdentifier);
    }

    /**
     * super(stream) reads the header fields before buildControlHeader reads the blockettes that
     * follow them.
     */
    public TimeSpanControl(SeedInputStream stream, double version) {
        super(stream);
        this.buildControlHeader(stream, version);
    }

    public Map getMap() {
        // The map is assigned before buildHashMap runs because buildHashMap fills it through
        // getMap. Building first would make getMap and buildHashMap call each other without end.
        if (s_blocketteMap == null) {
            s_blocketteMap = new HashMap<>();
            this.buildHashMap();
        }
        return s_blocketteMap;
    }

    /**
     * Returns quietly when this control's 70 has the same begin and end times as aTimeSpan, and
     * otherwise throws SeedReaderException naming both pairs. A 70 must be present: without one,
     * identifier is null and the first getBeginTime call throws NullPointerException.
     */
    public void checkifRightTimeSpan(TimeSpan aTimeSpan) {
        TimeSpanIdentifier70 identifier = (TimeSpanIdentifier70) getFirstInstanceOfBlockette(70);
        if (EqualsHelper.equalTimes(identifier.getBeginTime(), aTimeSpan.getBeginTime())
                && EqualsHelper.equalTimes(identifier.getEndTime(), aTimeSpan.getEndTime())) {
            return;
        } else {
            throw new SeedReaderException("In TimeSpan Control Sequence number: " + this.getSequenceNumber() +
                                                  " Expected begin time: " + aTimeSpan.getBeginTime() +
                                                  " but got: " + identifier.getBeginTime() +
                                                  " Expected end time: " + aTimeSpan.getEndTime() +
                                                  " but got: " + identifier.getEndTime());

        }
    }

    public TimeSpanIdentifier70 getTimeSpan() {
        return (TimeSpanIdentifier70) getFirstInstanceOfBlockette(70);
    }

    @SuppressWarnings("rawtypes")
    public List getTimeSpanDataStart() {
        return getAllInstancesOfBlockettes(73);
    }

    public List<TimeSeriesIndex74> getTimeSeries() {
        return getAllInstancesOfBlockettes(74);
    }

    public List<Hypocenter71> getHypocenters() {
        return getAllInstancesOfBlockettes(71);
    }

    public Hypocenter71 getHypocenter() {
        return (Hypocenter71) getFirstInstanceOfBlockette(71);
    }

    public List<EventPhases72> getPhases() {
        return getAllInstancesOfBlockettes(72);
    }

    /**
     * The phases of a hypocenter are the 72s directly after it, as writeBlockettes writes them.
     */
    public List<EventPhases72> getPhases(Hypocenter71 hypocenter) {
        List<EventPhases72> phases = new ArrayList<EventPhases72>();
        Iterator<Blockette> i = this.getBlocketteListAfter(hypocenter);
        while (i != null && i.hasNext()) {
            Blockette blockette = i.next();
            if (blockette.getType() != 72) break;
            phases.add((EventPhases72) blockette);
        }
        return phases;
    }

    /**
     * Gets the beginTime attribute of the TimeSpanControl object
     *
     * @return The beginTime value
     */
    public double getBeginTime() {
        // With no 70 blockette, the begin, end and duration getters all return 0.0 instead of
        // failing.
        if (this.getTimeSpan() == null) return 0.0;
        return this.getTimeSpan().getBeginTime();
    }

    /**
     * Gets the eventTime attribute of the TimeSpanControl object
     *
     * @return The eventTime value
     */
    public double getEventTime() {
        // Falls back to the span's begin time when there is no usable hypocenter, so an unlocated
        // span still has a time to display.
        if (this.hasHypocenter()) {
            return this.getHypocenter().getOriginTime();
        } else {
            return this.getBeginTime();
        }
    }

    /**
     * Gets the endTime attribute of the TimeSpanControl object
     *
     * @return The endTime value
     */
    public double getEndTime() {
        if (this.getTimeSpan() == null) return 0.0;
        return this.getTimeSpan().getEndTime();
    }

    /**
     * Gets the duration attribute of the TimeSpanControl object
     *
     * @return The duration value
     */
    public double getDuration() {
        if (this.getTimeSpan() == null) return 0.0;
        return this.getTimeSpan().getDuration();
    }

    public boolean hasHypocenter() {
        // An origin time of exactly 0.0 counts as no hypocenter. A 71 with a zero origin time is
        // treated like an absent one here and in getEventTime and getMagnitude.
        if (this.getHypocenter() == null) return false;
        return this.getHypocenter().getOriginTime() != 0.0;
    }

    /**
     * Gets the magnitude attribute of the TimeSpanControl object
     *
     * @return The magnitude value
     */
    public double getMagnitude() {
        // Unlocated spans report magnitude 0.0.
        if (!this.hasHypocenter()) return 0.0;
        return this.getHypocenter().getFirstMagnitudeValue();
    }

    /**
     * Gets the magnitudeAsString attribute of the TimeSpanControl object
     *
     * @param pattern Denotes the format of the string to be returned
     * @return The magnitudeAsString value
     */
    public String getMagnitudeAsString(String pattern) {
        return getMagnitudeAsString(pattern, this.getMagnitude());
    }

    /**
     * pattern is a DecimalFormat pattern. With "#0.0#", 4.0 becomes "4.0" and 4.256 becomes
     * "4.26".
     */
    protected static String getMagnitudeAsString(String pattern, double magnitude) {
        return new DecimalFormat(pattern).format(magnitude);
    }

    /**
     * Gets the displayString attribute of the TimeSpanControl object
     *
     * @return The displayString value
     */
    @Override
    public String toString() {
        double eventTime = this.getEventTime();
        boolean isLocated = this.hasHypocenter();
        double duration = this.getDuration();
        double magnitude = this.getMagnitude();
        return TimeSpanControl.getDisplayString(eventTime, duration, isLocated, magnitude);
    }

    /**
     * The time is formatted as ISO 8601 without a zone. Located events show the magnitude. Others
     * show the duration cut to whole seconds, so 59.9 gives "Dur:59s".
     */
    public static String getDisplayString(double eventTime, double duration, boolean isLocated, double magnitude) {
        String dateTimeString = DateFormats.getISO8601NoZone().format(eventTime);
        if (isLocated) {
            return dateTimeString + " Mag:" + getMagnitudeAsString("#0.0#", magnitude);
        } else {
            return dateTimeString + " Dur:" + (int) duration + "s";
        }

    }

    protected char getControlType() {
        return 'T';
    }

    /**
     * Write order is the 70 first, then each 71 followed directly by its 72s, then all 74s. A 70
     * must be present, or getTimeSpan returns null and the write throws NullPointerException.
     */
    protected void writeBlockettes(SeedOutputStream stream) {
        this.getTimeSpan().write(stream);
        Iterator i = this.getHypocenters().iterator();
        // need to write out the phases in the right order
        while (i.hasNext()) {
            Hypocenter71 hypocenter = (Hypocenter71) i.next();
            hypocenter.write(stream);
            // get all phases that are in the same list as this hypocenter, and write out
            // (note that this assumes that phases writen after a hypocenter are related to that hypocenter and
            // that only phases are written after a hypocenter
            this.writeBlocketteListOfType(this.getBlocketteListAfter(hypocenter), stream, 72);
        }
        this.writeBlocketteList(this.getTimeSeries(), stream);
    }

    /**
     * Keys are blockette numbers. Each value is an empty instance whose clone(stream, length,
     * version) creates a blockette of that type.
     */
    protected void buildHashMap() {
        this.getMap().put(new Integer(70), new TimeSpanIdentifier70());
        this.getMap().put(new Integer(71), new Hypocenter71());
        this.getMap().put(new Integer(72), new EventPhases72());
        this.getMap().put(new Integer(73), new TimeSpanDataStartIndex73());
        this.getMap().put(new Integer(74), new TimeSeriesIndex74());
    }

    /**
     * True when both controls hold the same number of 74 blockettes and their begin and end times
     * agree under EqualsHelper.equalDoubles with 2.0, so small time differences still match.
     * Sequence numbers and hypocenters are not compared.
     */
    public boolean sameBasicInfo(TimeSpanControl aTimeSpanControl) {
        if (this == aTimeSpanControl) return true;

        return this.getTimeSeries().size() == aTimeSpanControl.getTimeSeries().size() &&
                EqualsHelper.equalDoubles(aTimeSpanControl.getBeginTime(), this.getBeginTime(), 2.0) &&
                EqualsHelper.equalDoubles(aTimeSpanControl.getEndTime(), this.getEndTime(), 2.0);
    }

    @Override
    public boolean equalsExceptSequenceNumber(Object anObject) {
        if (this == anObject) return true;
        if (!(anObject instanceof TimeSpanControl)) return false;
        return super.equalsExceptSequenceNumber(anObject);
    }

    /**
     * Compares two objects for equality. Returns a boolean that indicates whether this object is equivalent to the specified object.
     *
     * @param anObject The Object to be compared
     * @return true if these Objects are equal; false otherwise.
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (!(anObject instanceof TimeSpanControl)) return false;
        return super.equals(anObject);
    }

}
