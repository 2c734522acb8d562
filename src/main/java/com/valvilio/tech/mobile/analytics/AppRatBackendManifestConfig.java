/*
 * Serves the endpoint setting alone, from the same manifest meta-data and key as
 * AppRatManifestConfig, reusing its static helpers; ratEndpoint is null when the manifest has no
 * such entry.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Reads SdkTrackerFactory.AppRatBackend from the application's manifest meta-data.
 */
final class AppRatBackendManifestConfig implements SdkTrackerFactory.AppRatBackend {

    private final Bundle metaData;

    AppRatBackendManifestConfig(Context context) {
        metaData = AppRatManifestConfig.readMetaData(context);
    }

    @Override
    public String ratEndpoint() {
        return AppRatManifestConfig.getString(metaData, "com.valvilio.tech.mobile.analytics.RATEndpoint", null);
    }
}
