/*
 * Runs a zip download as a pausable background task. process builds a RemoteZipDownloader for url
 * and destinationPath, wires its start, progress and finish events to publishProgress, checks that
 * a connection of an allowed kind exists, then downloads and returns destinationPath. Disk-space
 * errors pass through unchanged, while HTTP errors become a plain Exception with a localized
 * message. Until process runs, remoteZipDownloader is null, and cancel and pauseProcessing then
 * only reach the base class.
 */
package com.ralvavan.utils.web

import android.content.Context
import com.ralvavan.exceptions.NoActiveNetworkException
import com.ralvavan.exceptions.NoNetworkException
import com.ralvavan.framework.R
import com.ralvavan.framework.utils.io.FileUtils
import com.ralvavan.framework.utils.net.IHttpDownloadUtils
import com.ralvavan.framework.utils.net.download.RemoteZipDownloader
import com.ralvavan.framework.utils.net.exceptions.HttpException
import com.ralvavan.tasks.SimpleProgress
import com.ralvavan.tasks.Task
import com.ralvavan.utils.net.ConnectionType
import com.ralvavan.utils.net.NetworkUtils
import java.net.HttpURLConnection
import java.util.EnumSet

class DownloadRemoteZipTask(private val context: Context,
                            val url: String,
                            val destinationPath: String) : Task<String, SimpleProgress, String>() {

    companion object {
        /**
         * Connection kinds the download may use; it is shared by every instance because it lives
         * in the companion object.
         */
        private var type: EnumSet<ConnectionType> = EnumSet.of(
                ConnectionType.WIFI,
                ConnectionType.MOBILE,
                ConnectionType.ETHERNET,
                ConnectionType.WIMAX)
    }

    /**
     * A new downloader is created on each process call and kept here so that cancel and
     * pauseProcessing can stop it.
     */
    var remoteZipDownloader: RemoteZipDownloader? = null

    override fun canBePaused(): Boolean = true

    @Throws(InterruptedException::class)
    override fun process(params: String?): String {
        remoteZipDownloader = RemoteZipDownloader(url, destinationPath)

        // Handlers are registered before download() is called, so events raised during the
        // download reach publishProgress.
        remoteZipDownloader?.let {
            it.startEvent += {
                publishProgress(SimpleProgress("Downloading...", "", it.percentProgress.toInt()))
            }
            // The detail text is the formatted downloaded size, a slash, then the formatted total
            // size.
            it.progressEvent += {
                publishProgress(SimpleProgress(context.getString(R.string.download_task_label_downloading),
                        FileUtils.byteCountToDisplaySize(it.bytesDownloaded.toLong()) + " / " + FileUtils.byteCountToDisplaySize(it.totalBytes.toLong()),
                        it.percentProgress.toInt()))
            }
            // The percentage is forced to 100, whatever the downloader reports.
            it.finishEvent += {
                publishProgress(SimpleProgress(context.getString(R.string.download_task_label_downloading),
                        FileUtils.byteCountToDisplaySize(it.bytesDownloaded.toLong()) + " / " + FileUtils.byteCountToDisplaySize(it.totalBytes.toLong()),
                        100))
            }
        }

        //Check internet connection
        checkNetworkConnection()

        try {
            val current = System.currentTimeMillis()
            remoteZipDownloader?.download()
            println(">>> ${System.currentTimeMillis() - current} ms")
        } catch (notEnoughSpaceDiskException: IHttpDownloadUtils.NotEnoughSpaceDiskException) {
            // Rethrown unchanged rather than wrapped like the HTTP errors below.
            throw notEnoughSpaceDiskException
        } catch (httpResponseException: HttpException) {
            var text = context.getString(R.string.download_error)
            val code = httpResponseException.statusCode
            // The code is appended only from 300 (HTTP_MULT_CHOICE) to 600 inclusive: a 404 adds
            // "HTTP Response Error : 404", while 200 or 601 leaves the message alone.
            if (HttpURLConnection.HTTP_MULT_CHOICE <= code && 600 >= code) {
                text += "\nHTTP Response Error : " + code
            }
            throw Exception(text)
        }

        return destinationPath
    }

    /**
     * There are two distinct failures: no connection at all, or connections that all lie outside
     * type. retainAll changes the set returned by NetworkUtils in place.
     */
    private fun checkNetworkConnection() {
        //Check internet connection
        val connectionTypes = NetworkUtils.getAvailableConnection(context)
        if (connectionTypes.size == 0)
            throw NoNetworkException(context)
        connectionTypes.retainAll(type)
        if (connectionTypes.size == 0)
            throw NoActiveNetworkException(context)
    }

    override fun cancel(interrupt: Boolean) {
        super.cancel(interrupt)
        remoteZipDownloader?.cancel()
    }

    override fun pauseProcessing() {
        super.pauseProcessing()
        // Pausing stops the downloader the same way cancel does; a later process call builds a
        // fresh downloader.
        remoteZipDownloader?.cancel()
    }
}
