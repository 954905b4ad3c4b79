package ca.syberia.miniSeed;

/**
 * Thrown when a SEED volume or record cannot be written.
 */
public class SeedWriterException extends RuntimeException {

    public SeedWriterException(String message) {
        super(message);
    }

    public SeedWriterException(String message, Exception cause) {
        super(message, cause);
    }
}
