/*
 * Checks the shape of an e-mail address with one precompiled pattern: a local part, an @, and a
 * domain of at least two dot-separated labels.
 */
package com.ralvavan.utils;

import java.util.regex.Pattern;

/**
 * Web related helpers.
 */
public final class WebUtils {

    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private WebUtils() {
    }

    /**
     * True when the text has the form of an e-mail address.
     */
    public static boolean validateEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
