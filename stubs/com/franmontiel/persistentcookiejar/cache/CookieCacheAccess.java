// Part of the PersistentCookieJar stand-in (com.franmontiel:PersistentCookieJar, not served): lets
// the jar reach the cache's package-private members.
package com.franmontiel.persistentcookiejar.cache;

import java.util.List;

import okhttp3.Cookie;

/**
 * The real library has no such class; its SetCookieCache methods are public.
 */
public final class CookieCacheAccess {

    private CookieCacheAccess() {
    }

    public static void addAll(SetCookieCache cache, List<Cookie> cookies) {
        cache.addAll(cookies);
    }

    public static List<Cookie> snapshot(SetCookieCache cache) {
        return cache.snapshot();
    }

    public static void remove(SetCookieCache cache, Cookie cookie) {
        cache.remove(cookie);
    }
}
