package ca.syberia.seed.blockettes;

import ca.syberia.miniSeed.SeedInputStream;

/**
 * One measured point of a response list. It can only be read from a stream; there is no write.
 */
public class Response
{
    // members
    private double m_frequency;
    private double m_amplitude;
    private double m_amplitudeError;
    private double m_phaseAngle;
    private double m_phaseAngleError;
    
    // constructors

    /**
     * Create a Response from a SEED data stream.
     * @param stream The input SEED data stream
     */
    public Response(SeedInputStream stream)
    {
        // Five 12-character fields in this order make up 60 characters per entry: frequency,
        // amplitude, amplitude error, phase angle, phase angle error.
        setFrequency(stream.readDouble(12));
        setAmplitude(stream.readDouble(12));
        setAmplitudeError(stream.readDouble(12));
        // The phase angle is kept exactly as read, with no unit conversion.
        setPhaseAngle(stream.readDouble(12));
        setPhaseAngleError(stream.readDouble(12));
    }
    
    // field access

    /**
     * The frequency at which this response was taken. 
     */
    public double getFrequency()
    {
        return m_frequency;
    }
    /**
     * Set the frequency at which this response was taken.
     * @param aDouble The frequency
     */
    public void setFrequency(double aDouble)
    {
        m_frequency = aDouble;
    }
 

    /**
     * The amplitude response at the specified frequency.
     */    
    public double getAmplitude()
    {
        return m_amplitude;
    }
    /**
     * Set the amplitude of the response at the specified frequency.
     * @param aDouble The amplitude of the response
     */
    public void setAmplitude(double aDouble)
    {
        m_amplitude = aDouble;
    }
 

    /**
     * The amount of error in the reported amplitude.
     */
    public double getAmplitudeError()
    {
        return m_amplitudeError;
    }
    /**
     * Set the amount of error in the reported amplitude.
     * @param aDouble The amount of error in the amplitude
     */
    public void setAmplitudeError(double aDouble)
    {
        m_amplitudeError = aDouble;
    }
 
    /**
     * The phase angle in radians at the frequency.
     */
    public double getPhaseAngle()
    {
        return m_phaseAngle;
    }
    /**
     * Set the phase angle in radians at the frequency.
     * @param aDouble The phase angle
     */
    public void setPhaseAngle(double aDouble)
    {
        m_phaseAngle = aDouble;
    }
 
    /**
     * The amount of error in the phase angle.
     */
    public double getPhaseAngleError()
    {
        return m_phaseAngleError;
    }
    /**
     * Set the amount of error in the phase angle.
     * @param aDouble The amount of error
     */
    public void setPhaseAngleError(double aDouble)
    {
        m_phaseAngleError = aDouble;
    }

}
