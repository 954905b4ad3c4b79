/*
 * Holds a beam's lookup key and a list of weighted components, read from and written to a SEED
 * stream in the same field order. The stream constructor reads the key, then a count, then builds
 * that many ComponentWithWeight entries, each reading a component id followed by a weight.
 * writeBlockette writes the key, the list size and each entry in list order.
 */
package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;
import ca.syberia.miniSeed.blockettes.Blockette;
import ca.syberia.miniSeed.blockettes.ComponentId;

import java.util.ArrayList;
import java.util.List;

public class BeamConfiguration35 extends Blockette {
    
    private int m_lookupKey = 0;
    /**
     * Keeps the count as read. addComponentWithWeight does not change it, so after adding it can
     * differ from the list size that writeBlockette writes.
     */
    private int m_numberComponents = 0;
    private final List m_componentsWithWeights = new ArrayList();
    
    public BeamConfiguration35() {
    }

    /**
     * @param stream The stream used to create this BeamConfiguration35
     * @param length the number of bytes in this BeamConfiguration35
     */
    public BeamConfiguration35(SeedInputStream stream, int length, double version) {
        super(35, length, version);
        this.setLookupKey(stream.readInteger(3));
        this.setNumberComponents(stream.readInteger(4));
        // A count of zero reads no components; entries are built in stream order, each consuming
        // its own fields before the next one starts.
        for(int i = 0; i < this.getNumberComponents(); i++) {
            this.addComponentWithWeight(new ComponentWithWeight(stream));
        }
    }

    public Blockette clone(SeedInputStream stream, int length, double version) {
        return new BeamConfiguration35(stream, length, version);
    }

    /**
     * Writes the fields in the order they are read. The count written is that of the components
     * held, so that it always matches what follows it.
     */
    public void writeBlockette(SeedOutputStream stream) {
        stream.writeInteger(this.getLookupKey(), 3);
        stream.writeInteger(this.m_componentsWithWeights.size(), 4);
        for (Object component : this.m_componentsWithWeights) {
            ((ComponentWithWeight) component).write(stream);
        }
    }

    public int getLookupKey() {
        return m_lookupKey;
    }

    public void setLookupKey(int lookupKey) {
        this.m_lookupKey = lookupKey;
    }

    public int getNumberComponents() {
        return m_numberComponents;
    }

    public void setNumberComponents(int anInt) {
        this.m_numberComponents = anInt;
    }
    
    public void addComponentWithWeight(ComponentWithWeight aComponent) {
        this.m_componentsWithWeights.add(aComponent);
    }
    
       
    /**
     * An inner class, so each instance is tied to an enclosing BeamConfiguration35; the stream
     * constructor's loop supplies that instance implicitly.
     */
    public class ComponentWithWeight extends ComponentId {
        private double m_weight;
        /**
         * write uses this held id, not the fields inherited from ComponentId.
         */
        private ComponentId m_componentId;
        
        public ComponentWithWeight(ComponentId aComponentId, double aWeight) {
            this.setComponentId(aComponentId);
            this.setWeight(aWeight);
        }
        
        public ComponentWithWeight(SeedInputStream stream) {
            this.setComponentId(new ComponentId(stream, true, true));
            // The weight follows the id fields in the stream, so these two reads must stay in this
            // order.
            this.setWeight(stream.readDouble(5));
        }
        
        public void setComponentId(ComponentId aComponentId) {
        m_componentId = aComponentId;
        }
        
        public ComponentId getComponentId() {
        return m_componentId;
        }

        public void setWeight(double aWeight) {
            this.m_weight = aWeight;
        }
        
        public double getWeight() {
            return m_weight;
        }

        public void write(SeedOutputStream stream) {
            this.getComponentId().write(stream, true, true);
            // The width 5 matches readDouble(5), so a written weight reads back from a field of
            // the same size.
            stream.writeDouble(this.getWeight(), 5, 3);
        }
        
    }
    
  
}
