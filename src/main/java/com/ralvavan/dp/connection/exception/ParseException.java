/*
 * Checked exception with a message and the underlying cause, so callers must handle a failed read
 * of a response.
 */
package com.ralvavan.dp.connection.exception;

/**
 * Thrown when a server response can't be read into the model.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
