package com.ralvavan.utils.web.stream

import com.ralvavan.io.FileExt
import com.ralvavan.io.lock
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Copy an inputstream to disk, allow to retrieve information about totalWritten bytes and optionally multiple consumers of same FileInputStream
 *
 */
class ReadAndWriteInputStream(`in`: InputStream, val path: String) : FilterInputStream(`in`) {

    /**
     * Thread safe Map for copying stream to disk
     * keys = path of the file
     * values = the number of bytes written on disk
     *
     */
    companion object InputStreamProcessingMap : ConcurrentHashMap<String, Long>()

    /**
     * The whole source is copied to disk during construction, so the constructor blocks until the
     * download finishes and throws on I/O failure.
     */
    init {
        copyInternalInputStream()
    }

    private var firstInit: Boolean = false

    @Throws(IOException::class)
    private fun copyInternalInputStream() {
        if (!firstInit) {
            firstInit = true
            // The file lock is held for the whole copy. Callers locking the same path wait until
            // the file is complete.
            lock(FileExt(path)) {
                useTmp { f ->
                    `in`.use { input ->
                        FileOutputStream(f).use { output ->
                            InputStreamProcessingMap[this@lock.path] = 0
                            try {
                                length = this@ReadAndWriteInputStream.copyTo(output)
                            } finally {
                                // The entry is removed even when the copy fails, so a missing key
                                // never means "still copying".
                                InputStreamProcessingMap.remove(this@lock.path)
                            }
                        }
                    }
                }
            }
            // From now on, reads are served from the copy on disk
            `in` = FileInputStream(path)
        }
    }

    public override fun close() {
        super.close()
    }

    /**
     * Copies all bytes from this stream to [out], recording the progress in [InputStreamProcessingMap], and returns the number of bytes copied.
     */
    fun copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)
        var bytes = super.read(buffer)
        while (bytes >= 0) {
            out.write(buffer, 0, bytes)
            bytesCopied += bytes.toLong()
            InputStreamProcessingMap[path] = bytesCopied
            bytes = read(buffer)
        }
        return bytesCopied
    }

    var length: Long = 0
        private set
}
