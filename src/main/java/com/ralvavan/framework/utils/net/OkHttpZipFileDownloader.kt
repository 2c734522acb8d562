/*
 * Concrete ZipFileDownloader that fetches the archive over HTTP using one OkHttp client shared by
 * every instance, with a 10 s connect timeout and a 15 s read timeout. The base class's
 * downloadFile calls openInputStream, which runs the request synchronously, stores the body,
 * records a positive content length in lengthOfFile and returns the body's byte stream. The
 * override of downloadFile closes and clears that body once the base method ends, whether it
 * succeeded or threw.
 */
package com.ralvavan.framework.utils.net

import com.ralvavan.framework.utils.net.exceptions.HttpException

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody

class OkHttpZipFileDownloader : ZipFileDownloader() {

    init {
        progressListeners = CopyOnWriteArrayList()
    }

    internal var responseBody: ResponseBody? = null

    override fun cancel() {
        // Only sets the flag and leaves the OkHttp call alone, so the transfer stops at the base
        // class's next isCanceled check.
        cancel.compareAndSet(false, true) // if fail, request already canceled
    }

    override fun downloadFile(fileUrl: String, directoryPath: String, fileName: String?) {
        try {
            super.downloadFile(fileUrl, directoryPath, fileName)
        } finally {
            responseBody?.close()
            responseBody = null
        }
    }

    @Throws(HttpException::class, IOException::class)
    override fun openInputStream(url: String): InputStream {
        totalLoadedBytes = 0

        // Creating the request
        val requestBuilder = Request.Builder().url(url)

        // Sending the request
        val request = requestBuilder.build()
        val response = okHttpClient.newCall(request).execute()
        responseBody = response.body()
        responseBody?.let {
            // A status other than 200, or a null body, falls through to the HttpException carrying
            // the response code.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                val length = it.contentLength()
                if (length > 0) {
                    lengthOfFile = length
                }
                return it.byteStream()
            }
        }

        throw HttpException(response.code())
    }

    companion object {
        var okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS).build()
            internal set
    }

}
