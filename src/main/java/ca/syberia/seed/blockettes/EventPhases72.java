/*
 * Moves one event phase between the SEED stream and in-memory objects, and turns it into a Pick or
 * an Arrival for the earthquake code. An instance is filled from a Pick, from explicit values, or
 * by reading a stream. writeBlockette emits the fields in the same order the stream constructor
 * reads them. createPick and createArrival take the channel from a component id passed in by the
 * caller, not from the one stored here.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.earthquake.Arrival;
import ca.syberia.earthquake.Pick;
import ca.syberia.earthquake.PickWeight;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;
import ca.syberia.seed.SeedFactory;
import ca.syberia.util.EqualsHelper;

// Event Phase blockette [72]: arrival time, amplitude, period, signal to noise ratio,
// phase name and source key of an event phase on one component.
public class EventPhases72 extends Blockette implements PickWeight {

    private ComponentId m_componentId;
    private double m_arrivalTime;
    private double m_amplitude;
    private double m_period;
    private double m_signalToNoiseRatio;
    /**
     * Stays null until set; equals compares it with a check that accepts null on either side.
     */
    private String m_phaseName = null;
    private int m_sourceKey;

    public EventPhases72() {
        super(72);
    }

    /**
     * Only component, arrival time and phase name come from the pick; amplitude, period, ratio and
     * source key keep their zero defaults.
     */
    public EventPhases72(Pick aPick) {
        this();
        setComponentId(SeedFactory.createComponentId(aPick.getChannelInfo()));
        setArrivalTime(aPick.getPickTime());
        setPhaseName(aPick.getPhaseType());
    }

    public EventPhases72(double anAmplitude, double anArrivalTime, ComponentId aComponentId, double aPeriod, String name, double ratio, int key) {
        this();
        setAmplitude(anAmplitude);
        setArrivalTime(anArrivalTime);
        setComponentId(aComponentId);
        setPeriod(aPeriod);
        setPhaseName(name);
        setSignalToNoiseRatio(ratio);
        setSourceKey(key);
    }

    public EventPhases72(SeedInputStream stream, int length, double version) {
        super(72, length, version);
        // The component id is read with the flags true, false, the same flags writeBlockette
        // passes when writing it.
        setComponentId(new ComponentId(stream, true, false));
        setArrivalTime(stream.readTime());
        setAmplitude(stream.readDouble(10));
        setPeriod(stream.readDouble(10));
        setSignalToNoiseRatio(stream.readDouble(10));
        setPhaseName(stream.readString());
        // Source key and network exist only from version 2.3; for older streams the source key
        // stays 0 and no network is read into the component id.
        if (isAtLeastVersion23()) {
            setSourceKey(stream.readInteger(2));
            getComponentId().setNetwork(stream.readString(2));
        }
    }

    /**
     * The source key and network are always written here, which matches what the reader expects
     * for version 2.3 and later.
     */
    public void writeBlockette(SeedOutputStream stream) {
        getComponentId().write(stream, true, false);
        stream.writeTime(getArrivalTime());
        stream.writeExponentDouble(getAmplitude(), 10, 4);
        stream.writeExponentDouble(getPeriod(), 10, 4);
        stream.writeExponentDouble(getSignalToNoiseRatio(), 10, 4);
        // The phase name is capped at 20 characters on output.
        stream.writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(getPhaseName(), 20);
        stream.writeInteger(getSourceKey(), 2);
        getComponentId().writeNetwork(stream);
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new EventPhases72(stream, length, version);
    }

    /**
     * The channel comes from the caller's component id; only arrival time and phase name are taken
     * from this blockette, and every pick gets the fixed arguments false and 0.
     */
    public Pick createPick(ComponentId fullComponentId) {
        return new Pick(getArrivalTime(),
                getPhaseName(),
                SeedFactory.createChannelInfo(fullComponentId),
                false,
                0);
    }

    /**
     * Only the channel, the phase name and the arrival time carry data, and each of the last two
     * is passed twice; every other argument is a fixed 0, 0.0, 1.0, empty string or null.
     */
    public Arrival createArrival(ComponentId fullComponentId) {
        return new Arrival(0L,
                0L,
                0L,
                SeedFactory.createChannelInfo(fullComponentId),
                getPhaseName(),
                getArrivalTime(),
                1.0,
                0.0,
                0.0,
                0.0,
                0.0,
                getPhaseName(),
                getArrivalTime(),
                "",
                "",
                0.0,
                0.0,
                0.0,
                "",
                null,
                null,
                0);
    }

    public void setComponentId(ComponentId aComponentId) {
        m_componentId = aComponentId;
    }

    public ComponentId getComponentId() {
        return m_componentId;
    }

    public double getArrivalTime() {
        return m_arrivalTime;
    }

    public void setArrivalTime(double time) {
        m_arrivalTime = time;
    }

    public double getAmplitude() {
        return m_amplitude;
    }

    public void setAmplitude(double theAmplitude) {
        m_amplitude = theAmplitude;
    }

    public double getPeriod() {
        return m_period;
    }

    public void setPeriod(double thePeriod) {
        m_period = thePeriod;
    }

    public double getSignalToNoiseRatio() {
        return m_signalToNoiseRatio;
    }

    public void setSignalToNoiseRatio(double theSignalToNoiseRatio) {
        m_signalToNoiseRatio = theSignalToNoiseRatio;
    }

    public String getPhaseName() {
        return m_phaseName;
    }

    public void setPhaseName(String thePhaseName) {
        m_phaseName = thePhaseName;
    }

    public int getSourceKey() {
        return m_sourceKey;
    }

    public void setSourceKey(int theSourceKey) {
        m_sourceKey = theSourceKey;
    }

    /**
     * The blockettes are equal when Blockette's comparison holds and every field matches. Doubles
     * and the time go through EqualsHelper rather than ==, and component id and phase name may be
     * null on either side.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true; // compare this ref to this object
        }
        if (!(anObject instanceof EventPhases72)) {
            return false; // check for null / right class
        }
        EventPhases72 anEventPhase = (EventPhases72) anObject;

        return (
                super.equals(anEventPhase)
                && EqualsHelper.equalDoubles(anEventPhase.getAmplitude(), getAmplitude())
                && EqualsHelper.equalTimes(anEventPhase.getArrivalTime(), getArrivalTime())
                && EqualsHelper.equalDoubles(anEventPhase.getPeriod(), getPeriod())
         && EqualsHelper.equalDoubles(anEventPhase.getSignalToNoiseRatio(), getSignalToNoiseRatio())
         && (anEventPhase.getSourceKey() == getSourceKey())
         && EqualsHelper.equalsCheckingNull(anEventPhase.getComponentId(), getComponentId())
         && EqualsHelper.equalsCheckingNull(anEventPhase.getPhaseName(), getPhaseName())
        );
    }
}
