package ca.syberia.earthquake;

/**
 * A solution of an event: its origin, magnitudes, picks and arrivals, the region it lies in, and
 * whether it is located. A new solution holds an empty origin and empty lists.
 */
public class Solution {
    private Origin m_origin = new Origin();
    private MagnitudeList m_magnitudeList = new MagnitudeList();
    private PickList m_pickList = new PickList();
    private ArrivalList m_arrivalList = new ArrivalList();
    private String m_regionName;
    private int m_seismicLocation;
    private int m_seismicRegion;
    private boolean m_located = false;
    private String m_name;

    public Solution() {
    }

    public Origin getOrigin() {
        return m_origin;
    }

    public void setOrigin(Origin origin) {
        m_origin = origin;
    }

    public MagnitudeList getMagnitudeList() {
        return m_magnitudeList;
    }

    public void setMagnitudeList(MagnitudeList magnitudeList) {
        m_magnitudeList = magnitudeList;
    }

    public PickList getPickList() {
        return m_pickList;
    }

    public void setPickList(PickList pickList) {
        m_pickList = pickList;
    }

    public void setArrivalList(ArrivalList arrivalList) {
        m_arrivalList = arrivalList;
    }

    public String getRegionName() {
        return m_regionName;
    }

    public void setRegionName(String regionName) {
        m_regionName = regionName;
    }

    /**
     * The seismic location code (Flinn-Engdahl).
     */
    public int getSeismicLocation() {
        return m_seismicLocation;
    }

    public void setSeismicLocation(int seismicLocation) {
        m_seismicLocation = seismicLocation;
    }

    /**
     * The seismic region code (Flinn-Engdahl).
     */
    public int getSeismicRegion() {
        return m_seismicRegion;
    }

    public void setSeismicRegion(int seismicRegion) {
        m_seismicRegion = seismicRegion;
    }

    public void setLocated(boolean located) {
        m_located = located;
    }

    public void setName(String name) {
        m_name = name;
    }
}
