/*
 * Builds the task chains that download a multi-part zave. For a new download, a DownloadUrlTask
 * fetches the first part and is linked to a ZavePartBuilderTask that handles the remaining parts.
 * The builder task carries firstPartCompleteEvent as a weak complete listener, and that event
 * reports through the firstPartCompleted callback. For a partially downloaded zave, only the
 * builder task is built, and the first part's share of progress is credited up front. Both paths
 * size progress on a 0–100 scale from part sizes when a part list exists, and use a fixed split
 * otherwise.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadUrlTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveDownloadManager
import com.ralvavan.utils.zave.ZavePart
import com.ralvavan.utils.zave.ZavePartBuilderTask

class MultiPartTaskConfigurator: TaskConfigurator {

    /**
     * Handles completion of the builder task: it marks the key as readable in the head task's
     * tags, then reports the key id, its metadata, and whether the sender has a linked task.
     */
    override var firstPartCompleteEvent: GenericEvent<String> = object: GenericEvent<String> {
        override fun performed(sender: Any?, e: EventArgs<String>?) {
            val task = sender as Task<*, *, *>
            val taskTags = ZaveDownloadManager.TaskTags(task.headTags())
            taskTags.KeyIsReadable = true
            val keyPartiallyDownloaded: Boolean = task.linkedTask != null
            firstPartCompleted.invoke(taskTags.KeyId, taskTags.KeyMatadatas, keyPartiallyDownloaded)
        }

    }

    /**
     * Both callbacks do nothing by default; callers assign them before tasks run.
     */
    override var firstPartCompleted: (String, HashMap<String, Any>, Boolean) -> Unit = {id, metadatas, isPartiallyDownloaded -> }
    override var completed: (String, HashMap<String, Any>) -> Unit = {id, metadatas -> }

    override fun createDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? {
        // Defers to the interface's default implementation.
        return super.createDownloadTask(context, finalDestPath, downloadRequest)
    }

    /**
     * Reads the tag map from the head of this task's chain, with an unchecked cast to HashMap.
     */
    fun Task<*, *, *>.headTags(): HashMap<String, Any> = head().tag as HashMap<String, Any>

    /**
     * Writes the summed size into every part's zaveSize, mutating the request's own part objects,
     * and returns that sum.
     */
    private fun computeZaveMultiPartSize(singlePartList: List<ZavePart>): Long {
        val totalSize = getTotalSize(singlePartList)
        for (singlePart in singlePartList) {
            singlePart.zaveSize = totalSize
        }
        return totalSize
    }

    private fun getTotalSize(zaveMultiParts: List<ZavePart>): Long {
        var sizeTotal: Long = 0
        for (zavePart in zaveMultiParts) {
            sizeTotal += zavePart.zavePartSize
        }
        return sizeTotal
    }

    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context, finalDestPath: String,  downloadRequest: DownloadRequest): ZavePartBuilderTask {
        // Find the rest of the book, add multi parts to the task ZavePartBuilderTask
        val filePartListToDownload = ZavePartBuilderTask(context, finalDestPath, downloadRequest.url, downloadRequest.drm)

        // Global progress runs on a 0–100 scale.
        filePartListToDownload.globalProgress.setSize(100)

        if (downloadRequest.parts != null) {
            val singlePartList = ArrayList(downloadRequest.parts)
            // The part list must be non-empty, because removeAt(0) throws on an empty list; the
            // first part is left out of the builder's list.
            val task1ZavePart = singlePartList.removeAt(0)

            val percentageOfTheFirstPart = task1ZavePart.zavePartSize * 100 / (computeZaveMultiPartSize(downloadRequest.parts) * 1.0f)

            filePartListToDownload.setParts(singlePartList)
            // The first part is already on disk, so its percentage is credited before any work
            // starts.
            filePartListToDownload.globalProgress.addGlobalProgress(percentageOfTheFirstPart.toDouble())

        } else {
            // No part list: default progress split
            filePartListToDownload.setTotalProgress(85)
            // With no part list, the first part is assumed to be worth 15 and the rest 85,
            // matching the 14 + 1 weights in createNewDownloadTask.
            filePartListToDownload.globalProgress.addGlobalProgress(15.0)
        }
        // The builder gets a snapshot copy of the tags through toMap.
        filePartListToDownload.tag = downloadRequest.taskTags.map.toMap()

        if (!downloadRequest.startPart.isNullOrEmpty()) {
            filePartListToDownload.setFirstDownloadedPart(downloadRequest.startPart)
        }


        // Reports the first part as complete right away, before the returned task runs, with the
        // partial flag fixed to true.
        firstPartCompleted.invoke(downloadRequest.zaveId, downloadRequest.tags, true)


        return filePartListToDownload
    }
    override fun createNewDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): DownloadUrlTask {
        val downloadZaveTask = DownloadUrlTask(context, downloadRequest.url, finalDestPath)
        downloadZaveTask.tag = downloadRequest.taskTags.map
        val downloadMultipartTask = ZavePartBuilderTask(context, finalDestPath, downloadRequest.url, downloadRequest.drm)
        downloadMultipartTask.tag = downloadRequest.taskTags.map.toMap()

        if (!downloadRequest.startPart.isNullOrEmpty()) {
            downloadMultipartTask.setFirstDownloadedPart(downloadRequest.startPart)
        }

        // The builder task is chained after the first-part download, so the returned
        // DownloadUrlTask heads the chain.
        downloadZaveTask.linkedTo(downloadMultipartTask, true)
        downloadMultipartTask.addWeakCompleteListener(firstPartCompleteEvent)


        if (downloadRequest.parts != null) {
            val singlePartList = ArrayList(downloadRequest.parts)
            val task1ZavePart = singlePartList.removeAt(0)

            // Example: with parts of 30 and 70, the total is 100 and the percentage is 30.0,
            // giving weights of 29.7 and 0.3 and a builder total of 70.
            val percentageOfTheFirstPart = task1ZavePart.zavePartSize * 100 / (computeZaveMultiPartSize(downloadRequest.parts) * 1.0f)

            downloadMultipartTask.setParts(singlePartList)

            // The URL task downloads only the first part, so its expected size is that part's
            // size.
            downloadZaveTask.setFileSize(task1ZavePart.zavePartSize)

            // Percentage of the first Part, 99% for zave and 1% for subparts
            downloadZaveTask.progressWeight = percentageOfTheFirstPart.toDouble() * 0.99

            downloadMultipartTask.progressWeight = percentageOfTheFirstPart * 0.01
            downloadMultipartTask.setTotalProgress((100 - percentageOfTheFirstPart.toDouble()).toInt())
        } else {
            // No part list: default progress split
            downloadZaveTask.progressWeight = 14.0
            downloadMultipartTask.progressWeight = 1.0
            downloadMultipartTask.setTotalProgress(85)
        }

        downloadZaveTask.globalProgress.setSize(100)

        return downloadZaveTask
    }
}
