/*
 * Decides how to finish or fetch a single-file download. If the destination already exists, no
 * task is built. Instead, the completed callback is invoked and the existing ZaveFile is marked as
 * downloaded. Otherwise a DownloadUrlTask fetches the URL into finalDestPath. An end task follows
 * it and marks the file as downloaded at run time.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadUrlTask
import com.ralvavan.utils.zave.DownloadRequest
import com.ralvavan.utils.zave.ZaveFile
import java.net.MalformedURLException
import java.util.HashMap

internal class SinglePartTaskConfigurator : TaskConfigurator {

    override var firstPartCompleted: ((zaveId: String, tags: HashMap<String, Any>, firstPartDownloadResult: Boolean) -> Unit) = { _, _, _ -> }
    override var firstPartCompleteEvent: GenericEvent<String> = object : GenericEvent<String> {
        override fun performed(sender: Any?, args: EventArgs<String>?) {
        }
    }
    override var completed: (String, HashMap<String, Any>) -> Unit = { _, _ -> }

    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? {
        // The callback fires before the file is checked or marked, and it fires even if the path
        // turns out to be missing.
        completed.invoke(downloadRequest.zaveId, downloadRequest.tags)
        val downloaded = ZaveFile(finalDestPath)
        // The check guards direct calls. When reached through createDownloadTask, the path already
        // exists.
        if (downloaded.exists()) {
            downloaded.markAsDownloaded()
        }
        // Returning null tells the caller there is nothing left to run.
        return null
    }

    @Throws(MalformedURLException::class)
    override fun createNewDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *> {
        val downloadZave = DownloadUrlTask(context, downloadRequest.url, finalDestPath).also {
            it.tag = downloadRequest.taskTags.map
            it.progressWeight = 100.0
        }
        val endZaveTask = object : Task<String, SimpleProgress, Array<String>?>() {
            @Throws(Exception::class)
            override fun process(params: String): Array<String>? {
                // The check runs after the download, so a download that left no file skips the
                // marking.
                val downloaded = ZaveFile(finalDestPath)
                if (downloaded.exists())
                    downloaded.markAsDownloaded()
                return null
            }
        }.also {
            // The download carries weight 100, against 0.1 for this task.
            it.progressWeight = 0.1

            downloadRequest.endTask?.let { task ->
                it.linkedTo(task, true)
            }
        }

        // The end task runs after the download, and the request's end task, when one is given,
        // runs after that.
        downloadZave.linkedTo(endZaveTask, true)
        downloadZave.globalProgress.setSize(100)

        return downloadZave
    }

}
