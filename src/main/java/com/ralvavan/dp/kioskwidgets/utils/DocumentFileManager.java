/*
 * Downloads files by URL into one document directory, one at a time on a shared single-thread
 * executor, and tracks which identifiers are in flight. DOCUMENT_PATH_DIR is set from the external
 * cache directory of the first non-null context, and getInstance keeps the first instance it
 * builds. downloadFile refuses an empty or pending identifier. downloadFileInTask adds the
 * identifier to _pendingIdentifiers before queuing the task, and postExecute removes it, so
 * isPendingDownload reports true in between. A file that already exists under the same name is not
 * fetched again.
 */
package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.model.DocumentFileItem;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class DocumentFileManager {

    /**
     * Set only while null, so a value assigned before the first getInstance is kept; it ends with
     * File.separator so file names are appended directly.
     */
    public static String DOCUMENT_PATH_DIR;

    private static DocumentFileManager _instance;
    /**
     * Static and single-threaded: queued downloads from any caller run one after another.
     */
    private static IExecutor _executor = new SingleThreadExecutor();

    // pending identifiers download files
    private List<String> _pendingIdentifiers = new ArrayList<>();

    /**
     * Holds only the most recently queued task; earlier ones keep running on the executor.
     */
    private Task<DocumentFileItem, Void> _task;
    private Context _context;

    /**
     * A null context leaves both _context and DOCUMENT_PATH_DIR untouched.
     */
    private DocumentFileManager(Context context) {
        if (context != null) {
            _context = context;

            if (DOCUMENT_PATH_DIR == null) {
                DOCUMENT_PATH_DIR = _context.getExternalCacheDir().getAbsolutePath() + File.separator;
            }
        }
    }

    /**
     * The context of the first call decides the instance; contexts passed later are ignored.
     */
    public static DocumentFileManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DocumentFileManager(context);
        }

        return _instance;
    }

    /**
     * With a directory of "/cache/" and "a.pdf" this gives "/cache/a.pdf"; a null or empty name
     * gives "".
     */
    public String documentFilePath(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            return DocumentFileManager.DOCUMENT_PATH_DIR + fileName;
        }

        return "";
    }

    public boolean documentFileExist(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            String fullPath = documentFilePath(fileName);
            File file = new File(fullPath);
            if (file.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty or null identifier counts as pending, matching the refusal in downloadFile.
     */
    public boolean isPendingDownload(String identifier) {
        return (TextUtils.isEmpty(identifier) || _pendingIdentifiers.contains(identifier));
    }

    /**
     * Download a file
     *
     * @param identifier  The identifier of file
     * @param urlFullPath The URL of the file to download
     * @param fileName    The name of the file in the document directory
     * @return True if the download was started, False if it could not be started
     */
    public boolean downloadFile(String identifier, String urlFullPath, String fileName) {
        // if the identifier is empty or the file is already downloading, return false
        if (TextUtils.isEmpty(identifier) ||
                _pendingIdentifiers.contains(identifier)) {
            return false;
        }

        // True means only that the identifier passed the checks; an empty URL or file name makes
        // downloadFileInTask return without queuing anything.
        downloadFileInTask(identifier, urlFullPath, fileName);
        return true;
    }

    private void downloadFileInTask(final String identifier, final String urlFullPath,
                                    final String fileName) {

        if (TextUtils.isEmpty(identifier) ||
                TextUtils.isEmpty(urlFullPath) ||
                TextUtils.isEmpty(fileName)) {
            return;
        }

        DocumentFileItem item = new DocumentFileItem(identifier, urlFullPath, fileName);
        // Recorded before the task runs, so a second request for the same identifier is refused
        // while the first is queued or running.
        _pendingIdentifiers.add(item.getIdentifier());

        _task = new Task<DocumentFileItem, Void>(item) {
            @Override
            public Void doInBackground() {
                try {
                    // A malformed URL throws MalformedURLException, an IOException, which the
                    // outer catch handles.
                    URL url = new URL(_data.getURL());
                    // Check if file exists locally
                    File file = new File(DOCUMENT_PATH_DIR + _data.getFileName());
                    // An existing file skips the network, so a file with that name is never
                    // refreshed.
                    if (!file.exists()) {
                        URLConnection conn = url.openConnection();
                        BufferedInputStream in = null;
                        FileOutputStream outStream = null;
                        try {
                            in = new BufferedInputStream(conn.getInputStream());
                            outStream = new FileOutputStream(file);
                            IOUtils.copy(in, outStream);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            // Closes the output before deleting the partial file; the second close
                            // in finally is harmless because closeQuietly ignores errors and
                            // nulls.
                            IOUtils.closeQuietly(outStream);
                            file.delete();
                        } finally {
                            IOUtils.closeQuietly(in);
                            IOUtils.closeQuietly(outStream);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void postExecute(Void result) {
                // Dropping the identifier lets the same identifier be requested again, including a
                // retry after a failed download whose partial file was deleted.
                _pendingIdentifiers.remove(_data.getIdentifier());
            }
        };

        _task.executeOnExecutor(_executor);
    }
}
