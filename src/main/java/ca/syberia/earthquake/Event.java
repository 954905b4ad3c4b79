package ca.syberia.earthquake;

/**
 * An event: its descriptor, its solutions with the reference one, and its traces. The time span
 * of the event is that of its traces.
 */
public class Event {
    private final EventDescriptor m_eventDescriptor;
    private final SolutionList m_solutionList;
    private final Solution m_referenceSolution;
    private final TraceList m_traceList;

    /**
     * An event with an empty descriptor, one empty solution and no trace, as SeedManager makes for
     * a time span without hypocenter: writing an event needs a preferred solution.
     */
    public Event() {
        this(new EventDescriptor(), new SolutionList(), null, new TraceList());
        m_solutionList.addSolution(new Solution());
    }

    public Event(EventDescriptor eventDescriptor, SolutionList solutions, Solution referenceSolution, TraceList traces) {
        m_eventDescriptor = eventDescriptor;
        m_solutionList = solutions;
        m_referenceSolution = referenceSolution;
        m_traceList = traces;
    }

    /**
     * The earliest start of the traces as they are now (0 without traces).
     */
    public double getMinTime() {
        m_traceList.recalcMinMaxTime();
        return m_traceList.getMinTime();
    }

    /**
     * The latest end of the traces as they are now (0 without traces).
     */
    public double getMaxTime() {
        m_traceList.recalcMinMaxTime();
        return m_traceList.getMaxTime();
    }

    public TraceList getTraceList() {
        return m_traceList;
    }

    public SolutionList getSolutionList() {
        return m_solutionList;
    }
}
