/*
 * Every level passes its message through format before handing it to android.util.Log under the
 * fixed tag, and the throwable overloads add its stack trace.
 */
package com.valvilio.tech.mobile.analytics;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log output of the analytics SDK, under one tag; messages are String.format patterns.
 */
final class Logger {

    private static final String TAG = "RAT";

    void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    void debug(Throwable throwable, String message, Object... args) {
        Log.d(TAG, format(message, args), throwable);
    }

    void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    void warn(Throwable throwable, String message, Object... args) {
        Log.w(TAG, format(message, args), throwable);
    }

    void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    void error(Throwable throwable, String message, Object... args) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged as written, so a literal such as "100%" needs no
        // escaping.
        if (args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            // A mismatched pattern, e.g. "%d" given a String, logs the raw pattern instead of
            // throwing.
            return message;
        }
    }
}
