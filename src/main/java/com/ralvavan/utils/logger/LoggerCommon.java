/*
 * Maps each logger priority onto the matching android.util.Log call. INSTANCE is a ready shared
 * instance; the class holds no state.
 */
package com.ralvavan.utils.logger;

import android.util.Log;

import com.ralvavan.utils.LoggerInterface;

/**
 * Default logger: writes to the Android log.
 */
public class LoggerCommon implements LoggerInterface {

    public static final LoggerCommon INSTANCE = new LoggerCommon();

    @Override
    public void log(Priority priority, String tag, String message) {
        log(priority, tag, message, null);
    }

    @Override
    public void log(Priority priority, String tag, String message, Throwable throwable) {
        // A null message is logged as an empty string.
        String text = message == null ? "" : message;
        // A null priority logs at INFO, as does any priority without its own case.
        switch (priority == null ? Priority.INFO : priority) {
            case FATAL:
                // FATAL goes to Log.wtf, the platform's level for conditions that should never
                // happen.
                Log.wtf(tag, text, throwable);
                break;
            case ERROR:
                Log.e(tag, text, throwable);
                break;
            case WARN:
                Log.w(tag, text, throwable);
                break;
            case DEBUG:
                Log.d(tag, text, throwable);
                break;
            case TRACE:
                Log.v(tag, text, throwable);
                break;
            default:
                Log.i(tag, text, throwable);
                break;
        }
    }
}
