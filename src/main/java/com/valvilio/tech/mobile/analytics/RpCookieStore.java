package com.valvilio.tech.mobile.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.RestrictTo;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * This class wraps an internal {@link CookieStore} to persist the "rp" cookie used by RAT.
 *
 * Cookies from other URLs are JUST STORED-IN-MEMORY. Only the "rp" cookie is persisted.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class RpCookieStore implements CookieStore {
    private static final String KEY_RP_COOKIE = "rp_cookie";
    private static final String KEY_RP_COOKIE_URL = "rp_cookie_URL";
    private static final String KEY_COOKIE_STORE = "rakuten_analytics_cookie_store";

    /** The {@link CookieStore} which we wrap */
    private final CookieStore cookieStore;

    /** The {@link SharedPreferences} to store "rp" cookie */
    final private SharedPreferences preferences;

    /** The JSON format for a cookie when saved into a persistent storage */
    private final Gson gson;

    RpCookieStore(CookieStore cookieStore, Context context) {
        this.cookieStore = cookieStore;
        this.gson = new Gson();
        preferences = context.getSharedPreferences(KEY_COOKIE_STORE, Context.MODE_PRIVATE);

        // upon initialization, populate internal cookie store with persisted "rp" cookie
        String jsonRpCookie = preferences.getString(KEY_RP_COOKIE, null);
        // The cookie and its URL are read separately, and both must be present, so a half-written
        // pair is ignored rather than restored.
        String jsonRpCookieUrl = preferences.getString(KEY_RP_COOKIE_URL, null);
        if (jsonRpCookie != null && jsonRpCookieUrl != null) {
            // This adds straight to the wrapped store, so it does not write the same value back to
            // preferences.
            cookieStore.add(URI.create(jsonRpCookieUrl), gson.fromJson(jsonRpCookie, HttpCookie.class));
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // if it is "rp" cookie, then store in persistent storage
        if (cookie.getName().equalsIgnoreCase("rp")) {
            // Only one "rp" cookie is kept. A later one overwrites both the stored URL and the
            // stored JSON, whatever its domain.
            preferences.edit().putString(KEY_RP_COOKIE_URL, uri.toString())
                    .putString(KEY_RP_COOKIE, gson.toJson(cookie))
                    .apply();
        }
        // pass-through add for other cookies or to prime up the internal store
        cookieStore.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return cookieStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookieStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return cookieStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        if (cookie.getName().equalsIgnoreCase("rp")) {
            // This clears the persisted copy even when the wrapped store holds no matching cookie,
            // so the next start will not restore it.
            preferences.edit().remove(KEY_RP_COOKIE).remove(KEY_RP_COOKIE_URL).apply();
        }
        return cookieStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // This wipes every key in this preferences file, not only the two "rp" keys.
        preferences.edit().clear().apply();
        return cookieStore.removeAll();
    }
}
