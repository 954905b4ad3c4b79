package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;
import ca.syberia.miniSeed.SeedOutputStream;

public class ResponseCoefficient extends Coefficient
{
    /**
     * Two 12-character fields: the coefficient and its error.
     */
    public static final int LENGTH_OF_COEFFICIENT_AND_ERROR = 24;
    private double m_error;
    
    // constructors
    /**
     * Create a coefficient and error from a SEED data stream.
     * @param stream The input SEED data stream
     */
    public ResponseCoefficient(SeedInputStream stream)
    {
        // The coefficient is read first, then its error. write keeps the same order and widths.
        super(stream, 12);
        setError(stream.readDouble(12));
    }
    
    public ResponseCoefficient(Double coefficient)
    {
        super(coefficient);
        // Coefficients built from a value carry no error.
        setError(0.0);
    }
    
    public void write(SeedOutputStream stream)
    {
        super.write(stream, 12, 5);
        stream.writeExponentDouble(getError(), 12, 5, true);
    }
    
    // field access
    
    /**
     * Amount of error in the coefficient.
     */
    public double getError()
    {
        return m_error;
    }
    /**
     * Set the amount of error in the coefficient.
     * @param aDouble The amount of error
     */
    public void setError(double aDouble)
    {
        m_error = aDouble;
    }
}
