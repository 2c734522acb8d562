/*
 * Hands out one Proxy per VideoProxy, created on first request. The Proxy passes a non-blank URL
 * through unchanged.
 */
package com.ralvavan.stitch.presentation.videoinbanner

import android.content.Context

/**
 * Hands the player the address to read a banner video from. Videos are streamed straight from
 * their source, so the address is the source address.
 */
class VideoProxy {

    private var proxy: Proxy? = null

    /**
     * The context is not used.
     */
    fun getProxy(context: Context): Proxy? {
        if (proxy == null) {
            proxy = Proxy()
        }
        return proxy
    }

    class Proxy {
        /**
         * Null or blank sources give null, so the player is left unprepared.
         */
        fun getProxyUrl(url: String?): String? = if (url.isNullOrBlank()) null else url
    }
}
