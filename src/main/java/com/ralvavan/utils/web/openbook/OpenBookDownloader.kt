/*
 * Downloads a roster JSON from a server whose address may carry a session query string, and turns
 * it into an OpenBook. openSession requests the full address first, so the shared cookie jar,
 * persisted in shared preferences, can store session cookies. fetchOpenBook then requests the
 * roster under the query-free base address. It drops zero-byte entries, sums the rest and rewrites
 * each entry's url through parse.
 */
package com.ralvavan.utils.web.openbook

import android.content.Context
import android.net.Uri
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OpenBookDownloader(context: Context, private val urlWithSession: String) {

    /**
     * substringAfter returns the whole address when there is no '?', so cookieParameter is then
     * non-empty and openSession still sends a request.
     */
    val cookieParameter = urlWithSession.substringAfter('?')
    val baseUrl = urlWithSession.substringBefore('?')
    var cookieJar: PersistentCookieJar =
        PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))
    val httpClient = OkHttpClient.Builder().cookieJar(cookieJar).build()

    fun openSession() {
        // Only the cookies set by this response matter; any exception is caught and ignored.
        try {
            if (cookieParameter.isNotEmpty()) {
                val request: Request = Request.Builder().url(urlWithSession).build()
                httpClient.newCall(request).execute()
            }
        } catch (e: Exception) {
        }
    }

    @Throws(IOException::class)
    fun fetchOpenBook(): OpenBook {
        val roster = "${baseUrl}/_d/roster.json"
        val rosterRequest: Request = Request.Builder().url(roster).build()
        val rosterResponse: Response = httpClient.newCall(rosterRequest).execute()
        if (!rosterResponse.isSuccessful) {
            rosterResponse.close()
            throw IOException("Roster request failed with status ${rosterResponse.code()}")
        }

        val listType: Type =
            object : TypeToken<List<OpenBookData>>() {}.type
        val gson = GsonBuilder().create()
        val openBookData =
            gson.fromJson<List<OpenBookData>>(rosterResponse.body()?.string(), listType)

        // Summed inside the map, so only positive entries count; entries of 0, 300 and 200 bytes
        // give 500.
        var totalAssets: Long = 0
        val openBookList = openBookData.map { bookData ->
            bookData.entries = bookData.entries.filter { entries ->
                entries.bytes > 0
            }.map { entry ->
                totalAssets += entry.bytes
                // Only url, folder and name are copied back, so bytes and equivalence from the
                // roster are kept.
                val cleaningEntry = parse(entry.url)
                entry.url = cleaningEntry.url
                entry.folder = cleaningEntry.folder
                entry.name = cleaningEntry.name
                entry
            }
            bookData
        }

        return OpenBook(totalAssets, openBookList)
    }

    // Splits the url into scheme, host, folder, file name and query; missing scheme and host come from the base url
    fun parse(url: String): UrlEntry {
        val hostUri = Uri.parse(baseUrl)
        val urlEntry = UrlEntry()
        "^(?:(https?:\\/\\/)([\\w\\-\\.]*(?:\\:\\d{2,5})?))?((?:[\\w-]*\\/)+)?([\\w\\-\\.]+\\.\\w+)?(\\?.*)?\$".toRegex()
            .matchEntire(url)?.groups?.drop(1)?.map { it?.value ?: "" }?.mapIndexed { index, s ->
            when (index) {
                0 -> if (s.isEmpty()) {
                    "${hostUri.scheme}://"
                } else s
                // A leading '/' in the url already supplies the separator after the host.
                1 -> if (s.isEmpty()) {
                    "${hostUri.host}" + if (url.startsWith("/")) "" else "/"
                } else s
                2 -> {
                    urlEntry.folder = s
                    s
                }
                3 -> {
                    // The default name is set on the entry only; the rebuilt url keeps the empty
                    // part.
                    urlEntry.name = if (s.isEmpty()) "index.html" else s
                    s
                }
                4 -> s
                else -> ""
            }
        }?.fold("") { acc, s ->
            acc + s
        }?.let { s ->
            urlEntry.url = s
        }
        return urlEntry
    }
}
