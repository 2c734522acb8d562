/*
 * Downloads a zip archive and extracts it entry by entry into a directory, reporting progress to
 * registered listeners, with subclasses supplying openInputStream. downloadFile chooses a target
 * name, opens the stream, fires onStart, extracts through writeDistantStream and writeFile, and
 * fires onFinish on every exit path. The cancel flag is polled between reads and between entries,
 * so cancelling stops extraction at the next check and the download is reported as incomplete.
 */
package com.ralvavan.framework.utils.net

import android.os.SystemClock
import android.text.TextUtils

import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils.ProgressListener
import com.ralvavan.io.FileExt

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream

/**
 * IHttpDownloadUtils implementation that unzips the downloaded stream into a directory
 */

abstract class ZipFileDownloader : IHttpDownloadUtils {
    /**
     * Running total in compressed bytes, passed as an Int to the progress and finish callbacks.
     */
    protected var totalLoadedBytes: Long = 0
    protected var progressListeners = CopyOnWriteArrayList<ProgressListener>()
    protected var cancel = AtomicBoolean(false)
    /**
     * Because this starts at construction time, no progress callback fires during the first 500
     * ms.
     */
    private var lastProgressTime = SystemClock.uptimeMillis().toFloat()
    /**
     * Stays -1 until a subclass or setFileSize supplies the archive's byte length.
     */
    protected var lengthOfFile: Long = -1

    /**
     * start the download.
     * to stop, use method cancel()
     *
     * @throws Exception when can't download file
     */
    @Throws(Exception::class)
    override fun downloadFile(fileUrl: String, directoryPath: String, fileName: String?) {
        var mFileName = fileName
        if (TextUtils.isEmpty(mFileName)) {
            // Falls back to the URL's last path segment, e.g. a URL ending in /files/b.zip gives
            // b.zip; a URL ending in / gives an empty name, which is handled just below.
            val index = fileUrl.lastIndexOf("/") + 1
            mFileName = fileUrl.substring(index, fileUrl.length)
        }

        if (TextUtils.isEmpty(mFileName)) {
            mFileName = "downloaded_file_" + System.currentTimeMillis()
        }

        // This path is passed to writeDistantStream as the extraction directory, so the archive's
        // contents end up inside a directory with this name.
        val filePath = directoryPath + File.separator + mFileName
        var success = false
        try {
            if (isCanceled()) {
                return
            } else {
                try {
                    openInputStream(fileUrl).use { `is` ->
                        if (!isCanceled()) {
                            performStart(lengthOfFile)
                            success = writeDistantStream(`is`, filePath)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception raised after cancel is swallowed, so a cancelled download ends
                    // quietly with onFinish reporting complete as false.
                    if (!isCanceled()) {
                        throw e
                    }
                }
            }
        } finally {
            // Runs even after the early return on cancel; success stays false unless every entry
            // was extracted without cancellation.
            performFinish(totalLoadedBytes.toInt(), lengthOfFile.toInt(), success)
        }

    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class)
    private fun checkAvailableSpace(path: String, sizeMB: Int) {
        val availableSpace = FileUtils.megabytesAvailable(path)
        // The value is a byte count, and integer division turns it into whole megabytes, e.g.
        // 5,000,000 gives 4, which is compared with the free megabytes; an unknown length of -1
        // gives 0 and always passes.
        if (sizeMB / (1024 * 1024) > availableSpace) {
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
        }
    }

    @Throws(IOException::class)
    private fun writeDistantStream(inputStream: InputStream, directoryPath: String): Boolean {
        return writeDistantStream(inputStream, directoryPath, null)
    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class, IOException::class)
    override fun writeDistantStream(inputStream: InputStream, directoryPath: String, fileName: String?): Boolean {
        val file = FileExt(directoryPath)
        file.mkdirsIfNotExists()

        val fileSize = lengthOfFile.toInt()
        checkAvailableSpace(directoryPath, fileSize)

        ZipInputStream(BufferedInputStream(inputStream)).use {
            var entry = it.nextEntry
            while (entry != null) {
                writeFile(it, directoryPath, entry.name, entry.isDirectory, entry.size, entry.compressedSize)
                entry = it.nextEntry
                // Checked after each entry, returning false before the next one starts; writeFile
                // also stops partway through an entry when cancelled.
                if (isCanceled()) {
                    return false
                }
            }
        }
        return !isCanceled()
    }

    @Throws(IOException::class)
    private fun writeFile(inputStream: InputStream, path: String, fileName: String, isDirectory: Boolean, fileSize: Long = lengthOfFile, compressedSize: Long = lengthOfFile) {
        val fullFilePath = path + File.separator + fileName
        // Reject entries whose name would resolve outside the target directory
        val targetDir = File(path).canonicalPath
        val targetPath = File(fullFilePath).canonicalPath
        // Canonical paths resolve .. and symlinks, so an entry such as ../x is rejected, and the
        // added separator stops a sibling such as /out2 from passing as a prefix of /out.
        if (targetPath != targetDir && !targetPath.startsWith(targetDir + File.separator)) {
            throw IOException("Zip entry outside of target directory: $fileName")
        }
        if (isDirectory) {
            val file = FileExt(fullFilePath)
            file.mkdirsIfNotExists()
        } else {
            var current = 0
            val data = ByteArray(BUF_SIZE)
            val file = FileExt(fullFilePath)
            file.useTmp { tmpFile ->
                BufferedOutputStream(FileOutputStream(tmpFile)).use {
                    current = inputStream.read(data)
                    while (current > -1 && !isCanceled()) {
                        it.write(data, 0, current)
                        // Scales decompressed bytes to compressed bytes so the total follows the
                        // position in the downloaded stream: with compressedSize 400 and fileSize
                        // 1000, a 1000-byte read adds 400.
                        totalLoadedBytes += current * compressedSize / fileSize
                        val time = SystemClock.uptimeMillis()
                        // Throttles progress to at most one callback per 500 ms; the percent
                        // compares totalLoadedBytes with lengthOfFile, e.g. 300 of 1200 gives 25.
                        if (lastProgressTime + PROGRESS_REFRESH_MIN_DELAY < time) {
                            performProgress(totalLoadedBytes.toInt(), lengthOfFile.toInt(), (totalLoadedBytes * 100 / lengthOfFile).toFloat())
                            lastProgressTime = SystemClock.uptimeMillis().toFloat()
                        }
                        if (isCanceled()) {
                            break
                        } else {
                            current = inputStream.read(data)
                        }
                    }
                }
            }
        }
    }

    override fun addProgressListener(listener: ProgressListener) {
        progressListeners.add(listener)
    }

    override fun removeProgressListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    fun removeListener(listener: ProgressListener) {
        progressListeners.remove(listener)
    }

    private fun performStart(fileSize: Long) {
        progressListeners.forEach { it.onStart(fileSize) }
    }

    private fun performFinish(loadedBytes: Int, fileSize: Int, complete: Boolean) {
        progressListeners.forEach { it.onFinish(loadedBytes, fileSize, complete) }
    }

    private fun performProgress(loadedBytes: Int, fileSize: Int, percent: Float) {
        progressListeners.forEach { it.onProgress(loadedBytes, fileSize, percent) }
    }

    override fun cancel() {
        // Nothing in these classes clears the flag, so a cancelled instance returns at once from
        // later downloadFile calls.
        cancel.set(true)
    }

    override fun isCanceled(): Boolean = cancel.get()

    override fun setFileSize(fileSize: Long) {
        this.lengthOfFile = fileSize
    }

    companion object {
        const val PROGRESS_REFRESH_MIN_DELAY = 500
        /**
         * 256 KiB read buffer, allocated again for each extracted file.
         */
        protected val BUF_SIZE = 1024 * 256
    }
}
