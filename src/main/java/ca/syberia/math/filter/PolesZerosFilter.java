package ca.syberia.math.filter;

import ca.syberia.math.Complex;

import java.util.ArrayList;
import java.util.List;

/**
 * A stage given by the poles and zeros of its transfer function:
 * H = product(x - zero) / product(x - pole), where x is s = i 2 pi f (rad/s) in the s-plane
 * and z = e^(i 2 pi f / sampleRate) in the z-plane.
 */
public class PolesZerosFilter extends GenericFilter {
    private List<Complex> m_poles = new ArrayList<Complex>();
    private List<Complex> m_zeros = new ArrayList<Complex>();
    /**
     * When true, every pole or zero off the real axis stands for itself and its conjugate.
     */
    private boolean m_assumeConjugate = false;

    /**
     * An analog (s-plane) filter with no poles or zeros.
     */
    public PolesZerosFilter() {
        super(true);
    }

    public boolean isCoefFilter() {
        return false;
    }

    public boolean isPolesZeroesFilter() {
        return true;
    }

    protected boolean hasShape() {
        return !m_poles.isEmpty() || !m_zeros.isEmpty();
    }

    protected Complex getShapeResponse(double freq, double sampleRate)
        throws InvalidFilterSettingsException {
        Complex x = getPlaneVariable(freq, sampleRate);
        Complex numerator = product(x, m_zeros);
        Complex denominator = product(x, m_poles);
        if (denominator.abs() == 0.0) {
            throw new InvalidFilterSettingsException("Stage " + getStage()
                + ": the frequency " + freq + " Hz falls on a pole");
        }
        return numerator.divide(denominator);
    }

    /**
     * product(x - root) over the roots, with the conjugates when they are assumed.
     */
    private Complex product(Complex x, List<Complex> roots) {
        Complex product = new Complex(1.0, 0.0);
        for (Complex root : roots) {
            product = product.multiply(x.subtract(root));
            if (m_assumeConjugate && root.getImag() != 0.0) {
                product = product.multiply(x.subtract(root.conjugate()));
            }
        }
        return product;
    }

    /**
     * The amplitude of the transfer function, times a normalization factor, at a frequency:
     * |normFactor * H(freq)|. With a factor of 1 its reciprocal is the A0 normalization factor
     * that makes the amplitude 1 at that frequency.
     *
     * @param normFactor the normalization factor
     * @param freq frequency in Hz
     * @param sampleRate sample rate in Hz, used in the z-plane only
     * @throws InvalidFilterSettingsException when the transfer function cannot be evaluated there
     */
    public double getGainForNormFactor(double normFactor, double freq, double sampleRate)
        throws InvalidFilterSettingsException {
        return Math.abs(normFactor) * getShapeResponse(freq, sampleRate).abs();
    }

    /**
     * The poles in rad/s (s-plane); the live list.
     */
    public List<Complex> getPoles() {
        return m_poles;
    }

    public void setPoles(List<Complex> poles) {
        m_poles = poles;
    }

    /**
     * The zeros in rad/s (s-plane); the live list.
     */
    public List<Complex> getZeros() {
        return m_zeros;
    }

    public void setZeros(List<Complex> zeros) {
        m_zeros = zeros;
    }

    /**
     * @param assumeConjugate true if each pole or zero off the real axis also stands for its
     *        conjugate, which is not in the lists
     */
    public void setAssumeConjugate(boolean assumeConjugate) {
        m_assumeConjugate = assumeConjugate;
    }
}
