// Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics), which no registry serves.
// It keeps the keys, user and log lines it is given in memory and sends nothing. Like the SDK, every
// static call throws IllegalStateException until the kit has been started through MyFabric.with.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics sStarted;

    /**
     * Has no cap on the number of keys, unlike the SDK, which keeps at most 64; values stay boxed
     * objects here, while the SDK turns them into strings.
     */
    private final Map<String, Object> keys = new HashMap<>();
    /**
     * Kept without limit, while the SDK keeps only the latest 64 KB of log for a report.
     */
    private final List<String> logs = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();
    private String userIdentifier;
    private String userName;
    private String userEmail;

    @Override
    protected void onStart(Context context, String appIdentifier) {
        sStarted = this;
    }

    private static synchronized Crashlytics started() {
        if (sStarted == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        return sStarted;
    }

    public static Crashlytics getInstance() {
        return started();
    }

    public static void logException(Throwable throwable) {
        Crashlytics c = started();
        synchronized (c) {
            c.exceptions.add(throwable);
        }
    }

    public static void log(String message) {
        Crashlytics c = started();
        synchronized (c) {
            c.logs.add(message);
        }
    }

    public static void log(int priority, String tag, String message) {
        Crashlytics c = started();
        Log.println(priority, tag, message);
        synchronized (c) {
            c.logs.add(tag + ": " + message);
        }
    }

    public static void setUserIdentifier(String identifier) {
        started().userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        started().userName = name;
    }

    public static void setUserEmail(String email) {
        started().userEmail = email;
    }

    private static void setKey(String key, Object value) {
        Crashlytics c = started();
        synchronized (c) {
            c.keys.put(key, value);
        }
    }

    public static void setString(String key, String value) {
        setKey(key, value);
    }

    public static void setBool(String key, boolean value) {
        setKey(key, value);
    }

    public static void setDouble(String key, double value) {
        setKey(key, value);
    }

    public static void setFloat(String key, float value) {
        setKey(key, value);
    }

    public static void setInt(String key, int value) {
        setKey(key, value);
    }

    public static void setLong(String key, long value) {
        setKey(key, value);
    }

    public synchronized Map<String, Object> getKeys() {
        return new HashMap<>(keys);
    }

    public synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(exceptions);
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
