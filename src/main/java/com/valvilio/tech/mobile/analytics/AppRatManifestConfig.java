/*
 * Reads the meta-data Bundle once at construction and answers each getter from it, turning the
 * stored value into text and then parsing it; absent keys fall back to fixed defaults.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the RatTrackerFactory.AppRat values from the application's manifest meta-data, with the
 * defaults its annotations give.
 */
final class AppRatManifestConfig implements RatTrackerFactory.AppRat {

    private final Bundle metaData;

    AppRatManifestConfig(Context context) {
        metaData = readMetaData(context);
    }

    /**
     * Never returns null: a package that is not found, or an application without meta-data, yields
     * an empty Bundle, so every getter then returns its default.
     */
    static Bundle readMetaData(Context context) {
        try {
            Bundle bundle = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return bundle != null ? bundle : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    /**
     * A manifest value may be parsed as a number or boolean by the platform, so it is read back
     * as text first.
     */
    static String getString(Bundle metaData, String key, String defaultValue) {
        Object value = metaData.get(key);
        return value != null ? String.valueOf(value) : defaultValue;
    }

    @Override
    public String ratEndpoint() {
        return getString(metaData, "com.valvilio.tech.mobile.analytics.RATEndpoint", null);
    }

    @Override
    public int accountId() {
        // An absent key gives 0; an integer meta-data value 42 becomes "42" and parses back to 42,
        // while text that is not an integer throws NumberFormatException.
        return Integer.parseInt(getString(metaData, "com.valvilio.tech.mobile.analytics.RATAccountId", "0"));
    }

    @Override
    public int appId() {
        return Integer.parseInt(getString(metaData, "com.valvilio.tech.mobile.analytics.RATApplicationId", "0"));
    }

    @Override
    public boolean trackAdvertisingId() {
        // Defaults to true; Boolean.parseBoolean yields true only for "true" in any letter case,
        // so any other stored text turns tracking off.
        return Boolean.parseBoolean(getString(metaData, "com.valvilio.tech.mobile.analytics.TrackAdvertisingId", "true"));
    }
}
