package ca.syberia.util.helper;

import java.util.Arrays;

/**
 * Hash codes built from several values.
 */
public final class HashCodeHelper {

    private HashCodeHelper() {
    }

    /**
     * A hash of the elements of the array, which may be null, consistent with their equals.
     */
    public static int hash(Object[] values) {
        return Arrays.hashCode(values);
    }
}
