package ca.syberia.math.filter;

/**
 * Thrown when a filter's settings do not allow its response to be computed, for example a
 * digital stage without a sample rate, or a transfer function that is zero or infinite where it
 * must be divided by.
 */
public class InvalidFilterSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidFilterSettingsException(String message) {
        super(message);
    }
}
