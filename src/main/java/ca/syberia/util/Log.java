package ca.syberia.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plain logging through java.util.logging. Each message goes to the logger named after the class
 * of the object that logs it, and carries the caller's detail level in front of its text.
 */
public final class Log {

    private Log() {
    }

    public static void info(Object source, int level, String message) {
        log(source, Level.INFO, level, message, null);
    }

    public static void warning(Object source, int level, String message) {
        log(source, Level.WARNING, level, message, null);
    }

    public static void error(Object source, int level, String message, Exception exception) {
        log(source, Level.SEVERE, level, message, exception);
    }

    /**
     * The record names the source's class as where it comes from, rather than this class.
     */
    private static void log(Object source, Level severity, int level, String message, Exception exception) {
        String name = source.getClass().getName();
        Logger.getLogger(name).logp(severity, name, null, "[level " + level + "] " + message, exception);
    }
}
