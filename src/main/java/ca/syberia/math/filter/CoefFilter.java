package ca.syberia.math.filter;

import ca.syberia.math.Complex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntToDoubleFunction;

/**
 * A stage given by the coefficients of its transfer function, numerator over denominator. A
 * digital one (z-plane) is sum(b[k] z^-k) / sum(a[k] z^-k), with z = e^(i 2 pi f / sampleRate);
 * an analog one (s-plane) is sum(b[k] s^k) / sum(a[k] s^k), with s = i 2 pi f. An empty list
 * counts as 1. With no coefficients at all the stage is only a gain (and a decimation).
 * <p>
 * The numerator may be stored as its first half when it is symmetric (a FIR filter): symmetry 0
 * is none, 1 an even number of coefficients (n stored give 2n), 2 an odd number (n stored give
 * 2n - 1, the middle one not repeated).
 */
public class CoefFilter extends GenericFilter {
    private static final int NO_SYMMETRY = 0;
    private static final int EVEN_SYMMETRY = 1;
    private static final int ODD_SYMMETRY = 2;

    private int m_numerSymmetry = NO_SYMMETRY;
    private List<Double> m_numerCoefs = new ArrayList<Double>();
    private List<Double> m_denomCoefs = new ArrayList<Double>();

    /**
     * A digital filter with no coefficients.
     */
    public CoefFilter() {
        super(false);
    }

    public boolean isCoefFilter() {
        return true;
    }

    public boolean isPolesZeroesFilter() {
        return false;
    }

    protected boolean hasShape() {
        return !m_numerCoefs.isEmpty() || !m_denomCoefs.isEmpty();
    }

    protected Complex getShapeResponse(double freq, double sampleRate)
        throws InvalidFilterSettingsException {
        // The variable the polynomials are in: s, or z^-1, which on the unit circle is z's
        // conjugate.
        Complex x = getPlaneVariable(freq, sampleRate);
        if (!isSPlane()) {
            x = x.conjugate();
        }
        Complex numerator = polynomial(getNumNumerCoefsWithSymmetry(), this::getNumerCoefWithSymmetry, x);
        Complex denominator = polynomial(m_denomCoefs.size(), m_denomCoefs::get, x);
        if (denominator.abs() == 0.0) {
            throw new InvalidFilterSettingsException("Stage " + getStage()
                + ": the denominator is zero at " + freq + " Hz");
        }
        return numerator.divide(denominator);
    }

    /**
     * sum(coef(k) x^k) over count coefficients; 1 when there are none.
     */
    private static Complex polynomial(int count, IntToDoubleFunction coef, Complex x) {
        if (count == 0) {
            return new Complex(1.0, 0.0);
        }
        Complex sum = new Complex(0.0, 0.0);
        Complex power = new Complex(1.0, 0.0);
        for (int k = 0; k < count; k++) {
            sum = sum.add(power.multiply(coef.applyAsDouble(k)));
            power = power.multiply(x);
        }
        return sum;
    }

    /**
     * The symmetry of the stored numerator: 0 none, 1 even number, 2 odd number of coefficients.
     */
    public int getNumerSymmetry() {
        return m_numerSymmetry;
    }

    public void setNumerSymmetry(int numerSymmetry) {
        m_numerSymmetry = numerSymmetry;
    }

    /**
     * The numerator coefficients as stored (half of them when symmetric); the live list.
     */
    public List<Double> getNumerCoefs() {
        return m_numerCoefs;
    }

    public void setNumerCoefs(List<Double> numerCoefs) {
        m_numerCoefs = numerCoefs;
    }

    /**
     * The denominator coefficients; the live list.
     */
    public List<Double> getDenomCoefs() {
        return m_denomCoefs;
    }

    public void setDenomCoefs(List<Double> denomCoefs) {
        m_denomCoefs = denomCoefs;
    }

    /**
     * The number of numerator coefficients once the symmetry is expanded.
     */
    public int getNumNumerCoefsWithSymmetry() {
        int stored = m_numerCoefs.size();
        switch (m_numerSymmetry) {
            case EVEN_SYMMETRY:
                return 2 * stored;
            case ODD_SYMMETRY:
                return stored == 0 ? 0 : 2 * stored - 1;
            default:
                return stored;
        }
    }

    /**
     * A numerator coefficient of the full set, the symmetry expanded.
     *
     * @param index from 0 to getNumNumerCoefsWithSymmetry() - 1
     */
    public double getNumerCoefWithSymmetry(int index) {
        int stored = m_numerCoefs.size();
        if (index < stored || m_numerSymmetry == NO_SYMMETRY) {
            return m_numerCoefs.get(index);
        }
        // Mirrored about the middle: past the stored half, count back from the end.
        int mirrored = getNumNumerCoefsWithSymmetry() - 1 - index;
        return m_numerCoefs.get(mirrored);
    }
}
