// Stand-in for PersistentCookieJar's SetCookieCache (com.franmontiel:PersistentCookieJar, not
// served): the in-memory cookies of the jar, one per name, domain and path.
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;

/**
 * The real SetCookieCache is a public Iterable with public addAll and clear; this one has no clear
 * and only package-private members.
 */
public class SetCookieCache {

    private final List<Cookie> _cookies = new ArrayList<Cookie>();

    synchronized void addAll(List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = _cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain()) && old.path().equals(cookie.path())
                        && old.secure() == cookie.secure() && old.hostOnly() == cookie.hostOnly()) {
                    it.remove();
                }
            }
            _cookies.add(cookie);
        }
    }

    synchronized List<Cookie> snapshot() {
        return new ArrayList<Cookie>(_cookies);
    }

    synchronized void remove(Cookie cookie) {
        _cookies.remove(cookie);
    }
}
