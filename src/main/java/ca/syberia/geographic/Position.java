package ca.syberia.geographic;

/**
 * A point given by latitude and longitude in degrees and altitude in metres (negative below sea
 * level). A depth in km is the altitude negated, in km.
 */
public class Position {

    /**
     * Latitude, longitude and altitude all 0, for a position not yet known.
     */
    public static final Position NULL_POSITION = new Position(0.0, 0.0, 0.0);

    private final double m_latitudeDegrees;
    private final double m_longitudeDegrees;
    private final double m_altitudeM;

    public Position(double latitudeDegrees, double longitudeDegrees, double altitudeM) {
        m_latitudeDegrees = latitudeDegrees;
        m_longitudeDegrees = longitudeDegrees;
        m_altitudeM = altitudeM;
    }

    /**
     * The altitude in metres of a point at the given depth in km, e.g. 10.5 km gives -10500 m.
     */
    public static double depthKmToAltitudeM(double depthKm) {
        // Subtracting from 0.0 rather than negating gives 0.0, not -0.0, for a depth of 0.
        return 0.0 - depthKm * 1000.0;
    }

    public double getLatitudeDegrees() {
        return m_latitudeDegrees;
    }

    public double getLongitudeDegrees() {
        return m_longitudeDegrees;
    }

    public double getDepthKm() {
        return 0.0 - m_altitudeM / 1000.0;
    }
}
