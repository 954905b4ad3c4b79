/*
 * Hands out three shared formatters, for a date, a time and a date with time, each built from a
 * fixed pattern on its first request and reused afterwards. Each getter is synchronized, so
 * callers on several threads never build the same formatter twice.
 */
package ca.syberia.seed;

import ca.syberia.util.DateFormatter;
import ca.syberia.util.DateFormatterImpl;

public class SeedDateFormat
{
    private final static String DATE_FORMAT ="yyyy,DDD";
    private final static String TIME_FORMAT ="HH:mm:ss.SSSS";

    private static DateFormatter s_dateFormatter = null;
    private static DateFormatter s_timeFormatter = null;
    private static DateFormatter s_dateTimeFormatter = null;

    private SeedDateFormat()
    {

    }

    public static synchronized DateFormatter getDateFormatter()
    {
        if (s_dateFormatter == null)
        {
            s_dateFormatter = DateFormatterImpl.get(DATE_FORMAT);
        }
        return s_dateFormatter;
    }

    public static synchronized DateFormatter getTimeFormatter()
    {
        if (s_timeFormatter == null)
        {
            s_timeFormatter = DateFormatterImpl.get(TIME_FORMAT);
        }
        return s_timeFormatter;
    }

    public static synchronized DateFormatter getDateTimeFormatter()
    {
        if (s_dateTimeFormatter == null)
        {
            // The combined pattern is the date pattern, a comma and the time pattern, so its text
            // has the date fields first and the time fields after them.
            s_dateTimeFormatter = DateFormatterImpl.get(DATE_FORMAT+","+TIME_FORMAT);
        }
        return s_dateTimeFormatter;
    }

}
