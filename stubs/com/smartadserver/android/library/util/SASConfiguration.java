// Stand-in for the SmartAdServer SDK (ads, not available): keeps the site configuration.
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {

    private static final SASConfiguration sInstance = new SASConfiguration();

    private int _siteId;
    private String _baseUrl;

    public static SASConfiguration getSharedInstance() {
        return sInstance;
    }

    /**
     * Only stores the values, which nothing here reads; the real call sets up the SDK for that
     * site.
     */
    public void configure(Context context, int siteId, String baseUrl) {
        _siteId = siteId;
        _baseUrl = baseUrl;
    }
}
