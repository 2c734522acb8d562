// Stand-in for the Piwik SDK entry point (org.piwik.sdk.Piwik), which no registry serves.
package org.piwik.sdk;

import android.content.Context;

public class Piwik {
    private static Piwik sInstance;

    /**
     * The context is ignored here, unlike the real SDK.
     */
    public static synchronized Piwik getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Piwik();
        }
        return sInstance;
    }

    public Tracker newTracker(TrackerConfig config) {
        return new Tracker(config);
    }
}
