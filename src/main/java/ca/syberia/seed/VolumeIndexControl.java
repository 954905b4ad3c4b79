/*
 * Reads and writes a control header whose blockettes are looked up by type number in a map of
 * blockette instances shared by every object of this class. The stream constructor hands the
 * stream to the superclass and then to buildControlHeader. writeBlockettes emits type 10, then
 * type 11, then type 12 only when one is present.
 */
package ca.syberia.seed;

import ca.syberia.miniSeed.ControlHeader;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.seed.blockettes.FieldIdentifier5;
import ca.syberia.seed.blockettes.StationHeaderIndex11;
import ca.syberia.seed.blockettes.TelemetryIdentifier8;
import ca.syberia.seed.blockettes.TimeSpanIndex12;
import ca.syberia.seed.blockettes.VolumeIdentifier10;

import java.util.HashMap;
import java.util.Map;

public class VolumeIndexControl extends ControlHeader {
    /**
     * Static, so one map serves every instance; it stays null until the first getMap call fills
     * it.
     */
    private static Map<Integer, Blockette> s_blocketteMap = null;

    public VolumeIndexControl() {
    }

    public VolumeIndexControl(SeedInputStream stream, double version) {
        super(stream);
        this.buildControlHeader(stream, version);
    }

    public Map<Integer, Blockette> getMap() {
        if (s_blocketteMap == null) {
            s_blocketteMap = new HashMap<>();
            // The field is assigned before buildHashMap runs because buildHashMap calls getMap
            // again, and that inner call then finds a non-null map instead of recursing.
            this.buildHashMap();
        }
        return s_blocketteMap;
    }

    public VolumeIdentifier10 getVolumeIdentifier() {
        return (VolumeIdentifier10) getFirstInstanceOfBlockette(10);
    }

    public StationHeaderIndex11 getStationHeaderIndex() {
        return (StationHeaderIndex11) getFirstInstanceOfBlockette(11);
    }

    public TimeSpanIndex12 getTimeSpanIndex() {
        return (TimeSpanIndex12) getFirstInstanceOfBlockette(12);
    }

    protected char getControlType() {
        return 'V';
    }

    /**
     * Types 10 and 11 must be present, because their getters' results are written without a null
     * check; type 12 is optional.
     */
    protected void writeBlockettes(SeedOutputStream stream) {
        // writes out blockettes in logical order
        this.getVolumeIdentifier().write(stream);
        this.getStationHeaderIndex().write(stream);
        TimeSpanIndex12 timeSpanIndex = this.getTimeSpanIndex();
        if (timeSpanIndex != null) timeSpanIndex.write(stream);
    }

    protected void buildHashMap() {
        this.getMap().put(new Integer(5), new FieldIdentifier5());
        this.getMap().put(new Integer(8), new TelemetryIdentifier8());
        this.getMap().put(new Integer(10), new VolumeIdentifier10());
        this.getMap().put(new Integer(11), new StationHeaderIndex11());
        this.getMap().put(new Integer(12), new TimeSpanIndex12());
    }

}
