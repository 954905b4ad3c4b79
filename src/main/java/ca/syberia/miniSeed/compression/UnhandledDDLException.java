package ca.syberia.miniSeed.compression;

/**
 * Thrown when data are in an encoding, or described by decoder keys, that this library cannot
 * decode.
 */
public class UnhandledDDLException extends RuntimeException {

    public UnhandledDDLException(String message) {
        super(message);
    }
}
