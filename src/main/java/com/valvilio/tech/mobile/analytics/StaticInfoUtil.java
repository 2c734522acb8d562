/*
 * Each method fills a JSONObject and returns its compact text, e.g.
 * {"analytics":"6.0.0","package":"<package name>"} for the SDK info.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the sdk_info and app_info strings sent with install events.
 */
final class StaticInfoUtil {

    static final String SDK_VERSION = "6.0.0";

    /**
     * Private constructor: the class offers only static helpers.
     */
    private StaticInfoUtil() {}

    static String getSdkInfoJsonString(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("analytics", SDK_VERSION);
            info.put("package", context.getPackageName());
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        return info.toString();
    }

    static String getAppInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("os", "Android " + Build.VERSION.RELEASE);
            // sdk is put as an int, so it appears unquoted in the JSON while os and model are
            // quoted strings.
            info.put("sdk", Build.VERSION.SDK_INT);
            info.put("model", Build.MODEL);
        } catch (JSONException e) {
            // keys and values are plain
        }
        return info.toString();
    }
}
