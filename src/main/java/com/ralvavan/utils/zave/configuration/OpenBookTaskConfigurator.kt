/*
 * Configures the download of an open book as one web download followed by a step that marks the
 * local zave file as downloaded. An optional end task from the request is chained after that step.
 * When the zave is already partially downloaded, no task is built: the completed callback fires
 * and the file is marked at once. The firstPartCompleteEvent handler and the firstPartCompleted
 * callback do nothing here.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadOpenBookTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveFile

class OpenBookTaskConfigurator: TaskConfigurator {
    override var firstPartCompleteEvent: GenericEvent<String> = object: GenericEvent<String> {
        override fun performed(sender: Any?, e: EventArgs<String>?) {
            // Not used with OpenBook
        }
    }
    override var firstPartCompleted: (String, HashMap<String, Any>, Boolean) -> Unit = {id, metadatas, isPartiallyDownloaded -> }
    override var completed: (String, HashMap<String, Any>) -> Unit = {id, metadatas -> }

    override fun createDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? {
        // Defers to the interface's default implementation.
        return super.createDownloadTask(context, finalDestPath, downloadRequest)
    }

    override fun createNewDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *> {
        val downloadWebTask = DownloadOpenBookTask(context, downloadRequest.url, finalDestPath)
        downloadWebTask.tag = downloadRequest.taskTags.map
        // The web download carries the whole progress weight, and the marking step adds nothing.
        downloadWebTask.progressWeight = 100.0

        val downloadWebEndTask: Task<String, SimpleProgress, Array<String>> = object: Task<String, SimpleProgress, Array<String>>() {
            override fun process(params: String): Array<String>? {
                // Mark the zave file as downloaded
                val zaveFile = ZaveFile(finalDestPath)
                // If the file is missing, marking is skipped without any error.
                if (zaveFile.exists()) {
                    zaveFile.markAsDownloaded()
                }
                // The marking step produces no output array.
                return null
            }
        }

        downloadWebEndTask.progressWeight = 0.0

        // A caller-supplied end task, if any, is chained to run after the marking step.
        val webTaskEnd = downloadRequest.endTask
        webTaskEnd?.let {
            downloadWebEndTask.linkedTo(webTaskEnd, true)
        }

        downloadWebTask.linkedTo(downloadWebEndTask, true)

        // Global progress runs on a 0–100 scale.
        downloadWebTask.globalProgress.setSize(100)

        return downloadWebTask
    }

    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? {
        // Completion is reported before the file is marked.
        completed.invoke(downloadRequest.zaveId, downloadRequest.tags)

        // Mark the zave file as downloaded
        ZaveFile(finalDestPath).run {
            if (exists()) {
                markAsDownloaded()
            }
        }

        // Returning null means there is nothing left to run for this request.
        return null
    }
}
