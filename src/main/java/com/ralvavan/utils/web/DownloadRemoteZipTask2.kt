/*
 * Downloads a zip file from url to a local path as a background task, using an
 * OkHttpZipFileDownloader created with the task. The init block registers one listener on that
 * downloader, which turns its start, progress and finish callbacks into publishProgress calls and
 * removes itself on finish. process checks that a connection of an allowed kind exists and splits
 * the destination into a parent directory and a file name for downloadFile. It maps HTTP errors to
 * a localized Exception, deletes the file if the task was cancelled, and returns the destination
 * path. Because the listener removes itself, only the first download publishes progress.
 */
package com.ralvavan.utils.web

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.R
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.OkHttpZipFileDownloader
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.tasks.Debug
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils
import java.io.File
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.util.EnumSet

class DownloadRemoteZipTask2 @JvmOverloads @Throws(MalformedURLException::class) constructor(context: Context,
                                  url: String,
                                  private var _destPath: String,
                                  downloadImpl: IHttpDownloadUtils? = null) : Task<String, SimpleProgress, String>() {

    /**
     * One downloader per task: the init listener is bound to it, and cancel stops it.
     */
    private var _defaultHttpDownloader: IHttpDownloadUtils = OkHttpZipFileDownloader()

    /**
     * Allowed connection kinds; the secondary constructor replaces this set for its instance.
     */
    private var _type = EnumSet.of(
            ConnectionType.WIFI,
            ConnectionType.MOBILE,
            ConnectionType.ETHERNET,
            ConnectionType.WIMAX)

    var url: String = url
        private set

    /**
     * The application context is kept rather than the caller's, so the task does not hold an
     * Activity alive.
     */
    private var _context: Context = context.applicationContext

    @Throws(MalformedURLException::class)
    constructor(context: Context,
                url: String,
                localDestinationPath: String,
                type: EnumSet<ConnectionType>) : this(context, url, localDestinationPath) {
        // This runs after the primary constructor and init, so it overwrites the default set.
        _type = type
    }

    /**
     * If the file size is set, don't have the compute the max value of the progression when it was determined before starting the download
     * @param fileSize
     */
    fun setFileSize(fileSize: Long) {
        _defaultHttpDownloader.setFileSize(fileSize)
    }

    @Throws(Exception::class)
    override fun process(params: String?): String {

        val begin = SystemClock.uptimeMillis()

        val connectionTypes = NetworkUtils.getAvailableConnection(_context)

        if (connectionTypes.size == 0)
            throw NoNetworkException(_context)

        // If only WIFI is available and _type holds only MOBILE, the set empties and
        // NoActiveNetworkException is thrown.
        connectionTypes.retainAll(_type)
        if (connectionTypes.size == 0)
            throw NoActiveNetworkException(_context)

        try {
            val destFile = File(_destPath)

            val current = System.currentTimeMillis()
            // destFile.parent is null when _destPath is a bare file name with no directory.
            _defaultHttpDownloader.downloadFile(url, destFile.parent, destFile.name)
            println(">>> ${System.currentTimeMillis() - current} ms")
        } catch (notEnoughSpaceDiskException: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            throw notEnoughSpaceDiskException
        } catch (httpResponseException: HttpException) {
            var msg = _context.getString(R.string.download_error)
            val code = httpResponseException.statusCode
            // The status code is added only for codes from 300 to 600 inclusive.
            if (HttpURLConnection.HTTP_MULT_CHOICE <= code && 600 >= code) {
                msg += "\nHTTP Response Error : $code"
            }
            throw Exception(msg)
        } finally {
            // The finally block runs on success, failure and cancellation, so a cancelled download
            // has its file deleted and the indeterminate flag is reset every time.
            if (isCancelled)
                File(_destPath).delete()
            _isIndeterminateProgress = false
        }

        val end = SystemClock.uptimeMillis()

        // Logged in seconds: 2500 ms elapsed logs "Time : 2.5".
        if (com.ralvavan.tasks.Debug.LOGENABLED)
            Log.e("DownloadUrlTask", "Time : " + (end - begin).toFloat() / 1000)

        //return the destPath
        return _destPath
    }

    init {

        // The listener removes itself in onFinish, so any later download by this task publishes no
        // progress.
        _defaultHttpDownloader.addProgressListener(object : IHttpDownloadUtils.ProgressListener {
            override fun onStart(fileSize: Long) {
                // A size of -1 means it is unknown, so progress stays indeterminate until onFinish
                // or process's finally block clears the flag.
                _isIndeterminateProgress = (fileSize == -1L)
                publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", 0))
            }

            override fun onProgress(bytesDownloaded: Int, totalBytes: Int, percentProgress: Float) {
                publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_downloading),
                        FileUtils.byteCountToDisplaySize(bytesDownloaded.toLong()) + " / " + FileUtils.byteCountToDisplaySize(totalBytes.toLong()),
                        percentProgress.toInt()))
            }

            override fun onFinish(bytesDownloaded: Int, totalBytes: Int, complete: Boolean) {
                _isIndeterminateProgress = false
                // Both the downloader's and the task's cancel flags are checked, so a cancelled
                // download never reports finished.
                if (!_defaultHttpDownloader.isCanceled && !isCancelled)
                    publishProgress(SimpleProgress(_context.getString(R.string.download_task_label_download_finished), "", 100))
                _defaultHttpDownloader.removeProgressListener(this)
            }
        })
    }

    /**
     * super.cancel runs first, so isCancelled is already set when the stopped download unwinds
     * into process's finally block, which then deletes the file.
     */
    override fun cancel(interrupt: Boolean) {
        super.cancel(interrupt)
        _defaultHttpDownloader.cancel()
    }

    override fun toString(): String {
        return "[downloadUrlTask url:$url destPath:$_destPath id:$id + tag:$tag]"
    }
}
