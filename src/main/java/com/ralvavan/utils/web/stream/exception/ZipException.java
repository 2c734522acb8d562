/*
 * IOException for errors in a zip's structure, carrying an int code that is UNKNOWN unless one is
 * given. Callers can react to END_OF_CENTRAL_DIRECTORY_NOT_FOUND by reading more bytes from
 * earlier in the file.
 */
package com.ralvavan.utils.web.stream.exception;

import java.io.IOException;

/**
 * Error while reading the structure of a zip file.
 */
public class ZipException extends IOException {

    /**
     * No end of central directory record in the bytes read: more bytes from before them are needed.
     */
    public static final int END_OF_CENTRAL_DIRECTORY_NOT_FOUND = 7;

    public static final int UNKNOWN = -1;

    private final int _code;

    public ZipException(String message) {
        this(message, UNKNOWN);
    }

    public ZipException(String message, int code) {
        super(message);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
