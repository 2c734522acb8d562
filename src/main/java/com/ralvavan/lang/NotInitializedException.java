package com.ralvavan.lang;

/**
 * See also {@link IllegalArgumentException}, {@link IllegalStateException}
 * Exception that indicates that initialization was not done
 */

public class NotInitializedException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it; the message is passed to RuntimeException
     * unchanged.
     */
    public NotInitializedException(String message) {
        super(message);
    }
}
