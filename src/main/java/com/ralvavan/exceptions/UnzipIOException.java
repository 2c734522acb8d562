/*
 * Extends IOException, so any handler for IOException also catches it; its message is the
 * core_unzip_io_error string, looked up from the context at construction, so the context must not
 * be null.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

import java.io.IOException;

/**
 * Thrown when an archive cannot be read or extracted; the message is shown to the user.
 */
public class UnzipIOException extends IOException {

    public UnzipIOException(Context context) {
        super(context.getString(R.string.core_unzip_io_error));
    }
}
