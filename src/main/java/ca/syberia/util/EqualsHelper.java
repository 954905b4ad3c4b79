package ca.syberia.util;

/**
 * Equality tests for the values that SEED stores with a limited precision, and for references
 * that may be null.
 */
public final class EqualsHelper {

    /**
     * Half of the SEED time resolution (0.0001 s): times closer than this are the same SEED time.
     */
    private static final double HALF_TIME_RESOLUTION = 0.00005;

    /**
     * The relative tolerance of equalDoubles(double, double). SEED writes such values with five
     * significant digits (e.g. 1.2346E+02), so a value read back is within 5e-5 of its magnitude
     * of the one written.
     */
    private static final double RELATIVE_TOLERANCE = 0.0001;

    private EqualsHelper() {
    }

    /**
     * True when two epoch-second times are the same at the SEED resolution of 0.0001 s.
     */
    public static boolean equalTimes(double aTime, double anotherTime) {
        return equalDoubles(aTime, anotherTime, HALF_TIME_RESOLUTION);
    }

    /**
     * True when the two values differ by at most 0.0001 of the larger magnitude.
     */
    public static boolean equalDoubles(double a, double b) {
        return equalDoubles(a, b, RELATIVE_TOLERANCE * Math.max(Math.abs(a), Math.abs(b)));
    }

    /**
     * True when the two values differ by at most the tolerance.
     */
    public static boolean equalDoubles(double a, double b, double tolerance) {
        return a == b || Math.abs(a - b) <= tolerance;
    }

    /**
     * True when both are null, or neither is and they are equal.
     */
    public static boolean equalsCheckingNull(Object anObject, Object anotherObject) {
        return anObject == null ? anotherObject == null : anObject.equals(anotherObject);
    }

    /**
     * True when both are null, or neither is and they hold the same characters.
     */
    public static boolean equalsCheckingNullStrings(String aString, String anotherString) {
        return aString == null ? anotherString == null : aString.equals(anotherString);
    }
}
