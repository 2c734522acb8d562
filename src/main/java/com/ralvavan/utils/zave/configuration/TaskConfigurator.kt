/*
 * Sets the contract each download configurator follows. There are three callback slots and two
 * builder methods. createDownloadTask picks a builder based on whether anything already exists at
 * the destination path.
 */
package com.ralvavan.utils.zave.configuration

import android.content.Context
import com.ralvavan.events.GenericEvent
import com.ralvavan.tasks.Task
import com.ralvavan.utils.zave.DownloadRequest
import java.io.File
import java.net.MalformedURLException
import java.util.HashMap

internal interface TaskConfigurator {

    var firstPartCompleted: ((zaveId: String, tags: HashMap<String, Any>, firstPartDownloadResult: Boolean) -> Unit)
    var completed: (String, HashMap<String, Any>) -> Unit
    var firstPartCompleteEvent: GenericEvent<String>

    @Throws(MalformedURLException::class)
    fun createDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>? {
        // Any existing file or directory counts as partial, even a complete one. Which builder
        // runs then decides whether a task is returned or null.
        return if (isZavePartiallyDownloaded(finalDestPath))
            createDownloadTaskFromZavePartiallyDownloaded(context, finalDestPath, downloadRequest)
        else
            createNewDownloadTask(context, finalDestPath, downloadRequest)
    }

    @Throws(MalformedURLException::class)
    fun createNewDownloadTask(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>

    /**
     * The result is nullable so an implementation can report that nothing needs to run.
     */
    fun createDownloadTaskFromZavePartiallyDownloaded(context: Context, finalDestPath: String, downloadRequest: DownloadRequest): Task<*, *, *>?

    private fun isZavePartiallyDownloaded(destPath: String) = File(destPath).exists()
}
