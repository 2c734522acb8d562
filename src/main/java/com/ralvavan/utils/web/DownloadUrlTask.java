/*
 * Downloads one URL to a destination file path as a Task, publishing SimpleProgress updates and
 * returning the destination path. The constructor takes a given downloader or creates one from a
 * class named in a string resource, and it hooks a listener that turns download callbacks into
 * published progress. process checks that an allowed connection type is available, then downloads,
 * turning HTTP errors into a plain exception with a readable message. cancel stops both the task
 * and the downloader, and a cancelled download has its destination file deleted.
 */
package com.ralvavan.utils.web;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.exceptions.NoActiveNetworkException;
import com.ralvavan.exceptions.NoNetworkException;
import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;

/**
 * Downloads a URL into a destination file.
 */
public class DownloadUrlTask extends Task<String, SimpleProgress, String>
{

    private static final String LOG_TAG = "DownloadUrlTask";
    protected String _url;
    protected String _destPath;
    protected IHttpDownloadUtils _defaultHttpDownloader;
    /**
     * This field is static, so the resolved downloader class is shared by every instance and
     * looked up from resources only until a lookup succeeds.
     */
    protected static Class _defaultHttpDownloaderClass;

    protected Context _context;
    /**
     * These are the connection types the download may use; four are allowed by default, and the
     * EnumSet constructor replaces the set.
     */
    protected EnumSet<ConnectionType> _type = EnumSet.of(ConnectionType.WIFI, ConnectionType.MOBILE, ConnectionType.ETHERNET, ConnectionType.WIMAX);
    
    public DownloadUrlTask(final Context context, final String url, final String destPath)
            throws MalformedURLException
    {
        this(context, url, destPath, (IHttpDownloadUtils)null);
    }
    
    public DownloadUrlTask(final Context context, final String url, final String destPath, IHttpDownloadUtils downloader)
            throws MalformedURLException
    {
        super();
        _defaultHttpDownloader = (downloader == null) ? createHttpDownloader(context) : downloader;
        _url = url;
        _destPath = destPath;
        // The application context is kept rather than the caller's, so the task does not hold an
        // activity for the length of the download.
        _context = context.getApplicationContext();


        _defaultHttpDownloader.addProgressListener(new IHttpDownloadUtils.ProgressListener()
        {
            @Override
            public void onStart(long totalBytes)
            {
                // A total of -1 marks an unknown length and switches the task to indeterminate
                // progress.
                _isIndeterminateProgress = totalBytes == -1;

                publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading), "", 0));
            }

            @Override
            public void onProgress(int totalDownloadedBytes, int total, float downloadPercentage)
            {
                // The percentage is truncated to an int, so 99.9 is shown as 99; the detail line
                // reads as the downloaded size over the total size.
                publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_downloading),
                        FileUtils.byteCountToDisplaySize(totalDownloadedBytes) + " / " + FileUtils.byteCountToDisplaySize(total),
                        (int) downloadPercentage));
            }

            @Override
            public void onFinish(int totalDownloadedBytes, int totalBytes, boolean error)
            {
                _isIndeterminateProgress = false;

                // The final 100% update is skipped when either the downloader or the task was
                // cancelled.
                if (!_defaultHttpDownloader.isCanceled() && !isCancelled())
                    publishProgress(new SimpleProgress(_context.getString(R.string.download_task_label_download_finished), "", 100));

                // The listener unregisters itself after the first finish, so the downloader
                // reports no further progress to this task.
                _defaultHttpDownloader.removeProgressListener(this);
            }

        });
    }
    
    public DownloadUrlTask(final Context context, final String url, final String destPath, EnumSet<ConnectionType> type)
            throws MalformedURLException
    {
        this(context, url, destPath);
        _type = type;
    }

    private IHttpDownloadUtils createHttpDownloader(Context context) {
        IHttpDownloadUtils downloadUtille = null;
        if (_defaultHttpDownloaderClass == null) {
            try {
                String className = context.getString(R.string.default_http_downloader);
                if (!TextUtils.isEmpty(className)) {
                    // If the lookup fails, the static field stays null and the next instance
                    // retries it.
                    _defaultHttpDownloaderClass = Class.forName(className);
                }
            } catch (ClassNotFoundException e1) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e1);
            }
        }
        try {
            if (_defaultHttpDownloaderClass != null) {
                // newInstance needs an accessible no-argument constructor, and the class must
                // implement IHttpDownloadUtils; instantiation failures are logged and end in the
                // HttpDownloadUtils fallback below.
                downloadUtille = (IHttpDownloadUtils)_defaultHttpDownloaderClass.newInstance();
            }
        } catch (InstantiationException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        } catch (IllegalAccessException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", e);
        }

        if (downloadUtille == null) {
            downloadUtille = new HttpDownloadUtils();
        }

        return downloadUtille;
    }

    public void setFileSize(long fileSize)
    {
        if(_defaultHttpDownloader != null)
            _defaultHttpDownloader.setFileSize(fileSize);
    }

    @Override
    protected String process(String input) throws Exception
    {
        long beginTime = SystemClock.uptimeMillis();

        EnumSet<ConnectionType> connectionEnumSet = NetworkUtils.getAvailableConnection(_context);
        if (connectionEnumSet.size() == 0)
            throw new NoNetworkException(_context);

        // Having no connection at all gives NoNetworkException, while having connections of none
        // of the allowed types gives NoActiveNetworkException.
        connectionEnumSet.retainAll(_type);
        if (connectionEnumSet.size() == 0)
            throw new NoActiveNetworkException(_context);

        try
        {
            File tempFiledownloaded = new File(_destPath);
            // The destination is split into a directory and a file name, so "/data/x/a.zip"
            // downloads into "/data/x" as "a.zip".
            _defaultHttpDownloader.downloadFile(_url, tempFiledownloaded.getParent(), tempFiledownloaded.getName());
        }

        catch (HttpException httpException)
        {
            String message = _context.getString(R.string.download_error);

            int statusCode = httpException.getStatusCode();

            // Codes from 300 to 600 inclusive are appended, so a 404 yields the download_error
            // text plus a line with 404; other codes give the text alone.
            if (statusCode >= 300 && statusCode <= 600)
                message += "\nHTTP Response Error : " + statusCode;

            throw new Exception(message);
        }
        finally
        {
            // This block runs on success and on any exception; it removes the partial file after a
            // cancellation and clears the indeterminate flag.
            if(isCancelled()) {
                new File(_destPath).delete();
            }

            
            _isIndeterminateProgress = false;
        }

        long endTime = SystemClock.uptimeMillis();
        if (Debug.LOGENABLED)
            Log.e(LOG_TAG, "Time : " + (float) (endTime - beginTime) / 1000.0f);

        return _destPath;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        super.cancel(mayInterruptIfRunning);
        if (_defaultHttpDownloader != null) {
            // The cancellation is passed on to the downloader, whose isCanceled state the finish
            // callback also checks.
            _defaultHttpDownloader.cancel();
        }
    }

    public String getUrl()
    {
        return _url;
    }

    @Override
    public String toString()
    {
        return "[downloadUrlTask url:" + _url + " destPath:" + _destPath+ " id:"+getId() +" + tag:" + getTag() + "]";
    }
}
