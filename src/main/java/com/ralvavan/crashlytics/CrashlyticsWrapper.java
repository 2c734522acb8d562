/*
 * Forwards each call to the matching static Crashlytics method and swallows any
 * IllegalStateException it raises, so the call silently does nothing instead of crashing the app.
 * Only that exception type is caught; any other exception still reaches the caller, and nothing
 * records or retries a dropped call.
 */
package com.ralvavan.crashlytics;

import com.crashlytics.android.Crashlytics;

/**
 * Wrapper around Crashlytics to allow calls on methods when precondition are not met
 */
public class CrashlyticsWrapper {

    /**
     * A dropped exception is not queued, so it is lost if Crashlytics cannot take it at call time.
     */
    public static void logException(Throwable throwable) {
        try {
            Crashlytics.logException(throwable);
        } catch (IllegalStateException e) {
        }
    }

    public static void log(String message) {
        try {
            Crashlytics.log(message);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Level and tag are passed through unchanged; this wrapper adds no filtering of its own.
     */
    public static void log(int level, String tag, String message) {
        try {
            Crashlytics.log(level, tag, message);
        } catch (IllegalStateException e) {
        }
    }

    public static void setUserIdentifier(String identifier) {
        try {
            Crashlytics.setUserIdentifier(identifier);
        } catch (IllegalStateException e) {
        }
    }

    public static void setUserName(String name) {
        try {
            Crashlytics.setUserName(name);
        } catch (IllegalStateException e) {
        }
    }

    public static void setUserEmail(String email) {
        try {
            Crashlytics.setUserEmail(email);
        } catch (IllegalStateException e) {
        }
    }

    /**
     * This and the typed setters below share one pattern: key and value go straight to
     * Crashlytics, and on IllegalStateException the method just returns.
     */
    public static void setString(String key, String value) {
        try {
            Crashlytics.setString(key, value);
        } catch (IllegalStateException e) {
        }
    }

    public static void setBool(String key, boolean value) {
        try {
            Crashlytics.setBool(key, value);
        } catch (IllegalStateException e) {
        }
    }

    public static void setDouble(String key, double value) {
        try {
            Crashlytics.setDouble(key, value);
        } catch (IllegalStateException e) {
        }
    }

    public  static void setFloat(String key, float value) {
        try {
            Crashlytics.setFloat(key, value);
        } catch (IllegalStateException e) {
        }
    }

    public static void setInt(String key, int value) {
        try {
            Crashlytics.setInt(key, value);
        } catch (IllegalStateException e) {
        }
    }

    public static void setLong(String key, long value) {
        try {
            Crashlytics.setLong(key, value);
        } catch (IllegalStateException e) {
        }
    }

}
