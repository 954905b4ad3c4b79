package ca.syberia.util;

/**
 * Shared formatters for common layouts.
 */
public final class DateFormats {

    private static final DateFormatter s_iso8601NoZone = DateFormatterImpl.get("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private DateFormats() {
    }

    /**
     * ISO 8601 date and time in UTC, to the millisecond, without a zone designator, e.g.
     * "2010-02-27T06:50:00.069".
     */
    public static DateFormatter getISO8601NoZone() {
        return s_iso8601NoZone;
    }
}
