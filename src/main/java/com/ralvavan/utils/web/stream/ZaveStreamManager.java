package com.ralvavan.utils.web.stream;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.framework.utils.net.BaseHttpFileDownloader;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.util.ZaveStreamDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

/**
 * Manages the streamed download of a zave from a remote zip.
 */
@SuppressFBWarnings("NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE")
public class ZaveStreamManager {

    private static final String LOG_TAG = "ZaveStreamManager";

    /** The url */
    private String _url, _baseUrl;

    /** The zave destination */
    private String _zaveDestination;

    /** The RemoteZip */
    private RemoteZip _zip;

    /** The Context. */
    private Context _context;

    /** The download manager */
    private ZaveStreamDownloadManager _downloadManager;

    /** The zave file. */
    private ZaveFile _zaveFile;

    /** The streamable flag. */
    private boolean _streamable, _enableManager;

    /**
     * _totalSize holds the compressed bytes already on disk plus those reported by stream
     * callbacks since.
     */
    private long _totalSize;
    /**
     * _zaveSize holds the total compressed size of all zip entries. It is set by getRemoteZip().
     */
    private long _zaveSize;

    private StreamGlobalProgressListener _progressListener;

    private static ZaveStreamManager _instance;

    private ZaveStreamManager(final Context context, String url, final String zaveDestination, final boolean enableManager) {
        _context = context.getApplicationContext();
        _zaveDestination = zaveDestination;
        _url = url;
        _baseUrl = _url;

        // isStreamable(url) sends a blocking HTTP HEAD request, so building the manager does
        // network I/O. An empty url skips the request and leaves the manager non-streamable.
        _streamable = !_url.isEmpty() && isStreamable(_url);

        _enableManager = enableManager;

        _totalSize = 0;
        _zaveSize = 0;

        _progressListener = null;

        _zaveFile = new ZaveFile(_zaveDestination, null);

        // An archive already marked as downloaded returns here. This skips the remote zip, the
        // size check and initmanager(), so _downloadManager stays null even when enableManager is
        // true.
        if (_zaveFile.isDownloaded()) {
            return;
        }

        try {
            final RemoteZip zip = getRemoteZip();
            if (zip == null) {
                return;
            }

            // Case of the destination already contains files, we then compare the total compressed files size
            _totalSize = downloadedFileCompressedSize();
            // downloadedFileCompressedSize() reads the cached _zip, so getRemoteZip() must run
            // first. Otherwise the sum would be 0.
            if (_totalSize != zip.getTotalSize()) {
                start();
            } else {
                _zaveFile.markAsDownloaded();
            }
        } catch (final MalformedURLException | FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        // The manager is only set up on paths that reach here, that is, when the archive is not
        // yet marked as downloaded.
        if (enableManager) {
            initmanager();
        }
    }



    public static boolean isStreamable(final String remoteFile) {
        boolean streamAble = false;
        try {
            streamAble = isAllowingRange(remoteFile);
        } catch (final IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return streamAble;
    }

    /**
     * Check whether remote file support byte ranges.
     * @return true if allowing range
     * @throws IOException if the request fails or the response is not successful
     */
    private static boolean isAllowingRange(final String remoteFile) throws IOException {
        boolean rangeFound = false;

        // create an http client and a HEAD request for testing byte ranges
        final OkHttpClient client = new OkHttpClient();

        // HEAD fetches only headers, so checking range support does not download the archive.
        final Request request = new Request.Builder().url(remoteFile).head().build();

        // execute http HEAD
        final Response response = client.newCall(request).execute();
        // A non-2xx reply is turned into an IOException. isStreamable() logs it and treats the
        // file as not streamable.
        if (!response.isSuccessful()) {
            IOUtils.closeQuietly(response);
            throw new IOException("Unexpected code " + response);
        }

        // A missing content-length header counts as 0 here.
        if ( Long.parseLong(response.header("content-length","0")) <= 0) {
            IOUtils.closeQuietly(response);
            return rangeFound;
        }

        // get response headers and set if server accepts the byte range header
        rangeFound = response.header("Accept-Ranges", "none").equals("bytes") ||
                response.header("accept-ranges", "none").equals("bytes") ||
                response.headers().toString().toLowerCase().contains("accept-ranges");

        IOUtils.closeQuietly(response);
        return rangeFound;
    }

    /**
     * Initialize the stream manager with the zaveId of the specific url
     */
    public static ZaveStreamManager initialize(final Context context, final String url, final String zaveDestination, final boolean enableManager) {
        // Each call replaces the singleton, even if one already exists.
        _instance = new ZaveStreamManager(context, url, zaveDestination, enableManager);
        return _instance;
    }

    /**
     * Initialize with empty values ("" or 0)
     */
    public static ZaveStreamManager initializePoorInstance(final Context context) {
        // Unlike initialize(), this keeps any existing instance. A new one has an empty url, so it
        // is never streamable and getRemoteZip() returns null.
        if (_instance == null) {
            // With empty values, no network request or remote zip is made, and the manager is not
            // enabled.
            _instance = new ZaveStreamManager(context, "", "", false);
        }
        return _instance;
    }

    /**
     * GetInstance
     * @return the instance
     * @throws NotInitializedException if the manager was not initialized
     */
    public static ZaveStreamManager getInstance() throws NotInitializedException {
        // getInstance() also throws after cancel(), because cancel() clears the singleton.
        if (_instance == null) {
            throw new NotInitializedException("ZaveStreamManager isn't initialized");
        }
        return _instance;
    }

    /**
     * Initialize the manager for the specific url
     */
    private void initmanager() {
        if (_enableManager) {
            //first download files.db at the beginning.
            try {
                // files.db is fetched synchronously before the download manager exists. The
                // manager is then attached as the zip's observer, so later downloads are reported
                // to it.
                blockingDownload(_zaveDestination + "/files.db");
                _downloadManager = new ZaveStreamDownloadManager(this);
                getRemoteZip().setObserver(_downloadManager);
            } catch (MalformedURLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Create root folder and put .streamable file if the remote file is streamable
     *
     * @throws MalformedURLException
     * @throws FileNotFoundException
     */
    public void start() throws MalformedURLException, FileNotFoundException {

        // Non-streamable archives get no destination folder and no ".streamable" marker.
        if (!isStreamable()) {
            return;
        }

        // Create the directory of destination and .streamable file
        createDestinationDir();
        // The marker file is only created when missing. A creation failure is logged, not thrown.
        createStreamableFile();
    }

    /**
     * Create the destination directory if it does not exist
     */
    private void createDestinationDir() {
        final File finalZaveFile = new File(_zaveDestination);
        if (!finalZaveFile.exists()) {
            finalZaveFile.mkdirs();
        }
    }

    /**
     * Create the .streamable file
     */
    private void createStreamableFile() {
        final File streamableFile = new File(_zaveDestination + File.separator + ".streamable");
        if (!streamableFile.exists()) {
            try {
                streamableFile.createNewFile();
            } catch (IOException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Gets the remote file given the local filename.
     *
     * @param path the path
     * @return the file
     */
    public InputStream getFile(final String path) {
        final File file = new File(path);
        return getFile(file);
    }

    /**
     * Gets the remote file given the local filename.
     *
     * @param file the file
     * @return the file
     */
    public InputStream getFile(final File file) {

        try {
            return getRemoteZip().getStream(file, new StreamProgressListener() {
                @Override
                public void onFileDownload(long size) {
                    // This accumulates on top of the already-downloaded compressed size, so
                    // listeners see progress as (_totalSize, _zaveSize). Both values are
                    // compressed byte counts.
                    _totalSize += size;
                    if (_progressListener != null) {
                        _progressListener.onFileDownload(_totalSize, _zaveSize);
                    }
                }
            });
        } catch (SocketTimeoutException e) {
            Intent requestErrorIntent = new Intent(RequestManager.INTENT_NAME_ERROR);
            requestErrorIntent.putExtra(RequestManager.INTENT_TYPE_ERROR, e);
            requestErrorIntent.putExtra(RequestManager.INTENT_VOLLEY_ERROR, e);

            LocalBroadcastManager.getInstance(_context).sendBroadcast(requestErrorIntent);
            return null;
        } catch (SocketException | UnknownHostException | InterruptedIOException e) {
            return null;
        } catch (IOException e) {
            Intent requestErrorIntent = new Intent(RequestManager.INTENT_NAME_ERROR);
            requestErrorIntent.putExtra(RequestManager.INTENT_TYPE_ERROR, e);
            requestErrorIntent.putExtra(RequestManager.INTENT_VOLLEY_ERROR, e);

            LocalBroadcastManager.getInstance(_context).sendBroadcast(requestErrorIntent);
            return null;
        }
    }

    /**
     * Sets the download as done
     */
    public void markAsDownloaded() {
        _zaveFile.markAsDownloaded();
    }

    /**
     * Blocking download. The calling Thread will be blocked until the File has finished downloading. Stream until file is copied to disk.
     *
     * @param path the path
     * @return the File
     */
    public File blockingDownload(final String path) {
        // The stream returned by getFile is discarded. The returned File points at the path
        // whatever the outcome, so callers must check that it exists.
        getFile(path);
        return new File(path);
    }

    /**
     * Gets the zip from the web.
     *
     * @return the zip, or null if there is no url
     * @throws MalformedURLException
     */
    public RemoteZip getRemoteZip() throws MalformedURLException {
        if (TextUtils.isEmpty(_url)) {
            return null;
        } else {
            // The RemoteZip is cached and rebuilt only when the url changes. A zip built for an
            // older url is never reused.
            if (_zip == null) {
                _zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
            } else {
                if (!_zip.getUrl().equals(_url)) {
                    _zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
                }
            }
            try {
                // The total compressed size is refreshed on every call. A failure keeps the
                // previous value, which is 0 at first.
                _zaveSize = _zip.getZipModel().getCompressedSizeTotal();
            } catch (IOException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }

            return _zip;
        }
    }

    /**
     * Check if file exists in the zip file
     *
     * @return false if root file not streamable, otherwise check if file exists.
     */
    public boolean remoteFileExists(final String fileName) {
        // Return false for root file not streamable
        if (!_streamable) {
            // When the root is not streamable, the remote zip is never contacted.
            return false;
        }

        RemoteZip zip = null;

        try {
            zip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return zip.fileExists(fileName);
    }

    /**
     * Check if file is a directory in the zip file
     *
     * @return false if root file not streamable, otherwise check finds whether the file is a directory.
     */
    public boolean isRemoteDirectory(final String filename) {
        // Return false for root file not streamable
        if (!_streamable) {
            return false;
        }

        RemoteZip zip = null;

        try {
            zip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return zip.isDirectory(filename);
    }

    /**
     * Gets file Length on remote zip.
     *
     * @param fileName the file name
     * @return the file Length
     */
    public long getRemoteFileLength(final String fileName) {

        // Return local length if root file not streamable
        if (!_streamable) {
            // When the root is not streamable, the path is treated as a local file. A missing file
            // gives length 0.
            return new File(fileName).length();
        }

        RemoteZip zip = null;
        try {
            zip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return zip.fileLength(fileName);
    }

    /**
     * Verify if toLookFor exists in the tmp directory.
     *
     * @param toLookFor the relative path in the zip. Also contains relative path of a parent directory
     * @return The absolute path of toLookFor if it exists as a tmp, null otherwise
     */
    public String localFileExistsAsTmp(final String toLookFor) {
        final String tmpPath = buildTmpPath();
        final File tmp = new File(tmpPath);
        String tmpExists = null;
        final File[] tmpFiles = tmp.listFiles();
        if (tmpFiles == null) {
            return null;
        }
        for (int i = 0; i < tmpFiles.length; i++) {

            final File currentFile = tmpFiles[i];
            // This is a substring match on the full path, and the last matching entry in listing
            // order wins.
            if (currentFile.getPath().contains(toLookFor) || currentFile.getPath().equals(toLookFor)) {
                tmpExists = currentFile.getPath();
            }
        }
        return tmpExists;
    }

    /**
     * Look for toLookFor inside the remote file, if not in it, we check if it already exists as a tmp.
     *
     * @throws MalformedURLException
     */
    public boolean tmpOrRemoteFileExists(final String toLookFor) throws MalformedURLException {
        // The remote zip is checked first. The temp directory is only scanned when the remote
        // lookup says no.
        return (remoteFileExists(toLookFor) || !TextUtils.isEmpty(localFileExistsAsTmp(toLookFor)));
    }

    /**
     * Verify file integrity in the destination folder.
     *
     * @return List of files missing from the destination folder
     */
    public List<String> checkDownloadIntegrity() {
        List<String> notDownloaded = new ArrayList<>();

        try {
            for (FileHeader fileHeader : getRemoteZip().getAllFilesHeader()) {
                if (!fileHeader.isDirectory()) {
                    // Directory entries are skipped. The result lists the local paths of regular
                    // files that are not yet on disk. An empty list means every file is present.
                    final File zaveFile = new File(_zaveDestination + File.separator + fileHeader.getFileName());

                    if (!zaveFile.exists()) {
                        notDownloaded.add(zaveFile.getPath());
                    }
                }
            }
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return notDownloaded;
    }

    /**
     * Build the Tmp Path.
     *
     * @return the tmp path
     */
    public String buildTmpPath() {
        final String md5 = BaseHttpFileDownloader.md5(_url);
        final String destination = _zaveDestination;
        // The temp directory sits beside the destination, named after the parent path plus the
        // url's md5. For example, "/a/b/zave" becomes "/a/b.<md5>". The destination must contain a
        // separator.
        return destination.substring(0, destination.lastIndexOf(File.separator)) + "." + md5;
    }

    /**
     * Gets the compressed size of all file that have already downloaded
     *
     * @return the size
     */
    public long downloadedFileCompressedSize() {
        long totalDownloadedSize = 0;

        try {
            List<FileHeader> fileHeaderList = null;
            // This uses the cached zip only. Before getRemoteZip() has run, the result is 0.
            if (_zip != null && _zip.getZipModel() != null) {
                fileHeaderList = _zip.getZipModel().getLocalFileHeaderList();
            }
            if (fileHeaderList != null) {
                for (FileHeader fileHeader : fileHeaderList) {
                    File file = new File(_zaveDestination + File.separator + fileHeader.getFileName());
                    boolean exists = file.exists();
                    if (exists) {
                        // Compressed sizes are summed, not extracted sizes, so the result can be
                        // compared to zip.getTotalSize() and _zaveSize.
                        totalDownloadedSize += fileHeader.getCompressedSize();
                    }
                }
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return totalDownloadedSize;
    }

    /**
     * This reports the current totals without changing them. It does nothing when no listener is
     * set.
     */
    public void notifyProgress() {
        if (_progressListener != null) {
            _progressListener.onFileDownload(_totalSize, _zaveSize);
        }
    }

    /**
     * Cancel the manager
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public void cancel() {
        // The download manager is cancelled before the references are cleared, so any running work
        // is stopped first.
        cancelManager();
        _downloadManager = null;
        _zip = null;
        _progressListener = null;
        // This drops the singleton, so the next user must call initialize again.
        _instance = null;
    }

    public void cancelManager() {
        if (_downloadManager != null) {
            _downloadManager.cancel();
        }
    }

    public String getZaveDestination() {
        return _zaveDestination;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isStreamable() {
        return _streamable;
    }

    public String getZaveId() {
        // The zave id is the last "/" segment of the destination. For example, "/data/zaves/123"
        // gives "123". An empty destination gives "".
        String[] split = _zaveDestination.split("/");
        return split[split.length - 1];
    }

    public Context getContext() {
        return _context;
    }

    public ZaveStreamDownloadManager getDownloadManager() {
        return _downloadManager;
    }

    public void setGlobalProgressListener(StreamGlobalProgressListener listener) {
        _progressListener = listener;
        // The new listener is called at once with the current totals. It must not be null.
        listener.onFileDownload(_totalSize, _zaveSize);
    }

    public void setProgressFinish() {
        if (_progressListener != null) {
            // Passing (1, 1) reports completion as a full ratio, whatever the real byte counts
            // are.
            _progressListener.onFileDownload(1, 1);
        }
    }

    /**
     * The Interface StreamProgressListener. Listener to have notification of the size downloaded for a specific file.
     */
    public interface StreamProgressListener {

        /**
         * On file download callback for a specific file.
         *
         * @param size the size downloaded
         */
        public void onFileDownload(long size);
    }

    /**
     * Interface to have notification of the total progress of the download.
     *
     */
    public interface StreamGlobalProgressListener {

        /**
         * On file download.
         *
         * @param totalDownloaded the total downloaded
         * @param totalSize       the total size
         */
        public void onFileDownload(final long totalDownloaded, final long totalSize);
    }

}
