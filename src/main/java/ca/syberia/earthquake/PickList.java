package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.List;

/**
 * The picks of a solution, in the order they were added. Adding a pick marks the list changed;
 * <code>clearChanged</code> clears the mark.
 */
public class PickList {
    private final List<Pick> m_picks = new ArrayList<Pick>();
    private boolean m_changed = false;

    public PickList() {
    }

    public int getPickCount() {
        return m_picks.size();
    }

    public Pick getPick(int index) {
        return m_picks.get(index);
    }

    /**
     * Adds the pick even when an equal pick is already in the list.
     */
    public void addPickDuplicatesAllowed(Pick pick) {
        m_picks.add(pick);
        m_changed = true;
    }

    public void clearChanged() {
        m_changed = false;
    }
}
