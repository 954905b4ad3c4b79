/*
 * Holds one filter stage: its sequence number and the response lookup keys that make it up. In the
 * stream it is a 2-digit stage number, a 2-digit count and that many 4-digit keys. The count is
 * not stored; on write it is taken from the list size, so added keys are always counted.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FilterStage {
    private int m_stageSequenceNumber = 0;
    /**
     * response lookup keys of this stage
     */
    private final List m_responseLookupKeys = new ArrayList();

    public FilterStage(int stage) {
        setStageSequenceNumber(stage);
    }

    /**
     * The count read here only drives the loop; each key becomes one list entry, in stream order.
     */
    public FilterStage(SeedInputStream stream) {
        setStageSequenceNumber(stream.readInteger(2));
        int numberResponses = stream.readInteger(2);
        for( int i = 0; i < numberResponses; i++) {
            addResponseLookupKey(stream.readInteger(4));
        }
    }

    public void write(SeedOutputStream stream) {
        stream.writeInteger(getStageSequenceNumber(), 2);
        stream.writeInteger(getNumberResponses(), 2);
        Iterator i = getResponseLookupKeys().iterator();
        while (i.hasNext()) {
            Integer responseLookupKey = (Integer) i.next();
            stream.writeInteger(responseLookupKey, 4);
        }
    }

    public int getStageSequenceNumber() {
        return m_stageSequenceNumber;
    }

    public void setStageSequenceNumber(int number) {
        m_stageSequenceNumber = number;
    }

    public int getNumberResponses() {
        return getResponseLookupKeys().size();
    }
    
    /**
     * Returns the list itself, so keys added through it also change the count that write emits.
     */
    public List getResponseLookupKeys() {
        return m_responseLookupKeys;
    }

    public void addResponseLookupKey(int alookupKey) {
        getResponseLookupKeys().add(new Integer(alookupKey));
    }
}
