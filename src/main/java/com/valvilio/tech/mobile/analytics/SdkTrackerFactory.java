/*
 * Builds the SDK tracker from a Context. It reads the endpoint from the manifest meta-data key
 * declared on AppRatBackend through AppRatBackendManifestConfig. A missing or empty value falls
 * back to the production URL via getEndpointUrl.
 */
package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class SdkTrackerFactory implements Tracker.TrackerFactory {
    @Override
    public Tracker build(Context context) {
        return SdkTracker.initialize(context,
                SdkTracker.getEndpointUrl(new AppRatBackendManifestConfig(context).ratEndpoint()));
    }

    interface AppRatBackend {
        @com.valvilio.tech.mobile.manifestconfig.annotations.MetaData(key = "com.valvilio.tech.mobile.analytics.RATEndpoint")
        String ratEndpoint();
    }
}
