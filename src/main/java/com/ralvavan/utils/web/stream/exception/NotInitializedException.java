/*
 * Stream-package form of the shared NotInitializedException, built only from a message.
 */
package com.ralvavan.utils.web.stream.exception;

/**
 * Thrown when the stream manager is used before it was initialized.
 */
public class NotInitializedException extends com.ralvavan.lang.NotInitializedException {

    public NotInitializedException(String message) {
        super(message);
    }
}
