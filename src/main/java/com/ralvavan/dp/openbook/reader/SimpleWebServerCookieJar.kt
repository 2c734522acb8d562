/*
 * Keeps OkHttp cookies in memory per host, and each response replaces that host's whole list.
 */
package com.ralvavan.dp.openbook.reader

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class SimpleWebServerCookieJar : CookieJar {

    private val cookieStore = HashMap<String, List<Cookie>>()

    override fun saveFromResponse(
        url: HttpUrl,
        cookies: List<Cookie>
    ) {
        cookieStore[url.host()] = cookies
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        // A host with nothing stored gets a new empty list.
        return cookieStore[url.host()] ?: ArrayList()
    }
}
