/*
 * Keeps the disk space taken by downloaded issues under a limit stored in SharedPreferences, where
 * a limit of 0 or less turns cleanup off. When a download completes, onCompleted looks up the
 * issue in the background and checkMemoryWithIdentifier queues checkMemoryAfterDownload on the
 * shared executor. That check builds an ordered list of cleanup candidates, drops the issue just
 * downloaded and any issue the listener vetoes, and measures every downloaded issue. It then
 * either calls removeIssuesAfterCheckMemory or asks the listener to show its own dialog. The
 * candidate list, size map, total and identifier fields are filled by the check and consumed and
 * cleared by removeIssuesAfterCheckMemory, so that call must follow a check. The cleanIssues
 * variants instead delete by running total or by filter, in an AsyncTask guarded by _isCleaning.
 */
package com.ralvavan.dp.kioskwidgets.memory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManager;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MemoryController extends KioskController implements ZaveDownloadManager.ZaveDownloadManagerListener {

    private final static String LOG_TAG = "MemoryController";

    /**
     * Lazily created singleton returned by getInstance.
     */
    protected static MemoryController _instance;
    /**
     * Shared by every check that checkMemoryWithIdentifier queues; each queued Task runs
     * checkMemoryAfterDownload on it.
     */
    protected static IExecutor _executor = new SingleThreadExecutor();

    /**
     * Preference key under which setMaxMemory stores the limit and getMaxMemory reads it.
     */
    private static String MAX_MEMORY_KEY = "KioskMemoryMaxLimit";
    private static final String MEMORY_CONTROLLER_PREFERENCES = "KioskMemoryPreferences";
    /**
     * Total size of the downloaded issues, summed only from issues whose measured size is above 0.
     * The checks set it and removeIssuesAfterCheckMemory lowers it as it deletes.
     */
    protected float _memoryDownlodedIssues;
    /**
     * Id of the issue whose download triggered the current check; used to keep that issue out of
     * the cleanup candidates, then reset to null.
     */
    protected String _issueIdentifier;
    protected ZaveDownloadManager _zaveDownloadManager;

    /**
     * Cleanup candidates that survived filtering, in deletion order; removeIssuesAfterCheckMemory
     * walks them from index 0 and then clears them.
     */
    protected List<Issue> _issuesAfterDownloadArray;

    /**
     * Issue id to measured size, holding only sizes above 0; read by removeIssuesAfterCheckMemory
     * to lower the total.
     */
    protected HashMap<String, Float> _issuesSizeDictionary;

    /**
     * Single optional listener; when null, candidates come from defaultArrayForCleanup, nothing is
     * vetoed and deletion runs without asking.
     */
    protected MemoryControllerListener _memoryControllerListener;

    /**
     * Notified through performUpdateIssueAfterCheckMemory after each removeIssuesAfterCheckMemory
     * pass.
     */
    protected List<MemoryUpdateListener> _memoryUpdateListeners;

    /**
     * Holds only the most recent check task; each checkMemoryWithIdentifier call overwrites it.
     */
    protected Task<Void, Void> _task;

    /**
     * Shared by both background cleanIssues variants: set before a task starts and reset in its
     * onPostExecute, so a call made while either kind is running is dropped.
     */
    private boolean _isCleaning = false;

    // ------------------------------------------------------------------------
    // --
    // -- creation
    // --
    // ------------------------------------------------------------------------

    protected MemoryController(Context context) {
        super(context);
        _zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
        // Registers at construction; onStart and onStop add and remove the same registration
        // later.
        _zaveDownloadManager.addListener(this);
        _issuesAfterDownloadArray = new ArrayList<Issue>();
        _issuesSizeDictionary = new HashMap<String, Float>();
        _memoryUpdateListeners = new ArrayList<MemoryUpdateListener>();
    }

    public static MemoryController getInstance(Context context) {
        if (_instance == null) {
            // The application context is kept so the singleton does not hold a shorter-lived
            // context; later calls ignore their argument.
            _instance = new MemoryController(context.getApplicationContext());
        }
        return _instance;
    }

    public void setMemoryControllerListener(MemoryControllerListener memoryControllerListener) {
        _memoryControllerListener = memoryControllerListener;
    }

    public void addMemoryUpdateListener(MemoryUpdateListener memoryUpdateListener) {
        // Duplicates are ignored, so each listener gets one onMemoryUpdateIssue per pass.
        if (!_memoryUpdateListeners.contains(memoryUpdateListener)) {
            _memoryUpdateListeners.add(memoryUpdateListener);
        }
    }

    public void removeMemoryUpdateListener(MemoryUpdateListener memoryUpdateListener) {
        if (_memoryUpdateListeners.contains(memoryUpdateListener)) {
            _memoryUpdateListeners.remove(memoryUpdateListener);
        }
    }

    // ------------------------------------------------------------------------
    // --
    // -- callbacks
    // --
    // ------------------------------------------------------------------------
    @Override
    public void onStart() {
        // Re-registers because onStop removes this controller from the download manager.
        ZaveDownloadManager.getInstance(_context).addListener(this);
    }

    @Override
    public void onStop() {
        ZaveDownloadManager.getInstance(_context).removeListener(this);
    }

    /**
     * Get the max memory defined by the user, or -1 if none
     * 
     * @return the max memory, or -1 if none
     */
    public long getMaxMemory() {
        SharedPreferences preferences = _context.getSharedPreferences(MEMORY_CONTROLLER_PREFERENCES, Context.MODE_PRIVATE);
        // The -1 default means no limit; every caller acts only when the value is above 0, so a
        // stored 0 also disables cleanup.
        return preferences.getLong(MAX_MEMORY_KEY, -1);
    }

    /**
     * Set the maximum memory allowed for downloaded issues. Use -1 for no limit
     * 
     * @param memory
     */
    public void setMaxMemory(long memory) {
        SharedPreferences preferences = _context.getSharedPreferences(MEMORY_CONTROLLER_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(MAX_MEMORY_KEY, memory);
        // commit writes synchronously; its boolean result is not used.
        editor.commit();
    }

    public float getMemoryDownlodedIssues() {
        // Last computed total; it stays stale until a check or checkDownloadIssueSize runs again.
        return _memoryDownlodedIssues;
    }

    protected void checkMemoryWithIdentifier(final String identifier) {
        _task = new Task<Void, Void>(null) {

            @Override
            public Void doInBackground() {
                // The identifier is set inside the task, right before the check, so each queued
                // check uses its own id even when several downloads complete close together.
                _issueIdentifier = identifier;
                checkMemoryAfterDownload();
                return null;
            }

            @Override
            public void postExecute(Void aVoid) {
                // Reference comparison: the field is cleared only if no later check replaced it.
                // checkMemoryAfterDownload usually nulls it already.
                if (_issueIdentifier == identifier) {
                    _issueIdentifier = null;
                }
            }
        };
        _task.executeOnExecutor(_executor);
    }

    /**
     * Default cleanup order of the downloaded issues: read issues first, then unread issues
     * having a read date, then unread issues without read date.
     * 
     * @return the ordered list of issues
     */
    protected List<Issue> defaultArrayForCleanup() {
        // Folder names under PATH_DIR are zave ids; converting them to a set merges issues that
        // have several source folders.
        List<String> idIssuesArray = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> downloadedIssuesIds = new HashSet<String>();
        downloadedIssuesIds.addAll(getIssueIds(idIssuesArray));
        HashMap<String, Boolean> sortingDico = new HashMap<String, Boolean>();
        // Asks getIssuesWithIds to sort by readDate; each of the three groups below keeps that
        // order.
        sortingDico.put("readDate", true);
        List<Issue> issues = _kkController.getIssuesWithIds(downloadedIssuesIds, sortingDico);
        List<Issue> issuesReadArray = new ArrayList<Issue>();
        List<Issue> issuesNotReadWithReadDateArray = new ArrayList<Issue>();
        List<Issue> issuesNotReadWithNoReadDateArray = new ArrayList<Issue>();
        if (issues != null && issues.size() > 0) {
            // Every issue lands in exactly one group: read, unread with a read date, or unread
            // without one.
            for (Issue issue : issues) {
                if (issue.isRead()) {
                    issuesReadArray.add(issue);
                }
                else if (!issue.isRead() && issue.getReadDate() != null) {
                    issuesNotReadWithReadDateArray.add(issue);
                }
                else if (!issue.isRead() && issue.getReadDate() == null) {
                    issuesNotReadWithNoReadDateArray.add(issue);
                }
            }
        }
        List<Issue> defaultArray = new ArrayList<Issue>();
        defaultArray.addAll(issuesReadArray);
        defaultArray.addAll(issuesNotReadWithReadDateArray);
        defaultArray.addAll(issuesNotReadWithNoReadDateArray);
        return defaultArray;
    }

    public void checkMemoryAfterDownload() {

        final long memory = getMaxMemory();
        // A limit of 0 or less skips all work and only resets the identifier.
        if (memory > 0) {
            final List<Issue> removeIssues = new ArrayList<Issue>();
            final List<Issue> issuesArray = new ArrayList<Issue>();
            if (_memoryControllerListener != null) {
                // The listener is queried through SafeHandler.postAndWaitInUI, and issuesArray is
                // read right after on this background thread.
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        issuesArray.addAll(_memoryControllerListener.eligibleIssuesForCleanup());
                    }
                });
            }
            // An empty listener result, or no listener, falls back to the default read-first
            // order.
            if (issuesArray.size() > 0) {
                removeIssues.addAll(issuesArray);
            }
            else {
                removeIssues.addAll(defaultArrayForCleanup());
            }
            if (removeIssues.size() > 0) {
                // Null when no identifier is set or the issue is unknown; then only the listener
                // veto below applies.
                final Issue downloadedIssue = _kkController.getIssue(_issueIdentifier);
                final List<Issue> checkValidateRemoveIssues = new ArrayList<Issue>();
                // The loop walks this copy so that removing from removeIssues does not disturb the
                // iteration.
                checkValidateRemoveIssues.addAll(removeIssues);
                SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                    @Override
                    public void run() {
                        for (Issue issueThread : checkValidateRemoveIssues) {
                            // Drops the issue just downloaded (id compared ignoring case) unless
                            // it is the only candidate. For example, with candidates [A, B] and B
                            // just downloaded, B is dropped; with [B] alone, B goes on to the veto
                            // check instead.
                            if (downloadedIssue != null && (downloadedIssue == null || downloadedIssue.getId().equalsIgnoreCase(issueThread.getId()))
                                    && checkValidateRemoveIssues.size() != 1) {
                                removeIssues.remove(issueThread);
                            }
                            else if (_memoryControllerListener != null && !_memoryControllerListener.canSuppressIssue(issueThread)) {
                                removeIssues.remove(issueThread);
                            }
                        }
                    }
                });

                // Add removeIssues to delete issues
                _issuesAfterDownloadArray.clear();
                // Candidate order is kept, so deletion later follows it.
                _issuesAfterDownloadArray.addAll(removeIssues);
                // Calculate the size of the downloaded issues
                _issueIdentifier = null;
                List<String> idIssuesArray = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
                Set<String> downloadedIssuesIds = new HashSet<String>();
                downloadedIssuesIds.addAll(getIssueIds(idIssuesArray));

                // All downloaded issues are measured, not just the candidates, so the total
                // reflects everything on disk.
                List<Issue> issues = _kkController.getIssuesWithIds(downloadedIssuesIds);
                // With no downloaded issues, the total and size map keep their old values and no
                // deletion or dialog happens.
                if (issues != null && issues.size() > 0) {
                    Float totalSizeIssues = 0f;
                    HashMap<String, Float> dicoIssuesSize = new HashMap<String, Float>();
                    for (Issue issue : issues) {
                        float size = ZaveMemoryManager.getIssueSize(KioskConstants.getIssuesFolderPath(_context), issue);
                        // Sizes of 0 or less are neither stored nor added to the total.
                        if (size > 0) {
                            dicoIssuesSize.put(issue.getId(), size);
                            totalSizeIssues += size;
                        }
                    }
                    _issuesSizeDictionary.clear();
                    _issuesSizeDictionary.putAll(dicoIssuesSize);
                    _memoryDownlodedIssues = totalSizeIssues;

                    SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                        @Override
                        public void run() {

                            // Without a listener, or if it declines to be asked, deletion runs at
                            // once. Otherwise the listener's dialog appears only when candidates
                            // exist and the total exceeds the limit (for example 150 against a
                            // limit of 100). The candidate list and sizes stay filled for a later
                            // removeIssuesAfterCheckMemory call.
                            if (_memoryControllerListener == null || !_memoryControllerListener.askPermissionToRemoveOldIssues()) {
                                removeIssuesAfterCheckMemory();
                            }
                            else if (_issuesAfterDownloadArray.size() > 0 && _memoryDownlodedIssues > memory) {
                                _memoryControllerListener.askRemoveWithOwnDialog();
                            }
                        }
                    });
                }
            }
        }
        else {
            _issueIdentifier = null;
        }
    }

    /**
     * Recomputes only the total, leaving the size map and candidates untouched; it becomes 0 when
     * nothing is downloaded.
     */
    public void checkDownloadIssueSize() {
        List<String> idIssuesArray = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(KioskConstants.PATH_DIR);
        Set<String> downloadedIssuesIds = new HashSet<String>();
        downloadedIssuesIds.addAll(getIssueIds(idIssuesArray));

        List<Issue> issues = _kkController.getIssuesWithIds(downloadedIssuesIds);
        if (issues != null && issues.size() > 0) {
            Float totalSizeIssues = 0f;
            HashMap<String, Float> dicoIssuesSize = new HashMap<String, Float>();
            for (Issue issue : issues) {
                float size = ZaveMemoryManager.getIssueSize(KioskConstants.getIssuesFolderPath(_context), issue);
                if (size > 0) {
                    dicoIssuesSize.put(issue.getId(), size);
                    totalSizeIssues += size;
                }
            }
            _memoryDownlodedIssues = totalSizeIssues;
        }
        else {
            _memoryDownlodedIssues = 0;
        }
    }

    /**
     * Deletes candidates in order until the total is no longer above the limit. With a limit of
     * 100, a total of 150 and candidates A(30), B(40), C(20), it deletes A (120) and B (80), then
     * stops and keeps C. A limit of -1 lies below any non-negative total, so every candidate is
     * deleted.
     */
    public void removeIssuesAfterCheckMemory() {
        long memory = getMaxMemory();
        int index = 0;
        List<Issue> deletedIssues = new ArrayList<Issue>();
        while (_memoryDownlodedIssues > memory && index < _issuesAfterDownloadArray.size()) {
            Issue issue = _issuesAfterDownloadArray.get(index);

            // The deletion runs on its own thread, so the files may still exist when the total is
            // lowered and listeners are notified.
            removeDataForIssue(issue);
            // A candidate with no recorded size counts as 0.
            // Only issues whose getSize is greater than 0 are recorded.
            Float size = _issuesSizeDictionary.get(issue.getId());
            _memoryDownlodedIssues -= (size != null) ? size : 0f;

            deletedIssues.add(issue);

            index++;
        }

        // The listener is called even when nothing was deleted, with an empty list.
        performOnIssuesDeleted(deletedIssues);

        performUpdateIssueAfterCheckMemory();
        // Resets the shared state so the next check starts from empty.
        _issueIdentifier = null;
        _issuesSizeDictionary.clear();
        _issuesAfterDownloadArray.clear();
    }

    protected void removeDataForIssue(final Issue issue) {
        Thread removeDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                deleteZaves(issue);
            }
        });
        // Runs one step below normal priority so deletion competes less with other work.
        removeDataThread.setPriority(Thread.NORM_PRIORITY - 1);
        removeDataThread.start();
    }

    protected void performUpdateIssueAfterCheckMemory() {
        for (MemoryUpdateListener memoryUpdateListener : _memoryUpdateListeners) {
            memoryUpdateListener.onMemoryUpdateIssue();
        }
    }

    public TreeMap<Issue, Long> getDownloadedIssuesAndSizes(String sourcePath, Comparator<Issue> issueComparator) {

        // The fallback comparator returns 0 for every pair, so the TreeMap treats all issues as
        // one key. Three issues give a single entry: the first issue as key, holding the last size
        // put.
        if (issueComparator == null) {
            issueComparator = new Comparator<Issue>() {

                @Override
                public int compare(Issue lhs, Issue rhs) {
                    return 0;
                }
            };
        }

        TreeMap<Issue, Long> issuesAndSizes = new TreeMap<Issue, Long>(issueComparator);

        // Get the list of downloaded ids => each id represents a directory
        List<String> downloadedIds = ZaveDownloadManager.getInstance(_context).getDownloadedZaves(sourcePath);
        // A set, because one issue can have one folder per source.
        Set<String> downloadedIdsSet = getIssueIds(downloadedIds);

        // Get all issues from these ids
        List<Issue> downloadedIssues = _kkController.getIssuesWithIds(downloadedIdsSet);
        for (Issue issue : downloadedIssues) {
            // Sizes are measured under the given sourcePath rather than the issues folder used by
            // the checks.
            issuesAndSizes.put(issue, ZaveMemoryManager.getIssueSize(sourcePath, issue));
        }

        // log
        Log.v(LOG_TAG, "--- issues --------------------------");
        for (Map.Entry<Issue, Long> entry : issuesAndSizes.entrySet()) {
            // Sizes are in bytes. A null publication date makes format throw here.
            Log.v(LOG_TAG, "  * " + entry.getKey().getId() + " " + new SimpleDateFormat("dd-MM-yyyy", Locale.FRENCH).format(entry.getKey().getPublicationDate()) + " :  "
                    + entry.getValue() + " bit");
        }
        Log.v(LOG_TAG, "");

        return issuesAndSizes;
    }

    /**
     * Delete old issues (if necessary to free space)
     */
    public void cleanIssues(String sourcePath) {
        // Uses the publication-date comparator, which puts the newest issues first so the oldest
        // are the ones deleted.
        cleanIssues(sourcePath, _publicationDateIssueComparator);
    }

    /**
     * Delete old issues (if necessary to free space)
     */
    public void cleanIssues(final String sourcePath, final Comparator<Issue> keepFirstsIssuesComparator) {

        // A call made while cleaning is in progress is dropped rather than queued, and it gets no
        // onIssuesDeleted callback.
        if (!_isCleaning) {

            _isCleaning = true;

            new AsyncTask<Void, Void, Void>() {

                private List<Issue> _deletedIssues;

                @Override
                protected Void doInBackground(Void... params) {

                    long maxMemory = getMaxMemory();
                    _deletedIssues = new ArrayList<Issue>();

                    if (maxMemory > 0) {

                        long currentSize = 0;

                        // Calculate how much memory remains : remove last issues if necessary
                        TreeMap<Issue, Long> issuesAndSize = getDownloadedIssuesAndSizes(sourcePath, keepFirstsIssuesComparator);
                        // Sizes add up in comparator order; the issue that pushes the sum past the
                        // limit is deleted, and later ones keep adding to the sum. With a limit of
                        // 100 and newest-first sizes 40, 50, 30, 20, the sums are 40, 90, 120 and
                        // 140, so the last two issues are deleted.
                        for (Map.Entry<Issue, Long> entry : issuesAndSize.entrySet()) {

                            currentSize += entry.getValue();
                            if (currentSize > maxMemory) {
                                deleteZaves(entry.getKey());
                                // Reported as deleted whatever deleteZaves returns.
                                _deletedIssues.add(entry.getKey());
                            }
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Reset on the UI thread before the listener is notified, so the listener may
                    // start another cleaning.
                    _isCleaning = false;
                    performOnIssuesDeleted(_deletedIssues);
                }

            }.execute();
        }
    }

    /**
     * Delete given downloaded issues
     * 
     * @param sourcePath
     * @param issueFilter
     *            filter selecting the issues to be deleted
     */
    public void cleanIssues(final String sourcePath, final IssueFilter issueFilter) {

        // Uses the same guard as the size-based variant, so a filter clean requested during any
        // cleaning is dropped.
        if (!_isCleaning) {

            _isCleaning = true;

            new AsyncTask<Void, Void, Void>() {

                private List<Issue> _deletedIssues;

                @Override
                protected Void doInBackground(Void... params) {

                    _deletedIssues = new ArrayList<Issue>();

                    // A null filter deletes nothing but still triggers onIssuesDeleted with an
                    // empty list.
                    if (issueFilter != null) {

                        // Delete the downloaded issues accepted by the filter
                        final TreeMap<Issue, Long> issuesAndSize = getDownloadedIssuesAndSizes(sourcePath, _publicationDateIssueComparator);
                        Log.v(LOG_TAG, "--- deleting ------------------------");
                        for (Map.Entry<Issue, Long> entry : issuesAndSize.entrySet()) {

                            if (issueFilter.accept(entry.getKey())) {
                                // Only issues whose folders were actually deleted are reported to
                                // the listener.
                                if (deleteZaves(entry.getKey())) {
                                    _deletedIssues.add(entry.getKey());
                                    Log.v(LOG_TAG, "issue deleted : " + entry.getKey().getId());
                                }
                                else {
                                    Log.w(LOG_TAG, "error when deleting issue : " + entry.getKey().getId());
                                }
                            }
                            else {
                                Log.v(LOG_TAG, "issue ignored : " + entry.getKey().getId());
                            }

                        }
                        Log.v(LOG_TAG, "-------------------------------------");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    _isCleaning = false;
                    performOnIssuesDeleted(_deletedIssues);
                }

            }.execute();
        }
    }

    /**
     * Downloads are stored in folders named by zave id (issue and source, see
     * {@link IssueKioskUtils#getZaveId}): the ids of the issues they hold.
     */
    private Set<String> getIssueIds(List<String> zaveIds) {
        // A set, because several zave ids (one per source) map to the same issue id.
        Set<String> issueIds = new HashSet<String>();
        for (String zaveId : zaveIds) {
            issueIds.add(IssueKioskUtils.getIssueIdFromZaveId(zaveId));
        }
        return issueIds;
    }

    /**
     * Deletes the folders of the issue's zaves, one per source; true when none is left.
     */
    private boolean deleteZaves(Issue issue) {
        // Starts true and is AND-ed with each result, so one failed folder makes it false while
        // the loop keeps deleting the rest. An issue with no sources returns true.
        boolean deleted = true;
        for (Source source : issue.getSources()) {
            // Each source has its own folder, found from the zave id that combines the issue and
            // the source id.
            deleted &= FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(IssueKioskUtils.getZaveId(issue, source.getId())));
        }
        return deleted;
    }

    private void performOnIssuesDeleted(List<Issue> deletedIssues) {
        // With no listener, the list of deleted issues goes nowhere.
        if (_memoryControllerListener != null) {
            _memoryControllerListener.onIssuesDeleted(deletedIssues);
        }
    }

    @Override
    public void onCompleted(final String zaveId, HashMap<String, Object> tags) {

        // The issue lookup runs in the background; checkMemoryWithIdentifier is then called from
        // onPostExecute, and it queues the actual check on _executor.
        new AsyncTask<Void, Void, Void>() {

            Issue _issue;

            @Override
            protected Void doInBackground(Void... voids) {
                _issue = _kkController.getIssue(IssueKioskUtils.getIssueIdFromZaveId(zaveId));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A zave id whose issue is not found triggers no memory check.
                if (_issue != null) {
                    checkMemoryWithIdentifier(_issue.getId());
                }
            }
        }.execute(null, null, null);

    }

    /**
     * Canceled or failed downloads trigger no memory check.
     */
    @Override
    public void onCanceled(String zaveId, HashMap<String, Object> tags) {

    }

    @Override
    public void onExceptionOccurred(String zaveId, HashMap<String, Object> tags, Exception exception) {
    }

    @Override
    public void onFirstPartCompleted(String zaveId, HashMap<String, Object> tags, boolean hasMultiplePart) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onProgressChanged(String zaveId, HashMap<String, Object> tags, int globalProgress, int firstPartProgress) {

    }

    // ------------------------------------------------------------------------
    // --
    // -- comparator
    // --
    // ------------------------------------------------------------------------

    private Comparator<Issue> _publicationDateIssueComparator = new Comparator<Issue>() {

        @Override
        public int compare(Issue lhs, Issue rhs) {
            // Never returns 0, so a TreeMap built with this comparator never treats two issues as
            // equal keys. Later publication dates sort first, so cleanIssues keeps the newest issues
            // and deletes the oldest; for equal dates the result depends on argument order, but
            // both issues are still kept.
            return (rhs.getPublicationDate().getTime() - lhs.getPublicationDate().getTime() > 0) ? 1 : -1;
        }

    };

    /**
     * Used only by cleanIssues(String, IssueFilter); issues it rejects are logged as ignored.
     */
    public static interface IssueFilter {

        /**
         * @return true if the given issue must be deleted
         */
        public boolean accept(Issue issue);
    }

}
