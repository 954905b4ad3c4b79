package ca.syberia.earthquake;

/**
 * A magnitude of an event: its value and its type (for example "ML" or "Mw").
 */
public class Magnitude {
    private double m_avgMagnitude;
    private String m_magType;

    public Magnitude() {
    }

    public double getAvgMagnitude() {
        return m_avgMagnitude;
    }

    public void setAvgMagnitude(double avgMagnitude) {
        m_avgMagnitude = avgMagnitude;
    }

    public String getMagType() {
        return m_magType;
    }

    public void setMagType(String magType) {
        m_magType = magType;
    }
}
