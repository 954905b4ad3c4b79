package ca.syberia.earthquake;

import ca.syberia.util.DateFormats;

/**
 * Where and when an event happened: origin time (epoch seconds), latitude and longitude
 * (degrees), depth (km), with the ids of the event and of this origin in their catalogue.
 */
public class Origin {
    private double m_tOrigin;
    private double m_latitude;
    private double m_longitude;
    private double m_depth;
    private long m_idEvent;
    private long m_idOrigin;

    public Origin() {
    }

    public double getTOrigin() {
        return m_tOrigin;
    }

    public void setTOrigin(double tOrigin) {
        m_tOrigin = tOrigin;
    }

    public double getLatitude() {
        return m_latitude;
    }

    public void setLatitude(double latitude) {
        m_latitude = latitude;
    }

    public double getLongitude() {
        return m_longitude;
    }

    public void setLongitude(double longitude) {
        m_longitude = longitude;
    }

    public double getDepth() {
        return m_depth;
    }

    public void setDepth(double depth) {
        m_depth = depth;
    }

    public long getIdEvent() {
        return m_idEvent;
    }

    public void setIdEvent(long idEvent) {
        m_idEvent = idEvent;
    }

    public long getIdOrigin() {
        return m_idOrigin;
    }

    public void setIdOrigin(long idOrigin) {
        m_idOrigin = idOrigin;
    }

    /**
     * The origin time in ISO 8601 without a zone (UTC).
     */
    public String getTimeAsString() {
        return DateFormats.getISO8601NoZone().format(m_tOrigin);
    }
}
