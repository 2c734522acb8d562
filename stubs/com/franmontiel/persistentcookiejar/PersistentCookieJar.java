// Stand-in for com.franmontiel.persistentcookiejar.PersistentCookieJar (not served): an okhttp
// CookieJar keeping its cookies in a SetCookieCache and the persistent ones in a
// SharedPrefsCookiePersistor.
package com.franmontiel.persistentcookiejar;

import com.franmontiel.persistentcookiejar.cache.CookieCacheAccess;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Takes the concrete cache and persistor types, where the real jar takes the CookieCache and
 * CookiePersistor interfaces, and it has no clear or clearSession.
 */
public class PersistentCookieJar implements CookieJar {

    private final SetCookieCache _cache;
    private final SharedPrefsCookiePersistor _persistor;

    public PersistentCookieJar(SetCookieCache cache, SharedPrefsCookiePersistor persistor) {
        _cache = cache;
        _persistor = persistor;
        CookieCacheAccess.addAll(_cache, _persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        CookieCacheAccess.addAll(_cache, cookies);
        List<Cookie> persistent = new ArrayList<Cookie>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            }
        }
        _persistor.saveAll(persistent);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<Cookie>();
        List<Cookie> valid = new ArrayList<Cookie>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : CookieCacheAccess.snapshot(_cache)) {
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                CookieCacheAccess.remove(_cache, cookie);
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        _persistor.removeAll(expired);
        return valid;
    }
}
