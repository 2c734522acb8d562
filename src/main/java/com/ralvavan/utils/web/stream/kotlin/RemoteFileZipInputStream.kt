/*
 * Streams a single entry of a remote zip over HTTP: the header (looked up by path, or
 * FileNotFoundException) gives a byte range, a ranged GET through the shared client fetches it,
 * and the body is wrapped in a ZipInputStream.
 */
package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.FileNotFoundException
import java.io.FilterInputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import okhttp3.Request
import okhttp3.ResponseBody

class RemoteFileZipInputStream(private val remoteZip: RemoteZip, fileHeader: FileHeader) : FilterInputStream(null) {

    constructor(remoteZip: RemoteZip, path: String)
            : this(
            remoteZip,
            remoteZip.filesHeaderMap[path] ?: throw FileNotFoundException(path)
    )

    init {
        `in` = getStream(fileHeader)
    }

    @Throws(IOException::class)
    private fun getStream(header: FileHeader): ZipInputStream {
        return getStream(header.offsetLocalHeader, header.endOffsetLocalHeader)
    }

    private fun getStream(startOffset: Long, endOffset: Long): ZipInputStream {
        // A non-positive end leaves the range open, e.g. "bytes=500-" reads from offset 500 to the
        // end.
        val endOffsetString = if (endOffset > 0) java.lang.Long.toString(endOffset) else ""
        val request = Request.Builder()
                .url(remoteZip.url)
                .header("Range", "bytes=$startOffset-$endOffsetString")
                .build()

        val response = RemoteZip.okHttpClient.newCall(request).execute()
        val body: ResponseBody? = response.body()
        // Advancing to the first entry here lets reads return that entry's data.
        return ZipInputStream(body?.byteStream()).also {
            it.nextEntry
        }
    }

    @Throws(IOException::class)
    fun nextEntry() {
        (`in` as ZipInputStream).nextEntry
    }
}
