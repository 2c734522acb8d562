package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.exception.ZipException
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord
import com.ralvavan.utils.web.stream.model.FileHeader
import com.ralvavan.utils.web.stream.model.HeaderByteReader
import com.ralvavan.utils.web.stream.model.ZipModel
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.http.HttpHeaders
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Perform HTTP request locating and parsing the central directory in a remote zipped file.
 */
class RemoteZip : Serializable {
    companion object {
        const val serialVersionUID = 1L
        val okHttpClient = OkHttpClient()
    }

    val contentLength by lazy {
        zipModel.contentLength
    }

    private lateinit var zipModel: ZipModel

    /**
     * Chunk sizes tried in order while searching backwards from the end of the file.
     */
    private var fetchBytesSize = intArrayOf(256, 1024, 64 * 1024)

    /**
     * The list of [FileHeader] of the remote zipped file, one for each file zipped.
     *
     * Each [FileHeader] contains the:
     *  - zipped file name
     *  - zipped file types
     *  - compressed and uncompressed zipped file sizes
     */
    val filesHeaderList: List<FileHeader> by lazy {
        zipModel.centralDirectory?.fileHeaders ?: ArrayList<FileHeader>()
    }

    /**
     * The Map of [FileHeader] of the remote zipped file, where the map key is the header file name.
     *
     * The map is a convenient way to access the [FileHeader] if the zipped file name is known.
     */
    val filesHeaderMap: Map<String?, FileHeader?> by lazy {
        zipModel.mappedFileHeaders ?: HashMap<String?, FileHeader?>()
    }

    private val _canceled = AtomicBoolean(false)

    private val isCanceled: Boolean
        get() = _canceled.get()

    /**
     * The requested URL
     */
    lateinit var url: String

    constructor() {

    }

    /**
     * Create the RemoteZip object locating the remote zipped file header specified on the URL parameter without having completely downloaded the zip file itself.
     * The method perform multiple requests using [OkHttpClient] until the central directory and mainly the file headers board has been downloaded and parsed.
     * @param url the requested zip file
     */
    constructor(url: String): this() {
        this.url = url
        zipModel = parseCentralDirectory()
    }

    /**
     * A HEAD request gives the total size; a missing or zero length is treated as an invalid file
     * because ranges are computed from it.
     */
    private fun requestContentLength(): Long {
        val headRequest = Request.Builder().url(url).head().build()
        okHttpClient.newCall(headRequest).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Unexpected code " + response.code())
            val contentLength = HttpHeaders.contentLength(response)
            if (contentLength > 0) {
                return contentLength
            } else {
                throw ZipException("Invalid File")
            }
        }
    }

    private fun parseCentralDirectory(): ZipModel {
        val contentLength = requestContentLength()
        val sizeCount: Int = fetchBytesSize.size
        var succeed = false
        // The first request covers the 22-byte fixed end of central directory record plus 256
        // bytes of trailing comment; for a 10000-byte file that is bytes 9722-10000.
        var rangeStart = maxOf(0L, contentLength - fetchBytesSize[0] - 22)
        var rangeEnd = contentLength
        var i = 0
        var endCentralDirRecord = EndCentralDirRecord()
        var bytes: ByteArray? = null
        // Fetch growing chunks from the end of the file until the end of central directory record is found
        while (!succeed && !isCanceled) {
            try {
                val request = Request.Builder()
                    .url(url)
                    .header("Range", "bytes=$rangeStart-$rangeEnd")
                    .build()
                okHttpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("Unexpected code " + response.code())
                    val chunk = response.body()?.bytes()
                    ByteArrayOutputStream().use { baos ->
                        baos.write(chunk)
                        // New chunk goes first because it lies earlier in the file than the bytes
                        // already held.
                        if (bytes != null)
                            baos.write(bytes)
                        bytes = baos.toByteArray()
                    }
                    ByteArrayInputStream(bytes!!).use { bais ->
                        val reader = HeaderByteReader(bais, bytes!!.size, contentLength)
                        endCentralDirRecord = reader.readEndOfCentralDirectoryRecord()
                        succeed = true
                    }
                }
            } catch (e: ZipException) {
                // Code 7 means the record was not found in the bytes so far and another chunk is
                // fetched; any other ZipException aborts parsing.
                if (e.code != 7) {
                    e.printStackTrace()
                    throw e
                }

                // Chunk sizes grow 256, 1024, then stay at 64 KiB for every later attempt.
                if (rangeStart <= 0L) throw ZipException("Invalid File")
                if (i < sizeCount - 1) i++
                rangeEnd = rangeStart - 1L
                // Each retry fetches the range just before the previous one, so the prepended
                // chunks keep the accumulated bytes contiguous up to the file end.
                rangeStart = maxOf(0L, rangeEnd - fetchBytesSize[i])
            }
        }
        val centralDirOffset = endCentralDirRecord.offsetOfStartOfCentralDir
        // Cancellation is only checked between requests, so a request in flight still completes
        // first.
        interruptIfCanceled()
        val directory = ByteArrayOutputStream().use { buf ->
            if (centralDirOffset < rangeStart) {
                rangeEnd = rangeStart - 1L

                val request = Request.Builder()
                    .url(url)
                    .header("Range", "bytes=$centralDirOffset-$rangeEnd")
                    .build()
                okHttpClient.newCall(request).execute().use { response ->
                    buf.write(response.body()?.bytes())
                    bytes?.let { buf.write(it) }
                }
            } else {
                // Otherwise the directory is already held; the offset is made relative to the
                // start of the buffer, e.g. offset 9800 with rangeStart 9722 skips 78 bytes.
                val pos = (centralDirOffset - rangeStart).toInt()
                buf.write(bytes!!, pos, bytes!!.size - pos)
            }
            buf.toByteArray()
        }
        interruptIfCanceled()
        val reader = ByteArrayInputStream(directory).use { bais ->
            HeaderByteReader(bais, directory.size, contentLength)
        }
        val zipModel = reader.readAllHeaders()
        zipModel.contentLength = contentLength
        return zipModel
    }

    private fun interruptIfCanceled() {
        if (isCanceled)
            throw CancellationException("Central Directory parsing has been canceled")
    }

    /**
     * Stops the search loop before its next request and makes the constructor throw
     * CancellationException.
     */
    fun cancel() {
        _canceled.set(true)
    }
}
