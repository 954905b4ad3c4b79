package ca.syberia.earthquake;

/**
 * What identifies an event outside its data: the id the event has in its source catalogue.
 */
public class EventDescriptor {
    private long m_idEvent;

    public EventDescriptor() {
    }

    public void setIdEvent(long idEvent) {
        m_idEvent = idEvent;
    }
}
