/*
 * Null-tolerant string helpers: defaults for null or empty text, a JSON string lookup, digit
 * filtering, checks of what a text could parse as, and a bounded byte copy.
 */
package com.ralvavan.utils;

import org.json.JSONObject;

import java.util.List;

/**
 * String helpers. firstNonNullOrEmpty, isNullOrEmpty and join are those of
 * {@link com.ralvavan.utils.types.StringUtils}.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String firstNonNullOrEmpty(String... strings) {
        return com.ralvavan.utils.types.StringUtils.firstNonNullOrEmpty(strings);
    }

    public static boolean isNullOrEmpty(CharSequence sequence) {
        return com.ralvavan.utils.types.StringUtils.isNullOrEmpty(sequence);
    }

    public static String join(Object[] array, String separator) {
        return com.ralvavan.utils.types.StringUtils.join(array, separator);
    }

    /**
     * The string value of the key, or "" when the object is null or the key is missing or null.
     */
    public static String optString(JSONObject object, String key) {
        // For org.json, isNull is true both for a missing key and for a JSON null, so one check
        // covers both.
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }

    /**
     * The value, or the default one when the value is null or empty.
     */
    public static String getOptString(String value, String defaultValue) {
        // Empty text counts as missing here, unlike getStringNotNull, which keeps "".
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    /**
     * The value, or "" when it is null.
     */
    public static String getStringNotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Keeps the digits and the decimal separator of the string, a comma becoming a point: "4,99 €"
     * gives "4.99".
     */
    public static String trimNonDigit(String value) {
        // Null stays null instead of becoming "".
        if (value == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // Every separator becomes a point and none is dropped, so "1,234.50" gives "1.234.50".
        // Minus signs and all other characters are removed.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                result.append(c);
            } else if (c == '.' || c == ',') {
                result.append('.');
            }
        }
        return result.toString();
    }

    /**
     * Copies at most length bytes of source into destination, C strcpy style: the copy stops at the
     * first 0 byte of the source.
     */
    public static void strcpy(byte[] destination, byte[] source, int length) {
        // The copy is bounded by the smallest of length and the two array sizes, so it never runs
        // past either array. The terminating 0 is copied too, and the rest of destination keeps
        // its old bytes.
        int max = Math.min(length, Math.min(destination.length, source.length));
        for (int i = 0; i < max; i++) {
            destination[i] = source[i];
            if (source[i] == 0) {
                break;
            }
        }
    }

    /**
     * "a,b,c" from the list; "" for a null or empty list.
     */
    public static String arrayToCommaSeparatedString(List<String> values) {
        if (values == null) {
            return "";
        }
        // The elements are joined with a bare comma and no space.
        return join(values.toArray(), ",");
    }

    /**
     * True when the string holds digits only.
     */
    public static boolean isNumeric(String value) {
        if (isNullOrEmpty(value)) {
            return false;
        }
        // Character.isDigit also accepts non-ASCII digits, while signs and points fail, so "-5"
        // and "1.0" give false.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBoolean(String value) {
        // Case is ignored but nothing is trimmed, so " true" gives false, and null gives false.
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    public static boolean isInteger(String value) {
        if (isNullOrEmpty(value)) {
            return false;
        }
        try {
            // Surrounding whitespace is trimmed before parsing. Values outside the int range fail,
            // so "3000000000" gives false.
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isFloat(String value) {
        if (isNullOrEmpty(value)) {
            return false;
        }
        try {
            // Float.parseFloat also accepts forms such as "NaN", "1e5" and a trailing f, so these
            // count as floats.
            Float.parseFloat(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
