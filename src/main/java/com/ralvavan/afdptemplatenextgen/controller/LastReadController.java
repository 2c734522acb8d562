/*
 * Supplies the "last read" list and opens issues for reading. getLocalLastReadings loads ids from
 * the reading history service and passes them to getIssuesByIds. That method chains several
 * asynchronous steps: the issue lookup, then the title lookup, then matching in an AsyncTask, then
 * the history lookup for access times, then the listener. read looks up one issue and, if it is
 * acquired and has a content source, saves it to reading history and opens it. Those saved entries
 * are what the last-read list later shows. The managers and the history service are taken from the
 * NextGen factories when the controller is built.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadItemDto;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LastReadController implements LastReadControllerInterface {

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    /**
     * Cleared by each read call and set when that call opens an issue, so the issue is opened at
     * most once even if the lookup callback fires more than once.
     */
    private boolean _launched;

    private ReadingHistoryService _readHistoryService;

    public LastReadController(Context mContext) {
        _issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
        _titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
        _readHistoryService = NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService();
    }

    @Override
    public void getLocalLastReadings(final LastReadListener listener) {

        // When the history has no ids, the listener gets a null list and a null error, and no
        // issue request is made.
        this._readHistoryService.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
            @Override
            public void onIdsRetrieved(List<String> ids) {
                if (ids != null && !ids.isEmpty()) {
                    getIssuesByIds(ids, listener);
                } else {
                    if(listener!=null) {
                        listener.onLastReadListGot(null, null);
                    }
                }
            }
        });
    }

    @Override
    public void getIssuesByIds(final List<String> ids, final LastReadListener listener) {

        this._issueManager.retrieveIssueKioskList(ids, 259, new Callback<List<IssueKiosk>>() {

            @Override
            public void callback(@Nullable final List<IssueKiosk> issueKiosks, int ConnectionIndicator, @NonNull ConnectionError error) {

                // The chain goes on if issues came back or if bit 0x10000 of the indicator is
                // clear. If that bit is clear and issueKiosks is null, the else branch below sends
                // the listener a null list with the error.
                if (issueKiosks != null && issueKiosks.size() > 0 || (ConnectionIndicator & 0x10000) == 0) {
                    final List<String> bundleIds = new ArrayList<>();

                    if (issueKiosks != null) {
                        for (IssueKiosk issue : issueKiosks) {
                            // Issues with a null or empty bundle id add nothing, so the title
                            // request only gets usable ids.
                            if (!TextUtils.isEmpty(issue.getTitleBundleId())) {
                                bundleIds.add(issue.getTitleBundleId());
                            }
                        }

                        _titleManager.retrieveTitlesByBundleIDs(bundleIds, 259, false, -1, -1,
                                new Callback<List<Title>>() {

                                    @Override
                                    public void callback(@Nullable final List<Title> titleList, int ConnectionIndicator, @NonNull final ConnectionError error) {

                                        // The same test as for the issue result, here applied to
                                        // the title result and its own indicator.
                                        if (titleList != null && titleList.size() > 0 || (ConnectionIndicator & 0x10000) == 0) {

                                            // Matching and filtering run off the main thread.
                                            // onPostExecute then runs on the main thread and
                                            // starts the history lookup from there.
                                            new AsyncTask<Void, Void, List<IssueKiosk>>() {

                                                @Override
                                                protected List<IssueKiosk> doInBackground(Void... params) {

                                                    if (titleList != null) {
                                                        // Each issue takes the first title whose id equals
                                                        // its bundle id. Issues with no match keep whatever
                                                        // title they already had.
                                                        for (IssueKiosk issue : issueKiosks) {
                                                            for (Title title : titleList) {
                                                                if (issue.getTitleBundleId() != null && issue.getTitleBundleId().equals(title.getId())) {
                                                                    issue.setTitle(title);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Puts the issues in the order of the requested ids,
                                                    // which is the order the history service gave.
                                                    return filterList(ids, issueKiosks);
                                                }

                                                @Override
                                                protected void onPostExecute(final List<IssueKiosk> issues) {
                                                    List<String> issuesId = new ArrayList<>();
                                                    for (IssueKiosk issue : issues) {
                                                        issuesId.add(issue.getId());
                                                    }

                                                    _readHistoryService.getReadingHistory(issuesId, new ReadingHistoryService.OnHistoryRetrieveListener() {
                                                        @Override
                                                        public void onHistoryRetrieved(Map<String, String> readingHistory) {

                                                            List<LastReadItemDto> lastReadItemDtos = new ArrayList<LastReadItemDto>();

                                                            for (IssueKiosk issue : issues) {
                                                                LastReadItemDto lastReadItem = new LastReadItemDto(issue);
                                                                // The key is the issue id, so the lookup matches the
                                                                // ids sent in issuesId just above.
                                                                String lastAccess = readingHistory.get(issue.getId());

                                                                // Issues with no recorded access time are dropped,
                                                                // so the listener can get fewer items than ids, or
                                                                // an empty list.
                                                                if (!TextUtils.isEmpty(lastAccess)) {
                                                                    lastReadItem.setLastAccess(lastAccess);
                                                                    lastReadItemDtos.add(lastReadItem);
                                                                }
                                                            }

                                                            if(listener!=null) {
                                                                // The error passed on is the one from the title
                                                                // request.
                                                                listener.onLastReadListGot(lastReadItemDtos, error);
                                                            }

                                                        }
                                                    });

                                                }
                                            }.execute();

                                        }
                                    }
                                }
                        );
                    } else {
                        if(listener!=null) {
                            listener.onLastReadListGot(null, error);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void read(final Activity activity, String issue, final KioskDialogListener listener) {

        _launched = false;
        // The dialog listener is set on the issue manager before the lookup, so it is set even
        // when nothing ends up being opened.
        _issueManager.setReadDialogListener(listener);

        _issueManager.retrieveIssueKiosk(issue, 259, new Callback<IssueKiosk>() {
            @Override
            public void callback(@Nullable IssueKiosk issueKiosk, int indicator, @NonNull ConnectionError connectionError) {
                // Nothing is opened unless the issue is acquired and getBestSource finds a content
                // source. In every other case the callback does nothing.
                if (issueKiosk != null && issueKiosk.isAcquired()) {
                    SourceKiosk bestPresentSource = IssueKioskUtils.getBestSource(activity, issueKiosk, SourceInfo.SourceType.CONTENT);
                    if (bestPresentSource != null) {
                        if (!_launched) {
                            _launched = true;
                            // Saving before opening records the issue id that getLocalLastReadings
                            // later reads back to build the list.
                            _readHistoryService.saveReadingHistory(issueKiosk.getId());
                            _issueManager.read(activity, issueKiosk, bestPresentSource.getId(), null);
                        }
                    }
                }
            }
        });

    }

    /**
     * Returns issues in the order of ids, each issue at most once. Ids with no matching issue are
     * skipped. Example: ids [b, a, c] and issues [a, b] give [b, a].
     */
    private List<IssueKiosk> filterList(@NonNull List<String> ids, @NonNull List<IssueKiosk> issueKiosks) {
        List<IssueKiosk> filterList = new ArrayList<>(ids.size());
        // A copy is made so that removing matched issues leaves the caller's list untouched.
        List<IssueKiosk> workingList = new ArrayList<>(issueKiosks);
        for (String id : ids) {
            Iterator<IssueKiosk> iterator = workingList.iterator();
            while(iterator.hasNext()) {
                IssueKiosk issueKiosk = iterator.next();
                if (id.equals(issueKiosk.getId())) {
                    filterList.add(issueKiosk);
                    // Removing the match means a repeated id can only take another issue with that
                    // id, if there is one; otherwise the repeat adds nothing.
                    iterator.remove();
                    break;
                }
            }
        }
        return filterList;
    }
}
