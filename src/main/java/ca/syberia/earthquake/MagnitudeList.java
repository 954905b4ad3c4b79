package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.List;

/**
 * The magnitudes of a solution, in the order they were added.
 */
public class MagnitudeList {
    private final List<Magnitude> m_magnitudes = new ArrayList<Magnitude>();

    public MagnitudeList() {
    }

    public int getMagnitudeCount() {
        return m_magnitudes.size();
    }

    public Magnitude getMagnitude(int index) {
        return m_magnitudes.get(index);
    }

    public void addMagnitude(Magnitude magnitude) {
        m_magnitudes.add(magnitude);
    }
}
