package ca.syberia.earthquake;

/**
 * Base of the identifiers that find an event again in the store it came from. A new id counts as
 * changed until <code>clearChanged</code> is called.
 */
public abstract class EventId {
    private boolean m_changed;

    public EventId() {
        m_changed = true;
    }

    protected void clearChanged() {
        m_changed = false;
    }
}
