package ca.syberia.seed.blockettes;

import ca.syberia.math.Complex;
import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;

/**
 * One pole or zero with error terms, stored as four 12-character fields.
 */
public class PoleOrZero implements ResponseValue
{
    // members
    private double m_real;
    private double m_imaginary;
    private double m_realError;
    private double m_imaginaryError;
    
    
    // constructors

    /**
     * Create a pole or zero. The real number is in Hertz at 1 Hz.
     * @param stream
     */
    public PoleOrZero(SeedInputStream stream)
    {
        // The read order is real, imaginary, real error, imaginary error. write uses the same
        // order.
        setReal(stream.readDouble(12));
        setImaginary(stream.readDouble(12));
        setRealError(stream.readDouble(12));
        setImaginaryError(stream.readDouble(12));
    }
    
    public PoleOrZero(Complex aComplex) 
    {
        setReal(aComplex.getReal());
        setImaginary(aComplex.getImag());
        // Values built from a Complex carry no error.
        setRealError(0.0);
        setImaginaryError(0.0);
    }
    // support 
    
    public void write(SeedOutputStream stream)
    {
        // Each value is written in exponent form in 12 characters with 5 digits.
        stream.writeExponentDouble(getReal(), 12, 5, true);
        stream.writeExponentDouble(getImaginary(), 12, 5, true);
        stream.writeExponentDouble(getRealError(), 12, 5, true);
        stream.writeExponentDouble(getImaginaryError(), 12, 5, true);
    }
    
    public Object getValue(boolean changeFromHertzToRads)
    {
        // Scales by 2 pi, so a pole at 1 Hz becomes about 6.283 rad/s. The error terms are never
        // returned here.
        if (changeFromHertzToRads)
        {
            // 2 * pi radians per Hz
            return new Complex(getReal() * TWO_PI, getImaginary() * TWO_PI);
        }
        else
        {
            return new Complex(getReal(), getImaginary());
        }
    }

    // field access
    
    /**
     * The real part of the the pole or zero.
     */
    public double getReal()
    {
        return m_real;
    }

    /**
     * Set the real part of the the pole or zero.
     * @param aDouble
     */
    public void setReal(double aDouble)
    {
        m_real = aDouble;
    }

    /**
     * The imaginary part of the the pole or zero.
     */
    public double getImaginary()
    {
        return m_imaginary;
    }

    /**
     * Set the imaginary part of the the pole or zero.
     * @param aDouble
     */
    public void setImaginary(double aDouble)
    {
        m_imaginary = aDouble;
    }

    /**
     * Amount of error in the real part of the pole or zero.
     */
    public double getRealError()
    {
        return m_realError;
    }

    /**
     * Set the amount of error in the real part of the pole or zero.
     * @param aDouble
     */
    public void setRealError(double aDouble)
    {
        m_realError = aDouble;
    }
    
    /**
     * Amount of error in the imaginary part of the pole or zero.
     */
    public double getImaginaryError()
    {
        return m_imaginaryError;
    }

    /**
     * Set the amount of error in the imaginary part of the pole or zero.
     * @param aDouble
     */
    public void setImaginaryError(double aDouble)
    {
        m_imaginaryError = aDouble;
    }
}
