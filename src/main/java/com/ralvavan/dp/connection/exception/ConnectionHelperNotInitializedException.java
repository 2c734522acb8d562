/*
 * Unchecked exception carrying only a message; callers need not declare or catch it.
 */
package com.ralvavan.dp.connection.exception;

public class ConnectionHelperNotInitializedException extends RuntimeException {

    private static final long serialVersionUID = -5544430985266308080L;

    public ConnectionHelperNotInitializedException(String message) {
        super(message);
    }

}
