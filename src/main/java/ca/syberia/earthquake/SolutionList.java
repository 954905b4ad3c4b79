package ca.syberia.earthquake;

import java.util.ArrayList;
import java.util.List;

/**
 * The solutions of an event, in the order they were added. The preferred solution is the first
 * one.
 */
public class SolutionList {
    private final List<Solution> m_solutions = new ArrayList<Solution>();

    public SolutionList() {
    }

    public int getSolutionCount() {
        return m_solutions.size();
    }

    public Solution getSolution(int index) {
        return m_solutions.get(index);
    }

    public void addSolution(Solution solution) {
        m_solutions.add(solution);
    }

    /**
     * The first solution, or null when there is none.
     */
    public Solution getPrefSolution() {
        return m_solutions.isEmpty() ? null : m_solutions.get(0);
    }

    public boolean isPrefSolution(Solution solution) {
        return solution != null && solution == getPrefSolution();
    }

    /**
     * The solution that <code>solution</code> refers to; each solution of this list is its own
     * reference.
     */
    public Solution getReferenceSolution(Solution solution) {
        return solution;
    }
}
