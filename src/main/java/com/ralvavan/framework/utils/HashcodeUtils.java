/*
 * Static helper for writing hashCode methods.
 */
package com.ralvavan.framework.utils;

import java.util.Arrays;

/**
 * Hash code of several values, for hashCode implementations.
 */
public final class HashcodeUtils {

    private HashcodeUtils() {
    }

    /**
     * Combines the values with Arrays.hashCode, so their order matters, a null value counts as 0
     * and calling with no values gives 1.
     */
    public static int hashcode(Object... values) {
        return Arrays.hashCode(values);
    }
}
