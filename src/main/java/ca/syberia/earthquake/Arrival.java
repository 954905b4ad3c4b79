package ca.syberia.earthquake;

/**
 * A phase arrival associated with a solution: the phase as located and as picked, with the
 * location figures of the arrival (weight, residual, distance, azimuth, take-off angle) and the
 * measures of the pick (onset, first motion, amplitude, period, signal to noise ratio).
 */
public class Arrival {
    private final long m_idArrival;
    private final long m_idOrigin;
    private final long m_idPick;
    private final ChannelInfo m_channelInfo;
    private final String m_phase;
    private final double m_time;
    private final double m_weight;
    private final double m_residual;
    private final double m_distance;
    private final double m_azimuth;
    private final double m_takeOffAngle;
    private final String m_pickPhase;
    private final double m_pickTime;
    private final String m_onset;
    private final String m_firstMotion;
    private final double m_amplitude;
    private final double m_period;
    private final double m_signalToNoiseRatio;
    private final String m_comment;
    private final String m_author;
    private final String m_agency;
    private final int m_status;

    /**
     * @param idArrival id of this arrival in its catalogue
     * @param idOrigin id of the origin it is associated with
     * @param idPick id of the pick it comes from
     * @param channelInfo the channel of the arrival
     * @param phase the phase as located
     * @param time the arrival time (epoch seconds)
     * @param weight the weight of the arrival in the location (1.0 full weight)
     * @param residual the time residual (s)
     * @param distance the epicentral distance (degrees)
     * @param azimuth the azimuth from the epicentre to the station (degrees)
     * @param takeOffAngle the take-off angle at the source (degrees)
     * @param pickPhase the phase as picked
     * @param pickTime the time as picked (epoch seconds)
     * @param onset the onset of the pick (impulsive or emergent), blank when unknown
     * @param firstMotion the first motion of the pick, blank when unknown
     * @param amplitude the amplitude measured
     * @param period the period measured (s)
     * @param signalToNoiseRatio the signal to noise ratio
     * @param comment a free comment
     * @param author who made the arrival, may be null
     * @param agency the agency that made the arrival, may be null
     * @param status the status of the arrival
     */
    public Arrival(long idArrival, long idOrigin, long idPick, ChannelInfo channelInfo, String phase,
                   double time, double weight, double residual, double distance, double azimuth,
                   double takeOffAngle, String pickPhase, double pickTime, String onset,
                   String firstMotion, double amplitude, double period, double signalToNoiseRatio,
                   String comment, String author, String agency, int status) {
        m_idArrival = idArrival;
        m_idOrigin = idOrigin;
        m_idPick = idPick;
        m_channelInfo = channelInfo;
        m_phase = phase;
        m_time = time;
        m_weight = weight;
        m_residual = residual;
        m_distance = distance;
        m_azimuth = azimuth;
        m_takeOffAngle = takeOffAngle;
        m_pickPhase = pickPhase;
        m_pickTime = pickTime;
        m_onset = onset;
        m_firstMotion = firstMotion;
        m_amplitude = amplitude;
        m_period = period;
        m_signalToNoiseRatio = signalToNoiseRatio;
        m_comment = comment;
        m_author = author;
        m_agency = agency;
        m_status = status;
    }
}
