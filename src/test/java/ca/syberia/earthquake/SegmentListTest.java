package ca.syberia.earthquake;

import org.junit.Test;

import static org.junit.Assert.*;

public class SegmentListTest {
    private static Segment segment(double start, double rate, double... samples) {
        Segment segment = new Segment(samples, start, samples.length, rate, 0, 0);
        segment.recalcMinMaxSamples();
        return segment;
    }

    // Segments are merged in time order when each starts one sample after the last one ends, at
    // the same rate; a gap or another rate keeps them apart.
    @Test
    public void mergeJoinsOnlySegmentsThatFollowWithoutGapAtOneRate() {
        SegmentList list = new SegmentList();
        list.addSegment(segment(100.3, 10, 7, 8));
        list.addSegment(segment(100.0, 10, 1, 2, 3));
        list.addSegment(segment(100.6, 10, 9)); // 100.5 is missing
        list.addSegment(segment(100.7, 20, 4)); // right after 100.6, at another rate
        list.addSegment(segment(100.7501, 20, -5, 6)); // after 100.7 at 20 Hz, to 0.0001 s
        list.mergeSegments();

        assertEquals(3, list.getSegmentCount());
        Segment first = list.getSegment(0);
        assertEquals(100.0, first.getStartTime(), 0);
        assertEquals(5, first.getSampleCount());
        assertArrayEquals(new double[] {1, 2, 3, 7, 8}, first.getSamples(), 0);
        assertEquals(1.0, first.getMinSample(), 0);
        assertEquals(8.0, first.getMaxSample(), 0);
        assertArrayEquals(new double[] {9}, list.getSegment(1).getSamples(), 0);
        Segment last = list.getSegment(2);
        assertEquals(20.0, last.getSampleRate(), 0);
        assertArrayEquals(new double[] {4, -5, 6}, last.getSamples(), 0);

        list.recalcMinMaxTime();
        list.recalcMinMaxSample();
        assertEquals(100.0, list.getMinTime(), 1e-9);
        assertEquals(100.7 + 2 / 20.0, list.getMaxTime(), 1e-9);
        assertEquals(-5.0, list.getMinSample(), 0);
        assertEquals(9.0, list.getMaxSample(), 0);
    }
}
