package ca.syberia.miniSeed;

import ca.syberia.seed.SeedDateFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Writes the ASCII fields of SEED control headers, each the mirror of the SeedInputStream read
 * of the same field. Everything goes straight to the underlying stream, with no buffering here.
 */
public class SeedOutputStream {
    private static final String END_OF_FIELD = "~";
    private final OutputStream m_out;

    public SeedOutputStream(OutputStream out) {
        m_out = out;
    }

    public void writeBytes(byte[] bytes) {
        try {
            m_out.write(bytes);
        }
        catch (IOException e) {
            throw new SeedWriterException("Could not write to the SEED stream.", e);
        }
    }

    /**
     * Right-justified and padded with zeros to exactly width digits (with the sign, if any).
     */
    public void writeInteger(int value, int width) {
        writeField(String.format(Locale.ROOT, "%0" + width + "d", value), width);
    }

    /**
     * Left-justified, padded with spaces and cut to width. Null gives a blank field.
     */
    public void writeString(String value, int width) {
        String text = cut(value, width);
        writeAscii(text + " ".repeat(width - text.length()));
    }

    /**
     * A variable-length field ended by '~'. Null gives an empty field.
     */
    public void writeString(String value) {
        writeAscii((value == null ? "" : value) + END_OF_FIELD);
    }

    public void writeVariableStringMaxLength(String value, int maxLength) {
        writeString(cut(value, maxLength));
    }

    /**
     * A variable-length field of at least one character: null or empty gives a single space.
     */
    public void writeVariableStringLengthAtleastOneCharacterLongWithMaxLength(String value, int maxLength) {
        String text = cut(value, maxLength);
        writeString(text.isEmpty() ? " " : text);
    }

    /**
     * Fixed-point, right-justified in exactly width characters. When the value needs more room,
     * decimals are dropped until it fits.
     */
    public void writeDouble(double value, int width, int decimals) {
        writeFittingNumber(value, width, decimals, "", 'f');
    }

    /**
     * The SEED exponent form without a sign place, "#.####E-##": a negative value has a decimal
     * less to keep the width.
     */
    public void writeExponentDouble(double value, int width, int decimals) {
        writeExponentDouble(value, width, decimals, false);
    }

    /**
     * The SEED exponent form in exactly width characters, like +1.23450E+03 (width 12, 5 decimals).
     *
     * @param withSign true when the field has a place for the sign, written for positive values
     *                 too ("-#.#####E-##"); false for fields without one ("#.####E-##")
     */
    public void writeExponentDouble(double value, int width, int decimals, boolean withSign) {
        writeFittingNumber(value, width, decimals, withSign ? "+" : "", 'E');
    }

    /**
     * Writes YYYY,DDD,HH:MM:SS.FFFF~ (UTC, to 0.0001 s). Every time has this full width, 0
     * included (1970,001,00:00:00.0000~), so that a header can be rewritten in place once its
     * indexes hold their times. Where an unset time must be an empty field (an open end time),
     * the blockettes write the empty field themselves.
     *
     * @param time epoch seconds
     */
    public void writeTime(double time) {
        writeString(SeedDateFormat.getDateTimeFormatter().format(time));
    }

    /**
     * Null stays null.
     */
    public String removeUnderscores(String value) {
        return value == null ? null : value.replace("_", "");
    }

    /**
     * Null stays null.
     */
    public String makeUpperCaseAndReplaceNonLettersWithUnderScore(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(value.length());
        for (char c : value.toUpperCase(Locale.ROOT).toCharArray()) {
            text.append(Character.isLetter(c) ? c : '_');
        }
        return text.toString();
    }

    private static String cut(String value, int maxLength) {
        if (value == null) {
            return "";
        }
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    /**
     * Formats the value with the given format flags and conversion ('f' or 'E'), dropping decimals
     * until it fits the width, then right-justifies it.
     */
    private void writeFittingNumber(double value, int width, int decimals, String flags, char conversion) {
        String text = null;
        for (int places = decimals; places >= 0; places--) {
            text = String.format(Locale.ROOT, "%" + flags + "." + places + conversion, value);
            if (text.length() <= width) {
                break;
            }
        }
        writeField(" ".repeat(Math.max(0, width - text.length())) + text, width);
    }

    private void writeField(String text, int width) {
        if (text.length() != width) {
            throw new SeedWriterException("The value " + text.trim() + " does not fit a field of " + width + " characters.");
        }
        writeAscii(text);
    }

    private void writeAscii(String text) {
        writeBytes(text.getBytes(StandardCharsets.US_ASCII));
    }
}
