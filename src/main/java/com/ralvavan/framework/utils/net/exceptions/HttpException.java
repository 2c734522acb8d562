/*
 * Unchecked exception that carries an HTTP status code, set at construction and read back through
 * getStatusCode.
 */
package com.ralvavan.framework.utils.net.exceptions;

public class HttpException extends RuntimeException {

    private int _status;

    public HttpException(int status) {
        _status = status;
    }

    public int getStatusCode() {
        return _status;
    }
}
