package com.ralvavan.stitch.domain.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preferences to cache data to other things.
 */
public final class StitchSharedPreferences {
    
    /** preference file name */
    private static final String STITCH_PREF_NAME = "store_kit_shared_preferences_name";

    /** Constant */
    public static final String STITCH_PREF_KEY = "store_model_shared_preferences_key";

    /**
     * @description Constructor
     */
    private StitchSharedPreferences() {
        //private constructor
    }

    /**
     * Get the shared preferences.
     *
     * @param context
     * @return
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor opens this same private file, so values written here are visible to all
        // the getters below.
        return context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Set a string preference
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setStringPref(Context context, String key, String value) {
        // All setters share this file, so one key written with two different types leaves only the
        // last value.
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putString(key, value);
        // apply() commits to memory at once and writes to disk asynchronously, so a read right
        // after sees the new value even before the file is written.
        prefs.apply();
    }

    /**
     * Set a boolean preference
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setBooleanPref(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putBoolean(key, value);
        prefs.apply();
    }

    /**
     * Set an Int preference
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setIntPref(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putInt(key, value);
        prefs.apply();
    }

    /**
     * Set a float pref
     *
     * @param context
     * @param key
     * @param value
     */
    public static void setFloatPref(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        prefs.putFloat(key, value);
        prefs.apply();
    }

    /**
     * Get a string pref
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        // The default is returned when the key is absent; reading a key stored with another type
        // throws ClassCastException.
        return preferences.getString(key, defaultValue);
    }

    /**
     * Get a boolean pref
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Get an int pref
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static int getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        // An absent key yields the default, so callers cannot tell a stored value equal to the
        // default from no value.
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Get a float pref
     *
     * @param context
     * @param key
     * @param defaultValue
     * @return
     */
    public static float getFloatPref(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(STITCH_PREF_NAME, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }
}
