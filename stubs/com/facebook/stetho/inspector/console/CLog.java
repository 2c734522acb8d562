// Stand-in for Stetho (debug bridge, not available): console messages go to the Android log.
package com.facebook.stetho.inspector.console;

import android.util.Log;

import com.facebook.stetho.inspector.protocol.module.Console;

public class CLog {

    private static final String TAG = "stetho";

    /**
     * Unlike Stetho, which also feeds attached DevTools consoles, this stub only logs.
     */
    public static void writeToConsole(Console.MessageLevel logLevel, Console.MessageSource messageSource, String messageText) {
        int priority;
        switch (logLevel) {
            case ERROR:
                priority = Log.ERROR;
                break;
            case WARNING:
                priority = Log.WARN;
                break;
            case DEBUG:
                priority = Log.DEBUG;
                break;
            default:
                priority = Log.INFO;
        }
        Log.println(priority, TAG, messageSource + ": " + messageText);
    }
}
