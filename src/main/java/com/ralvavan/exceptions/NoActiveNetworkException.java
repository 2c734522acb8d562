/*
 * An exception whose message is the core_no_active_network string resource, read from the given
 * context.
 */
package com.ralvavan.exceptions;

import android.content.Context;

import com.ralvavan.framework.R;

/**
 * Thrown by a task that cannot do its work; the message is shown to the user.
 */
public class NoActiveNetworkException extends Exception {

    public NoActiveNetworkException(Context context) {
        // The text is resolved at construction, so it uses that context's current resources.
        super(context.getString(R.string.core_no_active_network));
    }
}
