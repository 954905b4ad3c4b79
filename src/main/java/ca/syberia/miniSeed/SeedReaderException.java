package ca.syberia.miniSeed;

/**
 * Thrown when a SEED volume or record cannot be read.
 */
public class SeedReaderException extends RuntimeException {

    public SeedReaderException(String message) {
        super(message);
    }

    public SeedReaderException(String message, Exception cause) {
        super(message, cause);
    }
}
