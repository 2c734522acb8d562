/*
 * Contract for a download job that is started with download and reports through start, progress
 * and finish events.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event

interface Downloader {
    @Throws(Exception::class)
    fun download()
    val progressEvent: Event<ProgressEvent>
    val startEvent: Event<ProgressEvent>
    val finishEvent: Event<ProgressEvent>
}
