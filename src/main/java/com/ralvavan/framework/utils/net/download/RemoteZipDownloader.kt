/*
 * Downloads a remote zip into destinationPath entry by entry, skipping entries whose target file
 * already exists and reporting progress in compressed-byte units through the three events.
 * download checks free space, credits existing files to the running total, and groups missing
 * entries into runs that sit back to back in the archive. A run of several entries is read through
 * one shared RemoteZipInputStream, while a lone entry gets its own stream. cancel sets a flag that
 * the loop and the progress callback check, aborting with CancellationException.
 */
package com.ralvavan.framework.utils.net.download

import com.ralvavan.events.kotlin.Event
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.io.FileExt
import com.ralvavan.utils.web.stream.kotlin.RemoteFileZipInputStream
import com.ralvavan.utils.web.stream.kotlin.RemoteZip
import com.ralvavan.utils.web.stream.kotlin.RemoteZipInputStream
import com.ralvavan.utils.web.stream.model.FileHeader
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

class RemoteZipDownloader(private val fileURL: String, private val destinationPath: String): Downloader {

    /**
     * If persistResult returns null, a RemoteZip is built directly from fileURL.
     */
    private val remoteZip by lazy {
        FileExt("$destinationPath/.remoteZip").persistResult {
            RemoteZip(fileURL)
        } ?: RemoteZip(fileURL)
    }

    override val startEvent by lazy {
        Event<ProgressEvent>()
    }
    override val progressEvent by lazy {
        Event<ProgressEvent>()
    }
    override val finishEvent by lazy {
        Event<ProgressEvent>()
    }

    /**
     * Atomic so a cancel from another thread is seen by the thread running download.
     */
    private val _canceled = AtomicBoolean(false)
    fun isCanceled(): Boolean {
        return _canceled.get()
    }

    @Throws(InterruptedException::class)
    override fun download() {
        var totalBytesDownloaded = 0L
        // The estimate is in bytes with 30% headroom: a 100 MiB archive (104857600 bytes) needs
        // 130 MB free after the conversion in checkAvailableSpace.
        checkAvailableSpace(destinationPath, remoteZip.contentLength * 1.3)
        // first holds entries whose destination already exists, second holds those still to fetch.
        val partition = remoteZip.filesHeaderList.partition { fileHeader ->
            createDestFile(fileHeader).exists()
        }
        // Existing entries count by compressed size, so the total is on the same scale as
        // contentLength; for example, 25 MB already present of 100 MB starts at 25%.
        partition.first.forEach { fileHeader ->
            totalBytesDownloaded += fileHeader.compressedSize
        }
        startEvent.handle(
            ProgressEvent(
                bytesDownloaded = totalBytesDownloaded,
                totalBytes = remoteZip.contentLength,
                percentProgress = totalBytesDownloaded * 100L / (remoteZip.contentLength * 1f)
            )
        )
        // A resumed download emits an extra progress event so listeners see the credited bytes at
        // once.
        if (totalBytesDownloaded > 0) {
            progressEvent.handle(
                ProgressEvent(
                    bytesDownloaded = totalBytesDownloaded,
                    totalBytes = remoteZip.contentLength,
                    percentProgress = totalBytesDownloaded * 100L / (remoteZip.contentLength * 1f)
                )
            )
        }
        // If nothing existed, takeIf yields null and the whole list becomes one group with end
        // offset 0. If everything existed, second is empty, no groups are produced, and only the
        // finish event fires.
        val fileHeaders = partition.second.takeIf { it.size != remoteZip.filesHeaderList.size }
            ?.computeContiguousHeaders()
            ?: listOf<Pair<List<FileHeader>, Long>>(Pair(remoteZip.filesHeaderList, 0))
        RemoteZipInputStream(remoteZip).use { remoteZipInputStream ->
            fileHeaders.forEach { (fileHeaders, offsetHeader) ->
                val largeHeaders = fileHeaders.size > 1
                fileHeaders.forEach { fileHeader ->
                    retry(sleep = 1000) {
                        interruptIfCanceled()

                        val desFile = createDestFile(fileHeader)
                        // Scales the uncompressed byte count it receives by
                        // compressed/uncompressed, multiplying first to keep integer precision:
                        // 4000 bytes of an entry sized 1000/4000 adds 1000. Entries of
                        // uncompressed size 0 add nothing but still fire an event.
                        val progress: (Long) -> Unit = {

                            if (fileHeader.uncompressedSize != 0L) {
                                totalBytesDownloaded += it * fileHeader.compressedSize / fileHeader.uncompressedSize
                            }
                            progressEvent.handle(
                                ProgressEvent(
                                    bytesDownloaded = totalBytesDownloaded,
                                    totalBytes = remoteZip.contentLength,
                                    percentProgress = totalBytesDownloaded * 100 / (remoteZip.contentLength * 1f)
                                )
                            )
                            interruptIfCanceled()
                        }

                        // Checked inside retry, so an entry whose file exists when the block runs
                        // is credited in full instead of fetched.
                        if (!desFile.exists()) {
                            if (fileHeader.isDirectory) {
                                createDirectory(desFile, progress)
                            } else {
                                when (largeHeaders) {
                                    true -> {
                                        // Positions the shared stream at this entry, bounded by
                                        // the end offset of its contiguous run.
                                        remoteZipInputStream.next(
                                            fileHeader,
                                            endContiguous = offsetHeader
                                        )
                                        remoteZipInputStream.copyToFile(desFile, progress)
                                    }

                                    false -> {
                                        RemoteFileZipInputStream(remoteZip, fileHeader).buffered().use {
                                            it.copyToFile(desFile, progress)
                                        }
                                    }
                                }
                            }
                        } else {
                            progress(fileHeader.uncompressedSize)
                        }
                    }
                    // Checked again outside retry, so a cancel stops before the next entry.
                    interruptIfCanceled()
                }
            }
        }

        // Always reports 100%, whatever the computed total reached.
        finishEvent.handle(
            ProgressEvent(
                bytesDownloaded = totalBytesDownloaded,
                totalBytes = remoteZip.contentLength,
                percentProgress = 100f
            )
        )
    }

    private fun createDirectory(desFile: FileExt, progress: (Long) -> Unit) {
        desFile.mkdirsIfNotExists()
        // Fires a progress event for a directory entry without adding bytes.
        progress(0)
    }

    /**
     * Find contiguous files in Zip file so that they can be read from the same stream.
     * */
    private fun List<FileHeader>.computeContiguousHeaders(): List<Pair<List<FileHeader>, Long>> {
        val result = mutableListOf<Pair<List<FileHeader>, Long>>()
        if (this.isNotEmpty()) {
            var i = 0
            while (i < this.size) {
                val currentList = mutableListOf(this[i])
                var lastFileHeader = this[i]
                // Only list neighbours join a run: A(0–100), B(100–250), C(400–500) give [A,B]
                // ending 250 and [C] ending 500.
                while (i < this.size - 1 && this[i + 1].offsetLocalHeader == lastFileHeader.endOffsetLocalHeader) {
                    i++
                    lastFileHeader = this[i]
                    currentList.add(lastFileHeader)
                }
                result.add(Pair(currentList, lastFileHeader.endOffsetLocalHeader))
                i++
            }
        }
        return result.toList()
    }

    /**
     * A null fileName maps to destinationPath itself, which passes the containment check.
     */
    private fun createDestFile(it: FileHeader) = "${destinationPath}/${it.fileName ?: ""}".let {
        requireInsideDestination(it)
        FileExt(it)
    }

    private fun requireInsideDestination(path: String) {
        val basePath = File("$destinationPath/").canonicalPath
        // Canonical paths resolve ".." and symlinks, so an entry named "../x" resolves outside the
        // base and is rejected.
        val targetPath = File(path).canonicalPath
        // The trailing separator stops a sibling such as "/dest2" from matching base "/dest".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (targetPath != basePath && !targetPath.startsWith(prefix)) {
            throw IOException("Zip entry is outside of the destination directory: $path")
        }
    }

    /**
     * Only sets the flag; download stops at its next interruptIfCanceled check.
     */
    fun cancel() {
        _canceled.set(true)
    }


    private fun interruptIfCanceled() {
        if (isCanceled()) throw CancellationException("Central Directory parsing has been canceled")
    }

    @Throws(IHttpDownloadUtils.NotEnoughSpaceDiskException::class)
    private fun checkAvailableSpace(path: String, sizeMB: Double) {
        val megabytesAvailable = FileUtils.megabytesAvailable(path)
        // Converts the byte estimate to megabytes before comparing with the free space reported
        // for path.
        if (sizeMB / (1024.0 * 1024.0) > megabytesAvailable) {
            throw IHttpDownloadUtils.NotEnoughSpaceDiskException()
        }
    }
}
