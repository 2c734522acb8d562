/*
 * Streams data into a file and reruns failing work. copyToFile writes through FileExt.useTmp, so
 * the stream is copied into a temporary sibling file with copyTo and only then renamed onto the
 * target. retry runs a block again, recursively, until it succeeds, an excluded exception appears
 * or attempts run out.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.io.FileExt
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InterruptedIOException
import java.io.OutputStream
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

internal fun InputStream.copyToFile(desFile: FileExt, progress: (Long) -> Unit) {
    // useTmp returns at once if desFile already exists, so the stream is then left unread.
    desFile.useTmp { tmpFile ->
        BufferedOutputStream(FileOutputStream(tmpFile)).use { out ->
            val startTime = System.currentTimeMillis()
            copyTo(out) {
                progress(it)
            }
            val endTime = System.currentTimeMillis()
        }
    }
}

fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE, progress: (Long) -> Unit): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    // read returns -1 only at end of stream, which ends the loop.
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
        progress(bytes.toLong())
    }
    return bytesCopied
}

fun retry(
    attempt: Int = 3,
    sleep: Long = 0,
    isExcludedException: (e: Any) -> Boolean = {
        it is CancellationException || it is InterruptedIOException || it is UnknownHostException
    },
    isIncludedException: (e: Any) -> Boolean = {
        it is Exception
    },
    block: () -> Unit
) {
    try {
        block()
    } catch (e: Exception) {
        // attempt counts retries left: with the default 3 the block runs at most four times, and
        // the fourth failure is rethrown.
        if (attempt <= 0) throw e
        when {
            // Checked before the include rule, so these exceptions are rethrown at once even
            // though they are Exceptions.
            isExcludedException(e) -> throw e
            isIncludedException(e) -> {
                if (sleep > 0) Thread.sleep(sleep)
                retry(attempt - 1, sleep, isExcludedException, isIncludedException, block)
            }
            else -> {
                // neither excluded nor included: the exception is swallowed
            }
        }
    }
}
