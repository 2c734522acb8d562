package com.ralvavan.framework.utils.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public final class NumberUtils {

    private NumberUtils() {

    }
    /**
     *
     * Transform String to integer. NB: Convert input String to float before
     * transforming it to int.
     */
    public static int convertStringToInt(@NonNull String value) {
        // Rounds the float result. For example, "12.7" gives 13, unparsable input gives -1 and an
        // empty string gives 0.
        return Math.round(convertStringToFloat(value));
    }

    /**
     * Transform String to float. Return -1 if can not transform, 0 if the String is empty.
     */
    public static float convertStringToFloat(@NonNull String value) {
        // A parsed "-1" and a failed parse both return -1.
        float result = -1;

        if (!TextUtils.isEmpty(value)) {
            try {
                result = Float.valueOf(value);
            } catch (NumberFormatException ignore) {
            }
        } else {
            result = 0f;
        }
        return result;
    }
}
