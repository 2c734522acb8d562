/*
 * Serves entries of a RemoteZip one after another: next() reuses the open RemoteFileZipInputStream
 * when the entry directly follows the previous one, or else replaces the underlying source with a
 * new one. The source starts as null, so next() must run before reading.
 */
package com.ralvavan.utils.web.stream.kotlin

import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.BufferedInputStream

class RemoteZipInputStream(private val remoteZip: RemoteZip): BufferedInputStream(null) {

    private var previousFileHeader: FileHeader? = null

    private var remoteFileZipInputStream: RemoteFileZipInputStream? = null

    private var currentEndContiguous: Long = 0L

    fun next(fileHeader: FileHeader, endContiguous: Long = fileHeader.endOffsetLocalHeader) {
        if (fileHeader == previousFileHeader) return

        // Reuse only if this entry starts where the previous one ended and fits within the current
        // contiguous end, when one is set.
        if (fileHeader.offsetLocalHeader == previousFileHeader?.endOffsetLocalHeader &&
            (currentEndContiguous <= 0L || fileHeader.endOffsetLocalHeader <= currentEndContiguous)) {
            remoteFileZipInputStream?.nextEntry()
        } else {
            this.`in`?.close()
            // Reset the inherited buffer so no bytes from the old source are served.
            pos = 0
            count = 0
            markpos = -1
            // This header spans from the entry to endContiguous, so one stream can cover several
            // adjacent entries.
            val header = FileHeader()
            header.offsetLocalHeader = fileHeader.offsetLocalHeader
            header.endOffsetLocalHeader = endContiguous
            currentEndContiguous = endContiguous
            val remoteFileZipInputStream = RemoteFileZipInputStream(remoteZip, header)
            this.`in` = BufferedInputStream(remoteFileZipInputStream)
            this.remoteFileZipInputStream = remoteFileZipInputStream
        }
        previousFileHeader = fileHeader
    }

    override fun close() {
        if (this.`in`!= null) {
            super.close()
        }
    }
}
