/*
 * Static string helpers: a null-or-empty check, picking the first usable string, and joining array
 * values while skipping nulls.
 */
package com.ralvavan.utils.types;

import android.support.annotation.Nullable;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Returns the first argument with at least one character, so (null, "", "a") gives "a"; if
     * none qualifies the result is null.
     */
    public static String firstNonNullOrEmpty(String... strings)
    {
        for (String str : strings)
        {
            if (!isNullOrEmpty(str))
            {
                return str;
            }
        }

        return null;
    }

    public static boolean isNullOrEmpty(@Nullable CharSequence sequence) {
        return sequence == null || sequence.length() == 0;
    }

    public static String join(Object[] array, String seperator)
    {
        StringBuilder s = new StringBuilder();

        if(array != null) {
            String loopSeperator = "";

            // The separator is appended at the start of the iteration after each non-null value
            // and never after a null one, so ["a", null, "b"] with "," yields "a,b"; a null array
            // gives an empty string.
            for (Object value : array) {
                if (!isNullOrEmpty(loopSeperator)) {
                    s.append(loopSeperator);
                }

                if (value != null) {
                    s.append(value);
                    loopSeperator = seperator;
                }
                else
                {
                    loopSeperator = "";
                }
            }
        }

        return s.toString();
    }
}
