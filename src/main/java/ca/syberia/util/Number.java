package ca.syberia.util;

/**
 * Number parsing.
 */
public final class Number {

    private Number() {
    }

    /**
     * Parses a decimal number, ignoring leading and trailing white space.
     *
     * @throws NumberFormatException when the string is null or not a number
     */
    public static double stringToDouble(String aString) {
        if (aString == null) {
            throw new NumberFormatException("null");
        }
        return Double.parseDouble(aString.trim());
    }
}
