package ca.syberia.util;

/**
 * Formats times given as epoch seconds.
 */
public interface DateFormatter {

    /**
     * @param epochSeconds seconds since 1970-01-01T00:00:00 UTC
     * @return the time as text in this formatter's layout
     */
    String format(double epochSeconds);
}
