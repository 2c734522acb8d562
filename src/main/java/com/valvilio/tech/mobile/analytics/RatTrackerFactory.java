/*
 * Builds the RAT tracker from manifest meta-data read through AppRat: it passes the endpoint,
 * account ID and app ID to RatTracker.initialize, then applies the advertising-ID flag to the new
 * tracker.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class RatTrackerFactory implements Tracker.TrackerFactory {

    @Override
    public Tracker build(Context context) {
        AppRat appRat = new AppRatManifestConfig(context);
        // initialize throws IllegalStateException when the account or app ID is not positive, so a
        // missing key with its "0" default fails here. An empty endpoint falls back to the
        // production URL in RatConfig.
        RatTracker tracker = RatTracker.initialize(context, new RatTracker.RatConfig(
                appRat.ratEndpoint(), appRat.accountId(), appRat.appId()
        ));
        tracker.trackAdvertisingIdentifier(appRat.trackAdvertisingId());
        return tracker;
    }

    @com.valvilio.tech.mobile.manifestconfig.annotations.ManifestConfig
    interface AppRat {

        @com.valvilio.tech.mobile.manifestconfig.annotations.MetaData(key = "com.valvilio.tech.mobile.analytics.RATEndpoint")
        String ratEndpoint();

        @com.valvilio.tech.mobile.manifestconfig.annotations.MetaData(key = "com.valvilio.tech.mobile.analytics.RATAccountId", value = "0")
        int accountId();

        @com.valvilio.tech.mobile.manifestconfig.annotations.MetaData(key = "com.valvilio.tech.mobile.analytics.RATApplicationId", value = "0")
        int appId();

        /**
         * Defaults to true, matching the tracker's own initial setting.
         */
        @com.valvilio.tech.mobile.manifestconfig.annotations.MetaData(key = "com.valvilio.tech.mobile.analytics.TrackAdvertisingId", value = "true")
        boolean trackAdvertisingId();

    }
}
