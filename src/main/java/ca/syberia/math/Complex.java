package ca.syberia.math;

/**
 * An immutable complex number, with the arithmetic that frequency responses need.
 */
public class Complex {
    private final double m_real;
    private final double m_imag;

    public Complex(double real, double imag) {
        m_real = real;
        m_imag = imag;
    }

    /**
     * The complex number with the given modulus and argument (radians): modulus * e^(i argument).
     */
    public static Complex polar(double modulus, double argument) {
        return new Complex(modulus * Math.cos(argument), modulus * Math.sin(argument));
    }

    public double getReal() {
        return m_real;
    }

    public double getImag() {
        return m_imag;
    }

    /**
     * The modulus (amplitude), computed without undue overflow or underflow.
     */
    public double abs() {
        return Math.hypot(m_real, m_imag);
    }

    public Complex conjugate() {
        return new Complex(m_real, -m_imag);
    }

    public Complex add(Complex other) {
        return new Complex(m_real + other.m_real, m_imag + other.m_imag);
    }

    public Complex subtract(Complex other) {
        return new Complex(m_real - other.m_real, m_imag - other.m_imag);
    }

    public Complex multiply(Complex other) {
        return new Complex(m_real * other.m_real - m_imag * other.m_imag,
            m_real * other.m_imag + m_imag * other.m_real);
    }

    public Complex multiply(double factor) {
        return new Complex(m_real * factor, m_imag * factor);
    }

    /**
     * Division by zero gives infinite or NaN parts, as double division does.
     */
    public Complex divide(Complex other) {
        // Scaled by the larger part of the divisor (Smith's method) to keep precision.
        if (Math.abs(other.m_real) >= Math.abs(other.m_imag)) {
            double ratio = other.m_imag / other.m_real;
            double denominator = other.m_real + other.m_imag * ratio;
            return new Complex((m_real + m_imag * ratio) / denominator,
                (m_imag - m_real * ratio) / denominator);
        } else {
            double ratio = other.m_real / other.m_imag;
            double denominator = other.m_real * ratio + other.m_imag;
            return new Complex((m_real * ratio + m_imag) / denominator,
                (m_imag * ratio - m_real) / denominator);
        }
    }
}
