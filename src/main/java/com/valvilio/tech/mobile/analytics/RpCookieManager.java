package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class RpCookieManager extends CookieManager {

    /**
     * Create a cookie manager for managing {@code rp} cookies, which leverages other cookie
     * managers in order to maintain persistent storage.
     *
     * @param context Android context used to persist and load cookies.
     */
    RpCookieManager(Context context) {
        // The default handler is captured before RatTracker installs this manager as the default,
        // because constructor arguments are evaluated first. The existing store is therefore
        // wrapped, not this manager itself.
        this(CookieHandler.getDefault(), context);
    }

    @VisibleForTesting
    RpCookieManager(CookieHandler defaultCookieHandler, Context context) {
        // A default handler that is not a CookieManager is replaced by a fresh in-memory store.
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the responding host.
        super(
                new RpCookieStore(
                        defaultCookieHandler instanceof CookieManager
                                ? ((CookieManager) defaultCookieHandler).getCookieStore()
                                : new CookieManager().getCookieStore(),
                        context
                ),
                CookiePolicy.ACCEPT_ORIGINAL_SERVER
        );
    }
}
