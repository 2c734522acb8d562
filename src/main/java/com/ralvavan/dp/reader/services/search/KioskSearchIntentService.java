/*
 * Handles queued search-index requests one intent at a time and picks among three kinds by the
 * REQUEST_IN extra: indexing one document folder, deleting an issue's entries from the centralized
 * index database, and copying the hidden per-issue index databases found under a cache folder into
 * that centralized database. When they finish, the branches hand control back to the queue through
 * addMessageInQueue; in the indexing case this happens from the parse callback. The
 * _highRequestReceived flag, which this class reads and clears but does not declare, cuts indexing
 * or copying short and is reset afterwards. Progress goes to a ResultReceiver taken from the
 * indexing request.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.services.search.listeners.PriorityListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Service used to index documents in background
 * <p/>
 * Intent Service treating the indexation (centralized / missing and
 * DB copy)
 * <p/>
 */
public class KioskSearchIntentService extends AFPriorityService {
    /**
     * Extra naming the request kind; unless it equals CENTRALIZED_INDEX, DELETE_INDEX or
     * COPY_INDEX, onHandleIntent does nothing with the intent.
     */
    public static final String REQUEST_IN = "AndroidRalvavan.SearchRequestIN";

    public static final String CENTRALIZED_INDEX = "AndroidRalvavan.SearchRequest_Centralization";
    public static final String DOC_PATH = "AndroidRalvavan.SearchRequest_AveDocumentPath";
    public static final String COMPLETE_REQUEST = "AndroidRalvavan.SearchRequest_CompleteIndex";
    public static final String REQUEST_RESULT_RECEIVER = "AndroidRalvavan.SearchRequest_ResultReceiver";

    public static final String ISSUE_ID = "AndroidRalvavan.SearchRequest_IssueID";
    public static final String DELETE_INDEX = "AndroidRalvavan.SearchRequest_Delete";

    public static final String COPY_INDEX = "AndroidRalvavan.SearchRequest_CopyIndex";
    public static final String CACHE_PATH = "AndroidRalvavan.SearchRequest_CachePath";

    /**
     * Values of COMPLETE_REQUEST; any value other than INDEX_COMPLETE, including a missing extra,
     * leaves the issue not marked as complete.
     */
    public static final int INDEX_COMPLETE = 1;
    public static final int INDEX_NO_COMPLETE = 0;


    /**
     * Result codes passed to ResultReceiver.send; the indexing branch sends START_INDEXATION
     * before parsing and END_INDEXATION after a run that was not interrupted, each with DOC_PATH
     * in the bundle.
     */
    public static final int START_INDEXATION = 2;
    public static final int END_INDEXATION = 1;
    public static final int INDEXATION_ALREADY_IN_PROGRESS = 3;
    public static final int INDEXATION_IN_PROGRESS = 4;
    public static final String IN_PROGRESS_VALUE_KEY = "AndroidRalvavan.IndexationInProgress";

    private static final String DEBUG_NAME = "search_debug";

    public static final String searchDB = "search.db";
    /**
     * Dot-prefixed, so it names a hidden file; hasIndexDB looks only for this name.
     */
    public static final String localSearchDB = "." + searchDB;

    static {
        System.loadLibrary("sqliteX");
    }

    /**
     * Maps each index database path found to its issue folder name; hasBeenIndexed fills it and
     * initService reads it for copying, and a repeated path replaces the earlier entry.
     */
    public Map<String, String> _infoIndexedIssues = new HashMap<String, String>();

    private String _cacheFolderPath;
    private CentralizedIndexDB _centralizedIndexDB;

    /**
     * Replaced by each indexing request, and the parse callback reads this field when it runs
     * rather than a copy taken at request time, so a request without the receiver extra leaves it
     * null and nothing is reported.
     */
    private ResultReceiver _searchResultReceiver;
    private boolean LOG_ENABLED = false;

    public KioskSearchIntentService() {
        super("KioskSearchIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String callbackName = intent.getStringExtra(REQUEST_IN);

        if (!TextUtils.isEmpty(callbackName)) {

            //As we want to use the same queue of asynchronous command, we have to re-add our element when they are completed to launch the next one
            if (LOG_ENABLED)
                Log.d(DEBUG_NAME, "Search Request : " + callbackName);


            if (callbackName.equals(CENTRALIZED_INDEX)) {

                _searchResultReceiver = intent.getParcelableExtra(REQUEST_RESULT_RECEIVER);
                // Defaults to INDEX_NO_COMPLETE when the extra is missing.
                int completeRequest = intent.getIntExtra(COMPLETE_REQUEST, INDEX_NO_COMPLETE);

                final String aveDocPath = intent.getStringExtra(DOC_PATH);

                if (!TextUtils.isEmpty(aveDocPath)) {

                    ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, aveDocPath);
                    // This first index is opened only to mark completion and to ask whether the
                    // issue is already indexed, and it is closed before any parsing starts.
                    zaveIndex.open();

                    if (completeRequest == INDEX_COMPLETE) {
                        if (LOG_ENABLED)
                            Log.d(DEBUG_NAME, "Index completed");
                        zaveIndex.setIndexIssueCompleted();
                    }

                    boolean alreadyIndexed = zaveIndex.isAlreadyIndexed();
                    zaveIndex.close();

                    // An issue that is already indexed skips parsing and goes straight back to the
                    // queue.
                    if (!alreadyIndexed) {
                        if (LOG_ENABLED)
                            Log.d(DEBUG_NAME, "Zave must be indexed (Path : " + aveDocPath + ")");

                        if (_searchResultReceiver != null) {
                            Bundle resultData = new Bundle();
                            resultData.putString(KioskSearchIntentService.DOC_PATH, aveDocPath);
                            _searchResultReceiver.send(START_INDEXATION, resultData);
                        }

                        AVEDocumentController documentController = new AVEDocumentController(KioskSearchIntentService.this, aveDocPath);
                        documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
                            @Override
                            public void onAVEDocumentParsed(boolean success, AVEDocument document) {
                                // A failed parse still clears the interrupt flag and advances the
                                // queue, and no END_INDEXATION is sent.
                                if (!success || document == null) {
                                    _highRequestReceived = false;
                                    addMessageInQueue();
                                    return;
                                }
                                ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, document);
                                zaveIndex.open();
                                // The listener gives the index live access to the interrupt flag
                                // and the current receiver rather than copies of them.
                                zaveIndex.setPriorityListener(new PriorityListener() {
                                    @Override
                                    public boolean stopIndexation() {
                                        return _highRequestReceived;
                                    }

                                    @Override
                                    public ResultReceiver getResultReceiver() {
                                        return _searchResultReceiver;
                                    }
                                });
                                if (LOG_ENABLED)
                                    Log.d(DEBUG_NAME, "Launch indexation");
                                zaveIndex.indexIssue();
                                zaveIndex.close();

                                // END_INDEXATION is withheld when the run was interrupted, so the
                                // receiver sees a START without an END for that path.
                                if (!_highRequestReceived && _searchResultReceiver != null) {
                                    Bundle resultData = new Bundle();
                                    resultData.putString(KioskSearchIntentService.DOC_PATH, aveDocPath);
                                    _searchResultReceiver.send(END_INDEXATION, resultData);
                                }

                                // Cleared after each run so that one interruption affects only the
                                // current document.
                                _highRequestReceived = false;
                                addMessageInQueue();
                            }
                        });

                        // The queue is advanced from the callback above, not after this call.
                        documentController.parseDocumentAsync();

                    } else {
                        addMessageInQueue();
                    }
                }

            } else if (callbackName.equals(DELETE_INDEX)) {
                String identifier = intent.getStringExtra(ISSUE_ID);
                String cacheFolder = intent.getStringExtra(CACHE_PATH);

                // Both the issue id and the cache folder are required; if either is empty nothing
                // is deleted, but the queue still advances.
                if (!TextUtils.isEmpty(identifier) && !TextUtils.isEmpty(cacheFolder)) {
                    CentralizedIndexDB centralizedIndexDB = CentralizedIndexDB.getInstance(KioskSearchIntentService.this, cacheFolder);
                    centralizedIndexDB.openDatabase();
                    centralizedIndexDB.deleteIndexedIssueById(identifier);
                    centralizedIndexDB.closeDatabase();
                }
                addMessageInQueue();

            } else if (callbackName.equals(COPY_INDEX)) {
                // Kept in a field because initService reads it instead of taking a parameter.
                _cacheFolderPath = intent.getStringExtra(CACHE_PATH);
                if (!TextUtils.isEmpty(_cacheFolderPath)) {
                    initService();
                }

                addMessageInQueue();
            }
        }
    }

    /**
     * Initialize centralize db and copy indexation
     */
    public void initService() {
        // The database stays open across the scan and the copies and is closed once at the end,
        // whether or not the folder exists.
        _centralizedIndexDB = CentralizedIndexDB.getInstance(KioskSearchIntentService.this, _cacheFolderPath);
        _centralizedIndexDB.openDatabase();

        File currentFile = new File(_cacheFolderPath);
        if (currentFile.exists() && currentFile.isDirectory()) {
            if (LOG_ENABLED)
                Log.d(DEBUG_NAME, "Extracted folder exists");


            // Only direct subfolders whose names contain no dot are checked; for a cache folder
            // holding "1234" and "1234.zip", only "1234" is examined.
            for (File issueFile : currentFile.listFiles()) {
                final String nameCurrent = issueFile.getName();

                if (issueFile.isDirectory()) {
                    if (isCorrect(nameCurrent)) {
                        hasBeenIndexed(_cacheFolderPath + File.separator + nameCurrent, nameCurrent);
                    }
                }
            }

            if (_infoIndexedIssues != null && _infoIndexedIssues.size() > 0) {
                for (Map.Entry<String, String> info : _infoIndexedIssues.entrySet()) {
                    // On a high-priority interrupt the flag is cleared and the remaining issues
                    // are not copied in this run.
                    if (!_highRequestReceived) {
                        _centralizedIndexDB.copyIndexIssue(info.getKey(), info.getValue());
                    } else {
                        _highRequestReceived = false;
                        break;
                    }
                }
            }
        }

        _centralizedIndexDB.closeDatabase();
    }

    public boolean isCorrect(String nameCurrent) {
        // True when the name has no dot; for example "5678" passes, while ".hidden" and "a.b"
        // fail.
        return (nameCurrent.indexOf(".") < 0);
    }

    /**
     * Records the issue only when hasIndexDB finds a database, keyed by that database path.
     */
    public void hasBeenIndexed(String strZavePath, String zaveId) {
        String zaveDBPath = hasIndexDB(strZavePath);
        if (!TextUtils.isEmpty(zaveDBPath)) {
            _infoIndexedIssues.put(zaveDBPath, zaveId);
        }
    }

    /**
     * Returns the hidden database path when that file exists and null otherwise, for example
     * "/cache/5678/.search.db" for "/cache/5678"; only the dot-prefixed file decides the result.
     */
    public String hasIndexDB(String strZavePath) {
        final String searchDBPath = strZavePath + File.separator + searchDB;
        final String searchLDBPath = strZavePath + File.separator + localSearchDB;

        File searchDB = new File(searchDBPath);
        File searchLDB = new File(searchLDBPath);

        String fileDBPath = null;

        if (searchLDB.exists()) {
            //Hidden DB Case
            fileDBPath = searchLDBPath;
        }

        return fileDBPath;
    }
}
