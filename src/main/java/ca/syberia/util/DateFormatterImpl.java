package ca.syberia.util;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A DateFormatter over a date pattern (y year, D day of year, M month, d day, H hour, m minute,
 * s second, quoted literals), in UTC. A run of S letters gives that many leading digits of the
 * fraction of the second: 0.0695 s gives "0695" with SSSS and "069" with SSS.
 *
 * <p>The time is first rounded to the nearest 0.0001 s, the SEED resolution (or to the number of
 * S letters, if more), then the fraction is cut to the digits asked for. A fraction that rounds up
 * to a whole second moves to the next second, so the date, the time and the date-time formatters
 * always agree.
 */
public final class DateFormatterImpl implements DateFormatter {

    private static final int SEED_FRACTION_DIGITS = 4;

    private final DateTimeFormatter m_formatter;
    /**
     * The number of decimal digits the fraction of the second is rounded to.
     */
    private final int m_fractionDigits;

    private DateFormatterImpl(String pattern) {
        m_formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC);
        m_fractionDigits = Math.max(SEED_FRACTION_DIGITS, longestFractionRun(pattern));
    }

    public static DateFormatter get(String pattern) {
        return new DateFormatterImpl(pattern);
    }

    public String format(double epochSeconds) {
        long scale = (long) Math.pow(10, m_fractionDigits);
        double whole = Math.floor(epochSeconds);
        // The fraction is taken apart from the whole seconds so that no precision is lost by
        // scaling a large epoch time.
        long ticks = Math.round((epochSeconds - whole) * scale);
        long seconds = (long) whole;
        if (ticks == scale) {
            seconds++;
            ticks = 0;
        }
        long nanos = ticks * (1000000000L / scale);
        return m_formatter.format(Instant.ofEpochSecond(seconds, nanos));
    }

    /**
     * The longest run of S letters outside quoted text.
     */
    private static int longestFractionRun(String pattern) {
        int longest = 0;
        int run = 0;
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            run = (c == 'S' && !quoted) ? run + 1 : 0;
            longest = Math.max(longest, run);
        }
        return longest;
    }
}
