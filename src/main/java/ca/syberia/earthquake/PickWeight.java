package ca.syberia.earthquake;

/**
 * Marks a source of phase picks whose picks carry a weight (see the weight of <code>Pick</code>).
 */
public interface PickWeight {
}
