/*
 * Builds the task chain for a remote zip download. A DownloadRemoteZipTask writes to
 * finalDestPath, and an end task then creates a ".downloaded" marker file there. The request's own
 * end task, when one is given, is linked after the end task. An existing destination gets the same
 * fresh chain as a new one. None of the three callback properties is invoked here; they hold no-op
 * defaults.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.EventArgs
import com.ralvavan.events.GenericEvent
import com.ralvavan.io.FileExt
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.web.DownloadRemoteZipTask
import com.ralvavan.utils.zave.DownloadRequest
import java.util.HashMap

internal class RemoteZipTaskConfigurator : TaskConfigurator {

    /**
     * No-op default; set by callers, but this class never invokes it.
     */
    override var firstPartCompleted: ((zaveId: String, tags: HashMap<String, Any>, firstPartDownloadResult: Boolean) -> Unit) = { _, _, _ -> }
    override var firstPartCompleteEvent: GenericEvent<String> = object : GenericEvent<String> {
        override fun performed(sender: Any?, args: EventArgs<String>?) {
        }
    }
    override var completed: (String, HashMap<String, Any>) -> Unit = { _, _ -> }

    /**
     * Nothing is resumed or skipped: an existing destination gets a full new chain.
     */
    override fun createDownloadTaskFromZavePartiallyDownloaded(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? =
            createNewDownloadTask(context, finalDestPath, downloadRequest)

    override fun createNewDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *> {
        val remoteZipTask = DownloadRemoteZipTask(context, downloadRequest.url, finalDestPath).also {
            it.tag = downloadRequest.taskTags.map
            // The download carries weight 100, against 0.1 for the end task.
            it.progressWeight = 100.0
        }

        val endZaveTask = object : Task<String, SimpleProgress, Array<String>?>() {
            @Throws(Exception::class)
            override fun process(params: String): Array<String>? {
                // Marker file telling that the download has finished
                FileExt("$finalDestPath/.downloaded").createNewFileIfNotExists()
                // The params value is ignored, and null is the only result.
                return null
            }
        }.also {
            it.progressWeight = 0.1
            downloadRequest.endTask?.let { task ->
                it.linkedTo(task, true)
            }
        }

        remoteZipTask.linkedTo(endZaveTask, true)
        // The download's global progress is sized at 100.
        remoteZipTask.globalProgress.setSize(100)

        return remoteZipTask
    }

}
