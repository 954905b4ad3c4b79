package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrivals of a solution, in the order they were added. Adding an arrival marks the list
 * changed; <code>clearChanged</code> clears the mark.
 */
public class ArrivalList {
    private final List<Arrival> m_arrivals = new ArrayList<Arrival>();
    private boolean m_changed = false;

    public ArrivalList() {
    }

    public void addArrival(Arrival arrival) {
        m_arrivals.add(arrival);
        m_changed = true;
    }

    public void clearChanged() {
        m_changed = false;
    }
}
