package ca.syberia.miniSeed;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

/**
 * Reads the ASCII fields of SEED control headers from the bytes of a record. Every read starts
 * where the last one ended.
 *
 * <p>Fixed-width fields are left-justified and padded with spaces, so their trailing spaces are
 * dropped. Variable-length fields end with a '~', which is read but not returned.
 */
public class SeedInputStream {
    private static final char END_OF_FIELD = '~';
    private final byte[] m_bytes;
    private int m_offset = 0;

    public SeedInputStream(byte[] bytes) {
        m_bytes = bytes;
    }

    /**
     * Skips up to n bytes, never past the end of the record.
     *
     * @return the number of bytes skipped
     */
    public long skip(long n) {
        int skipped = (int) Math.max(0, Math.min(n, available()));
        m_offset += skipped;
        return skipped;
    }

    /**
     * A blank field reads as 0.
     */
    public int readInteger(int width) {
        String field = readString(width).trim();
        if (field.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(field);
    }

    /**
     * Reads fixed-point or exponent forms, such as "+1.23456E+03", "-0.0369" or " 2.4". A blank
     * field reads as 0.
     */
    public double readDouble(int width) {
        String field = readString(width).trim();
        if (field.isEmpty()) {
            return 0;
        }
        return Double.parseDouble(field);
    }

    /**
     * Reads a fixed-width field, without its trailing spaces.
     */
    public String readString(int width) {
        if (width > available()) {
            throw new SeedReaderException("A field of " + width + " characters at offset " + m_offset
                    + " runs past the end of the " + m_bytes.length + " bytes of the record");
        }
        String field = new String(m_bytes, m_offset, width, StandardCharsets.US_ASCII);
        m_offset += width;
        return field.stripTrailing();
    }

    /**
     * Reads a variable-length field up to its '~' (or up to the end of the record), without the
     * spaces around it.
     */
    public String readString() {
        int end = m_offset;
        while (end < m_bytes.length && m_bytes[end] != END_OF_FIELD) {
            end++;
        }
        String field = new String(m_bytes, m_offset, end - m_offset, StandardCharsets.US_ASCII);
        m_offset = Math.min(end + 1, m_bytes.length);
        return field.trim();
    }

    /**
     * Reads a variable-length SEED time, YYYY,DDD,HH:MM:SS.FFFF, whose trailing parts may be left
     * off ("2010,058" or "2010,058,06:50" are times too).
     *
     * @return the time in epoch seconds (UTC), or 0 for an empty field
     */
    public double readTime() {
        String field = readString();
        if (field.isEmpty()) {
            return 0;
        }
        String[] dateAndTime = field.split(",");
        int year = Integer.parseInt(dateAndTime[0].trim());
        int dayOfYear = dateAndTime.length > 1 ? Integer.parseInt(dateAndTime[1].trim()) : 1;
        long seconds = (LocalDate.of(year, 1, 1).toEpochDay() + dayOfYear - 1) * 86400L;
        double fraction = 0;
        if (dateAndTime.length > 2) {
            // Hours, minutes and seconds, each of which may be missing from the end.
            String[] timeParts = dateAndTime[2].trim().split(":");
            int[] unitSeconds = {3600, 60, 1};
            for (int i = 0; i < timeParts.length && i < unitSeconds.length; i++) {
                String[] wholeAndFraction = timeParts[i].split("\\.", 2);
                seconds += Long.parseLong(wholeAndFraction[0]) * unitSeconds[i];
                if (wholeAndFraction.length > 1 && !wholeAndFraction[1].isEmpty()) {
                    fraction = Double.parseDouble("0." + wholeAndFraction[1]);
                }
            }
        }
        return seconds + fraction;
    }

    /**
     * The number of bytes left to read.
     */
    int available() {
        return m_bytes.length - m_offset;
    }
}
