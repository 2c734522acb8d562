/*
 * Keeps the issue lists shown by the template, either for every title or for one selected title,
 * on top of the base IssueController. Requests to the kiosk controller are throttled per key
 * through _lastRequests, which holds the uptime of each key's last request, or 0 so that the key
 * is treated as due again. Results from the network listener or from the local database become
 * IssueKiosk objects on a background task, reusing a shown object with the same id, and are stored
 * per title in _issuePerTitle. syncAllIssueList then merges those lists newest first and posts the
 * refill of the shared _issuesList to the UI thread, ahead of the listener notification.
 */
package com.ralvavan.afdptemplatemodule.issue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Class to manage all issues displayed on the template.
 * It can manage issues for the entire app, by default, or for a specific title selected by the user.
 */
@Deprecated
public class AllIssuesController extends IssueController {

    // Minimum delay before the issues of a same title are requested again.
    private static final long DELAY_BETWEEN_TWO_REQUESTS_IN_MS = 60 * 15 * 1000;
    /**
     * Key in _lastRequests and _issuePerTitle for the user's library, kept apart from title ids;
     * syncAllIssueList leaves it out when it merges title lists.
     */
    private static final String LIBRARY_CACHE_ID = "LIBRARY_CACHE_ID";
    /**
     * Key used by updateIssuesKioskFromDB when no title is selected (see getCurrentTitleId); when
     * its list is non-empty, syncAllIssueList shows it alone instead of merging titles.
     */
    private static final String ALL_ISSUE_CACHE_ID = "ALL_ISSUE_CACHE_ID";

    /**
     * Optional; while it is null, getTaskInfoDownloader returns null.
     */
    private TaskInfoPushFactory _taskInfoPushFactory;
    private Title _currentTitle;
    /**
     * Maps a title id or cache key to the SystemClock.uptimeMillis() of its last request. A value
     * of 0 makes the key due again in needUpdate, and the mere presence of a key is what
     * hadEveryRequestBeenPerformed checks.
     */
    private HashMap<String, Long> _lastRequests;
    /**
     * Holds issue lists per title id, plus entries under the library and all-issues keys.
     * Background tasks write it, and syncAllIssueList reads it.
     */
    private Map<String, List<IssueKiosk>> _issuePerTitle;
    /**
     * Starts empty and is filled from the kiosk controller by initialize or getTitles.
     */
    private List<Title> _titles;

    public AllIssuesController(Context context) {
        super(context);

        _lastRequests = new HashMap<String, Long>();
        _issuePerTitle = new HashMap<String, List<IssueKiosk>>();
        _titles = new ArrayList<Title>();
    }


    @Override
    public void initialize(Context context, IssueControllerListener listener, KioskDialogListener buyingResultListener) {
        initialize(context, listener, false, buyingResultListener);
    }

    /**
     * Titles are loaded only while none are cached. With titleFilterEnabled, the first title
     * becomes the selected one. Otherwise _currentTitle keeps its value, which is null on first
     * use, so updates cover all titles. The base initialize runs last, after the title state is
     * set.
     */
    public void initialize(Context context, IssueControllerListener listener, boolean titleFilterEnabled,
                           KioskDialogListener buyingResultListener) {

        if (_titles.isEmpty()) {
            _titles = _kkController.getTitles();
        }

        if (titleFilterEnabled) {
            if (!_titles.isEmpty()) {
                _currentTitle = _titles.get(0);
            }
        }

        super.initialize(context, listener, buyingResultListener);
    }

    /**
     * With a selected title only that title is requested; otherwise each known title is
     * considered, and each one still goes through the throttle in needUpdate.
     */
    @Override
    protected void updateIssues() {
        if (_currentTitle != null) {
            updateIssues(_currentTitle.getId());
        } else {
            updateIssuesForTitles(_titles);
        }
    }

    /**
     * Also called from the background task in updateIssuesKioskFromDB; returns the selected
     * title's issues, or all issues when no title is selected.
     */
    @Override
    protected List<Issue> getIssues() {
        if (_currentTitle != null) {
            return _kkController.getIssueForTitleWithId(_currentTitle.getId());
        } else {
            return _kkController.getAllIssues();
        }
    }

    protected List<Issue> getIssuesInLibrary() {
        return _kkController.getInLibraryIssues();
    }


    /**
     * Ids are compared with equals. An unknown id changes nothing, and if several titles share the
     * id, each match is selected in turn, leaving the last one.
     */
    public void setSelectedTitle(String titleId) {
        for (Title title : _titles) {
            if (title.getId().equals(titleId)) {
                setSelectedTitle(title);
            }
        }
    }

    /**
     * Passing null clears the filter, so the following updateIssues requests all titles.
     */
    public void setSelectedTitle(Title title) {
        _currentTitle = title;
        updateIssues();
    }

    @Override
    public void onReaderCalled(Activity activity, IssueKiosk issueKiosk, String dialogBoxContent, String rootPath, String resourcesPath, Map<String, Object> publicationArguments) {
        KioskUtils.startReader(activity, issueKiosk, dialogBoxContent, rootPath, resourcesPath, publicationArguments);
    }

    public void setTaskInfoPushFactory(TaskInfoPushFactory taskInfoPushFactory) {
        _taskInfoPushFactory = taskInfoPushFactory;
    }

    /**
     * Delegates to the factory given to setTaskInfoPushFactory and returns null until one is set.
     */
    @Override
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issueKiosk, boolean reDownload) {
        if (_taskInfoPushFactory != null) {
            return _taskInfoPushFactory.getTaskInfo(issueKiosk, _context);
        } else {
            return null;
        }
    }

    /**
     * A login resets every stored request time, so the following update is no longer held back by
     * the delay.
     */
    @Override
    public void onLoginCompleted(KioskKitController kioskKitController) {
        forceUpdate();
    }

    /**
     * KioskKitIssuesListener section
     */

    private void updateIssuesForTitles(Collection<Title> titles) {
        AtomicInteger counter = new AtomicInteger(titles.size());
        String titleId;
        for (Title title : _titles) {
            titleId = title.getId();

            // A title requested within the delay is skipped but still goes through
            // checkUpdateFinished, so the touch lock can be released. Otherwise the time is
            // stamped before the answer arrives, so a second call during the request is throttled
            // as well.
            if (needUpdate(titleId)) {
                // Set the last request time
                _lastRequests.put(titleId, SystemClock.uptimeMillis());
                _kkController.requestIssuesForTitleWithId(titleId, _kioskKitIssuesListener, false);
            } else {
                checkUpdateFinished(titleId);
            }
        }
    }

    /**
     * Single-title form of the same throttle. The listener stamps the time again on success or
     * resets it to 0 on error.
     */
    private void updateIssues(String titleId) {
        Log.d("IssueController", "update asked (" + titleId + ") titles)");
        if (needUpdate(titleId)) {
            // Set the last request time
            _lastRequests.put(titleId, SystemClock.uptimeMillis());
            _kkController.requestIssuesForTitleWithId(titleId, _kioskKitIssuesListener);
        } else {
            checkUpdateFinished(titleId);
        }
    }

    /**
     * The library request stores 0 as its time, which needUpdate treats as due once uptime passes
     * the delay. For example, at an uptime of 2,000,000 ms the gap is 2,000,000, which is above
     * 900,000, so it asks again. Since the key now exists, checkUpdateFinished signals and unlocks
     * right away without waiting for the library answer.
     */
    public void updateIssuesForLibrary(int offset, int limit) {
        Log.d("IssueController", "update updateIssuesForLibrary asked (" + LIBRARY_CACHE_ID + ") titles)");
        if (needUpdate(LIBRARY_CACHE_ID)) {
            _kkController.requestUserLibrary(offset, limit);
            _lastRequests.put(LIBRARY_CACHE_ID, 0L);
            checkUpdateFinished(LIBRARY_CACHE_ID);
        } else {
            checkUpdateFinished(LIBRARY_CACHE_ID);
        }
    }

    /**
     * Handles the answer to a title request. On success or a no-issues error it rebuilds that
     * title's list in the background; otherwise it resets the title's time to 0 and reports the
     * error. In both cases checkUpdateFinished runs at once, before any background work ends.
     */
    KioskKitIssuesListener _kioskKitIssuesListener = new KioskKitIssuesListener() {
        @Override
        public void onIssuesUpdated(final Title title, final List<Issue> issues, final ConnectionError connectionError) {
            final String titleId = title.getId();

            // A no-issues error is handled like success, so the title's stored list is replaced
            // with whatever the answer holds.
            if (ConnectionError.isSuccess(connectionError) || connectionError.getType() == ConnectionError.ConnectionErrorType.NoIssuesError) {

                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... params) {
                        if (ConnectionError.isSuccess(connectionError) || connectionError.getType() == ConnectionError.ConnectionErrorType.NoIssuesError) {
                            List<IssueKiosk> _currentIssuesList = new ArrayList<IssueKiosk>();
                            IssueKiosk issueKiosk;
                            for (Issue issue : issues) {
                                // An IssueKiosk already shown with this id is reused as is; unlike
                                // updateIssuesKioskFromDB, it is not refreshed with
                                // updateFromIssue.
                                issueKiosk = getIssueKioskFromCache(issue.getId());

                                if (issueKiosk == null) {
                                    issueKiosk = new IssueKiosk(issue);
                                    _currentIssuesList.add(issueKiosk);

                                } else {
                                    _currentIssuesList.add(issueKiosk);
                                }

                                bindIssue(issueKiosk);
                            }

                            // Replacing the title's entry and merging again makes the new list
                            // visible once the posted refill of _issuesList runs.
                            _issuePerTitle.put(titleId, _currentIssuesList);
                            syncAllIssueList();


                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // The time is stamped again after processing, so the delay counts from the
                        // end of the update rather than from the request.
                        Log.d("IssueController", "update ended (" + titleId + ") " + (issues == null ? "null" : issues.size()));
                        // Set the last request time
                        _lastRequests.put(titleId, SystemClock.uptimeMillis());
                        performIssuesUpdated();
                    }
                }.execute();


            } else {

                // Reset the last request time
                _lastRequests.put(titleId, 0l);
                // With a time of 0, the next update for this title is not held back once uptime
                // exceeds the delay.
                performIssuesErrorOccurred(connectionError);

            }
            checkUpdateFinished(titleId);
        }
    };


    /**
     * Rebuilds the current list and the library list from the local database on a background
     * thread, refreshing existing IssueKiosk objects with updateFromIssue. The current list is
     * stored under getCurrentTitleId, so with no title selected it goes under ALL_ISSUE_CACHE_ID,
     * which syncAllIssueList then prefers.
     */
    @Override
    protected void updateIssuesKioskFromDB(@Nullable final OnIssuesUpdated onIssuesUpdatedCallback) {
        new AsyncTask<Void, Void, Boolean>() {

            // Filled only from the database result; an empty result still replaces the key's entry
            // with an empty list.
            List<IssueKiosk> issuesList = new ArrayList<IssueKiosk>();
            List<IssueKiosk> _issueInLibrary = new ArrayList<IssueKiosk>();

            String _currentTitleId;

            @Override
            protected Boolean doInBackground(Void... params) {

                List<IssueKiosk> _currentIssuesList = new ArrayList<IssueKiosk>();

                long startTime = SystemClock.uptimeMillis();

                List<Issue> issuesFromDB = getIssues();
                List<Issue> issuesInLibraryFromDB = getIssuesInLibrary();

                _currentTitleId = getCurrentTitleId();

                long retreivingEndTime = SystemClock.uptimeMillis();

                IssueKiosk issueKiosk;

                long creationStartTime = SystemClock.uptimeMillis();

                for (Issue issue : issuesFromDB) {
                    issueKiosk = getIssueKioskFromCache(issue.getId());

                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(issue);
                        _currentIssuesList.add(issueKiosk);
                    } else {
                        issueKiosk.updateFromIssue(issue);
                        _currentIssuesList.add(issueKiosk);
                    }

                    bindIssue(issueKiosk);
                }

                for (Issue issue : issuesInLibraryFromDB) {
                    issueKiosk = getIssueKioskFromCache(issue.getId());
                    if (issueKiosk == null) {
                        issueKiosk = new IssueKiosk(issue);
                        _issueInLibrary.add(issueKiosk);
                    } else {
                        issueKiosk.updateFromIssue(issue);
                        _issueInLibrary.add(issueKiosk);
                    }

                    bindIssue(issueKiosk);
                }


                if (_currentIssuesList.size() != 0) {
                    issuesList.addAll(_currentIssuesList);
                }

                long creationEndTime = SystemClock.uptimeMillis();

                // Both lists are sorted newest first before they are stored.
                sortIssueList(issuesList);
                sortIssueList(_issueInLibrary);

                _issuePerTitle.put(_currentTitleId, issuesList);
                _issuePerTitle.put(LIBRARY_CACHE_ID, _issueInLibrary);
                syncAllIssueList();

                // Retrieval spans from startTime to retreivingEndTime, the reported creation span
                // is the gap up to creationStartTime, and the binding span covers both loops.
                Log.e("IssueController", "updateIssuesKioskFromDB " + (creationEndTime - startTime) + "ms " +
                        "(retreiving took " + (retreivingEndTime - startTime) + "ms, " +
                        "creation took " + (creationStartTime - retreivingEndTime) + "ms, " +
                        " binding took " + (creationEndTime - creationStartTime) + "ms)" +
                        "issues retreived :" + issuesList.size());

                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (onIssuesUpdatedCallback != null) {
                    // _issuesList is the base class's shown list, not the local issuesList; the
                    // refill posted by syncAllIssueList was queued before this onPostExecute and
                    // fills it.
                    onIssuesUpdatedCallback.onIssuesUpdated(_issuesList);
                }

                for (IssueKiosk issueKiosk : _issuesList) {
                    issueKiosk.notifyObservers();
                }
                performIssuesUpdated();

            }
        }.execute();
    }

    /**
     * Returns the stored list for the title, or null after starting a throttled request for it;
     * the result arrives later through the update callbacks.
     */
    @Nullable
    public List<IssueKiosk> getIssuesForTitle(String titleId) {

        if (_issuePerTitle.containsKey(titleId)) {
            return _issuePerTitle.get(titleId);

        } else {
            updateIssues(titleId);
        }

        return null;
    }

    /**
     * Same pattern for the library, which passes -1 as both offset and limit when it has to
     * request.
     */
    public List<IssueKiosk> getIssuesForLibrary() {

        if (_issuePerTitle.containsKey(LIBRARY_CACHE_ID)) {
            return _issuePerTitle.get(LIBRARY_CACHE_ID);

        } else {
            updateIssuesForLibrary(-1, -1);
        }

        return null;
    }

    private void checkUpdateFinished() {
        if (hadEveryRequestBeenPerformed()) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }

    /**
     * Fires as soon as this key has any recorded time, whatever the other titles' state, then
     * signals a list change with null and releases the shared touch lock.
     */
    private void checkUpdateFinished(String titleId) {
        if (hadEveryRequestBeenPerformed(titleId)) {
            onIssueListUpdated(null);
            TouchLocker.getInstance().unlock();
        }
    }

    public boolean hadEveryRequestBeenPerformed(String titleId) {
        return _lastRequests.containsKey(titleId);
    }

    /**
     * Returns true when each title in _titles has a recorded time, whatever its value, and also
     * returns true when there are no titles.
     */
    public boolean hadEveryRequestBeenPerformed() {
        boolean hadEveryRequestBeenPerformed = true;
        for (Title title : _titles) {
            if (!_lastRequests.containsKey(title.getId())) {
                hadEveryRequestBeenPerformed = false;
            }
        }
        return hadEveryRequestBeenPerformed;
    }

    /**
     * Keeps every key but sets its time to 0. needUpdate then lets it through once uptime exceeds
     * the delay, while hadEveryRequestBeenPerformed still counts it as done.
     */
    public void forceUpdate() {
        for (String id : _lastRequests.keySet()) {
            _lastRequests.put(id, 0l);
        }
        updateIssues();
    }

    /**
     * Builds a new list on each call from the shown issues that are acquired.
     */
    @NonNull
    public List<IssueKiosk> getLibraryIssues() {
        List<IssueKiosk> libraryList = new ArrayList<>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAcquired()) {
                libraryList.add(issue);
            }
        }
        return libraryList;
    }

    /**
     * Builds a new list of the shown issues that are available; an issue with both flags set
     * appears in this list and in getLibraryIssues.
     */
    @NonNull
    public List<IssueKiosk> getMarketIssues() {
        List<IssueKiosk> marketList = new ArrayList<>();
        for (IssueKiosk issue : _issuesList) {
            if (issue.isAvailable()) {
                marketList.add(issue);
            }
        }
        return marketList;
    }

    /**
     * A key is due when it has no recorded time, or when that time is at least
     * DELAY_BETWEEN_TWO_REQUESTS_IN_MS (60*15*1000 = 900,000 ms) old. For example, a last request
     * at 1,000,000 and now at 1,500,000 gives 500,000, which is below 900,000, so no update is
     * made.
     */
    private boolean needUpdate(@NonNull String titleId) {
        boolean needUpdate = true;

        if (_lastRequests.containsKey(titleId)) {

            // Skip the request if the previous one is more recent than the delay
            if ((SystemClock.uptimeMillis() - _lastRequests.get(titleId)) < DELAY_BETWEEN_TWO_REQUESTS_IN_MS) {
                Log.w("IssueController", "Doesn't need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
                needUpdate = false;

            } else {
                Log.w("IssueController", "need update, request already made " + (SystemClock.uptimeMillis() - _lastRequests.get(titleId)) + "ms ago.");
            }
        }
        Log.w("IssueController", "need update, request already made 0 ms ago.");
        return needUpdate;
    }


    // End request methods/


    /**
     * Getters/Setters
     */
    public List<Title> getTitles() {
        // An empty result is not cached as such, so the titles are fetched again on the next call.
        if (!_titles.isEmpty()) {
            return _titles;
        } else {
            _titles = _kkController.getTitles();
            return _titles;
        }
    }

    /**
     * With no selected title this returns the all-issues key, which serves as the _issuePerTitle
     * key for the unfiltered list.
     */
    public String getCurrentTitleId() {
        if (_currentTitle != null) {
            return _currentTitle.getId();
        } else {
            return ALL_ISSUE_CACHE_ID;
        }
    }

    public Title getCurrentTitle() {
        return _currentTitle;
    }


    /**
     * Private methods
     */

    private IssueKiosk getIssueKioskFromCache(String issueId) {
        IssueKiosk returnIssue = null;

        // Searches a snapshot copied under the _issuesList lock, so the UI-thread refill cannot
        // change the list during the loop. The last match wins, and null means no shown issue has
        // that id.
        List<IssueKiosk> issueKioskCache;
        synchronized (_issuesList) {
            issueKioskCache = new ArrayList<IssueKiosk>(_issuesList);
        }
        for (IssueKiosk issueKiosk : issueKioskCache) {
            if (issueKiosk.getId().equals(issueId)) {
                returnIssue = issueKiosk;
            }
        }
        return returnIssue;
    }


    private void syncAllIssueList() {
        final List<IssueKiosk> issuesList = new ArrayList<IssueKiosk>();
        // When the all-issues entry exists and is non-empty, it alone is shown; otherwise each
        // title list except the library is concatenated.
        if ((_issuePerTitle.containsKey(ALL_ISSUE_CACHE_ID)) && (_issuePerTitle.get(ALL_ISSUE_CACHE_ID) != null && !_issuePerTitle.get(ALL_ISSUE_CACHE_ID).isEmpty())) {
            issuesList.addAll(_issuePerTitle.get(ALL_ISSUE_CACHE_ID));
        } else {
            for (String titleId : _issuePerTitle.keySet()) {
                if (!titleId.equals(LIBRARY_CACHE_ID)) {
                    issuesList.addAll(_issuePerTitle.get(titleId));
                }
            }
        }

        sortIssueList(issuesList);
        // The shown list is refilled on the UI thread, before the calling task's onPostExecute.
        SafeHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (_issuesList) {
                    _issuesList.clear();
                    _issuesList.addAll(issuesList);
                }
            }
        });
    }

    /**
     * Sorts in place by comparing i2's publication date to i1's, which puts the newest issue
     * first.
     */
    public void sortIssueList(List<IssueKiosk> list) {
        Collections.sort(list, new Comparator<IssueKiosk>() {
            @Override
            public int compare(IssueKiosk i1, IssueKiosk i2) {
                return i2.getPublicationDate().compareTo(i1.getPublicationDate());
            }
        });
    }


    // End private methods

}
