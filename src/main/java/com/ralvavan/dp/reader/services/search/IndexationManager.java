package com.ralvavan.dp.reader.services.search;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.HashMap;

/**
 * Manager which regroups all indexation tasks of the kiosk.
 */
public class IndexationManager {

    static {
        // The service class loads the same native library, so either class can be loaded first.
        System.loadLibrary("sqliteX");
    }

    private Context _context;
    private ResultReceiver _resultReceiver;
    /**
     * Makes sure the receiver is attached to the first centralization request only.
     */
    private boolean _resultReceiverBind = false;

    /**
     * Constructor.
     * In this context, the listener isn't bind to the
     * Activity which launches the task. So, no need, the task has to be
     * entirely done in background.
     *
     * @param context Application context.
     */
    public IndexationManager(Context context) {
        _context = context;
    }

    /**
     * Constructor.
     * In this context, a listener is bind to the
     * Activity which launches the task.
     * The completion, progression and error are reported.
     *
     * @param context        Application context.
     * @param resultReceiver Listener on the task progression of the service
     */
    public IndexationManager(Context context, ResultReceiver resultReceiver) {
        this(context);
        _resultReceiver = resultReceiver;
    }

    /**
     * Method to launch the indexation of a missing Zave
     *
     * @param folderPath Zave folder path
     * @param greedy     Greedy mode (all the document needs to be indexed)
     */
    public void requestCentralization(String folderPath, boolean greedy) {
        Intent callbackIntent = new Intent(_context, KioskSearchIntentService.class);

        // Later requests carry no receiver. The service replaces its receiver with whatever each
        // request holds, so those requests report no progress.
        if (_resultReceiver != null && !_resultReceiverBind) {
            callbackIntent.putExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER, _resultReceiver);
            _resultReceiverBind = true;
        }

        callbackIntent.putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.CENTRALIZED_INDEX);

        // Greedy requests get priority 1 and mark the issue as fully indexed. Other requests get
        // priority 2 and leave it unmarked.
        if (greedy) {
            // The priority key is a literal string. It must be spelled the same in every request
            // here.
            callbackIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 1);
            callbackIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST, KioskSearchIntentService.INDEX_COMPLETE);
        } else {
            callbackIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 2);
            callbackIntent.putExtra(KioskSearchIntentService.COMPLETE_REQUEST, KioskSearchIntentService.INDEX_NO_COMPLETE);
        }

        callbackIntent.putExtra(KioskSearchIntentService.DOC_PATH, folderPath);

        _context.startService(callbackIntent);
    }

    /**
     * Method to launch the copy of the indexation of the downloaded zaves
     *
     * @param cacheFolderPath CacheFolder path of the zave.
     */
    public void requestDBCopy(String cacheFolderPath) {
        Intent callbackIntent = new Intent(_context, KioskSearchIntentService.class);
        callbackIntent.putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.COPY_INDEX);
        callbackIntent.putExtra(KioskSearchIntentService.CACHE_PATH, cacheFolderPath);
        // Copy and delete requests both use priority 3.
        callbackIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        _context.startService(callbackIntent);
    }

    /**
     * Method to launch the deletion of the indexation of an issue
     *
     * @param issueId         issue ID
     * @param cacheFolderPath CacheFolder path of the zave.
     */
    public void requestDeleteIssueDB(String issueId, String cacheFolderPath) {
        Intent callbackIntent = new Intent(_context, KioskSearchIntentService.class);
        callbackIntent.putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.DELETE_INDEX);
        callbackIntent.putExtra(KioskSearchIntentService.ISSUE_ID, issueId);
        callbackIntent.putExtra(KioskSearchIntentService.CACHE_PATH, cacheFolderPath);
        callbackIntent.putExtra("AndroidRalvavan.SearchRequest_Priority", 3);
        _context.startService(callbackIntent);
    }

    /**
     * Listener for the zaves Indexation
     *
     * @param cacheFolder Cache folder of the zaves
     *
     * @return a listener launching the indexation once a zave is unzipped
     */
    public ZaveDownloadManager.ZaveDownloadManagerListener addCompleteUnzipListener(String cacheFolder) {
        return new UnzipListener(cacheFolder);
    }

    /**
     * Listener on the download manager
     */
    class UnzipListener implements ZaveDownloadManager.ZaveDownloadManagerListener {

        private String _cacheFolder;

        public UnzipListener(String cacheFolder) {
            _cacheFolder = cacheFolder;
        }

        @Override
        public void onProgressChanged(String identifier, HashMap<String, Object> userdata, int progress, int total) {
        }

        @Override
        public void onCompleted(String identifier, HashMap<String, Object> userdata) {
            // No separator is inserted, so the cache folder must end with one. For example,
            // "/cache/" + "123" gives "/cache/123".
            String path = _cacheFolder + identifier;
            // A finished unzip always triggers a greedy (complete) indexation.
            requestCentralization(path, true);
        }

        @Override
        public void onCanceled(String identifier, HashMap<String, Object> userdata) {
            // A cancelled download removes that issue's entries from the centralized index, using
            // the identifier as the issue ID.
            requestDeleteIssueDB(identifier, _cacheFolder);
        }

        @Override
        public void onExceptionOccurred(String identifier, HashMap<String, Object> userdata, Exception e) {
        }

        @Override
        public void onFirstPartCompleted(String identifier, HashMap<String, Object> userdata, boolean isUpdate) {
        }
    }

    /**
     * After this, any request method fails with a NullPointerException. Listeners already returned
     * still point at this manager.
     */
    public void release() {
        _context = null;
        _resultReceiver = null;
    }
}
