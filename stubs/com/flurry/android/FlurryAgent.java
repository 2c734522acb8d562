// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent) in the form the stat operation calls
// (session start/end and logging switches), which no served Flurry version has: it logs what it is given and
// sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEvents;

    private FlurryAgent() {
    }

    /**
     * Only writes a debug line; the real onStartSession opens an analytics session whose events
     * are later sent.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session started");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session ended");
    }

    public static void setReportLocation(boolean reportLocation) {
    }

    public static void setUseHttps(boolean useHttps) {
    }

    public static void setLogEnabled(boolean logEnabled) {
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        if (logEvents) {
            Log.d(TAG, eventName + (parameters == null ? "" : " " + parameters));
        }
    }
}
