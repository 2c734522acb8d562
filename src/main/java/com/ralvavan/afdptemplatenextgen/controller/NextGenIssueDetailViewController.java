/*
 * Loads one issue, a title, or a title's list of other issues from the kiosk managers and hands
 * each result to a caller listener through asynchronous callbacks. The issue list is fetched in
 * two steps. The title is retrieved first, and only if it exists and does not hide more issues are
 * up to 200 of its issues requested, filtered, turned into cell view items and sorted by
 * publication date. _currentTabId is shared between getIssuesByTitleId and stopRequest, so a list
 * that arrives for a tab that is no longer current is dropped.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup.LayoutParams;

import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.NextGenIssueDetailViewControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorCriteria;
import com.ralvavan.dp.kioskkit.model.comparator.ComparatorUtil;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class NextGenIssueDetailViewController implements NextGenIssueDetailViewControllerInterface {

    private Context _context;

    private IssueManagerInterface _issueManager;
    private TitleManagerInterface _titleManager;

    /**
     * Tab ID of the latest issue list request. It is set by getIssuesByTitleId, cleared by
     * stopRequest, and compared in each callback so that stale results are discarded.
     */
    private String _currentTabId;

    /**
     * Passed as the page size, with offset 0, when requesting a title's issues, so at most this
     * many issues are considered.
     */
    public final static int REQUEST_LIMIT_NUMBER_OF_ISSUES = 200;

    public NextGenIssueDetailViewController(Context context) {
        this._context = context;

        this._issueManager = NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
        this._titleManager = NextGen.getInstance().getKioskKitManagerFactory().getTitleManager();
    }

    @Override
    public void getIssueById(@NonNull final String issueId, final NextGenIssueDetailViewListener nextGenListener) {
        this._issueManager.retrieveIssueKiosk(issueId,
                                              259,
                                              new Callback<IssueKiosk>() {
            // Each call to getIssueById creates its own callback, so this flag is never shared
            // between requests.
            private boolean _alreadyNotify = false;

            @Override
            public void callback(@Nullable IssueKiosk data, int requestId, @NonNull ConnectionError error) {
                // The first callback is always forwarded, and a later one is skipped only when it
                // carries a no-connection or no-session error. For example, a first result
                // followed by a no-connection error notifies once, while two results that both
                // have NoError notify twice.
                if (!(_alreadyNotify && isConnectionError(error))) {

                    _alreadyNotify = true;

                    if (nextGenListener != null) {
                        nextGenListener.onIssueGot(data, error);
                    }

                }
            }
        });
    }

    @Override
    public void getIssuesByTitleId(@NonNull final String titleId, final String issueIdToRemove, final NextGenIssueDetailViewListener nextGenListener, @NonNull final String tabId) {

        // Set before the request starts so that both nested callbacks compare against it. A later
        // call with another tab ID, or a call to stopRequest, makes this request's results be
        // ignored.
        this._currentTabId = tabId;

        this._titleManager.retrieveTitleByBundleID(titleId,
                                                    259,
                                                    new Callback<Title>() {
            @Override
            public void callback(@Nullable final Title title, int requestId, @NonNull ConnectionError error) {

                // A missing title, or one that hides more issues, ends the flow with a null list
                // and the title request's error, and this is still reported only for the current
                // tab.
                if (title == null || title.hideMoreIssues()) {

                    if (nextGenListener != null && tabId.equals(_currentTabId)) {
                        nextGenListener.onIssuesGot(null, error);
                    }

                } else {

                    NextGenIssueDetailViewController.this._issueManager.retrieveIssueKioskListForTitle(titleId,
                                                                                        259,
                                                                                        REQUEST_LIMIT_NUMBER_OF_ISSUES, 0,
                                                                                        new Callback<List<IssueKiosk>>() {
                        @Override
                        public void callback(@Nullable List<IssueKiosk> data, int requestId, @NonNull ConnectionError error) {
                            // Once stopRequest has set the field to null,
                            // tabId.equals(_currentTabId) is false, so no listener call happens
                            // after stopping.
                            if (nextGenListener != null && tabId.equals(_currentTabId)) {

                                List<StoreKitItem<IssueCellViewDTO>> issuesIds = new ArrayList<>();

                                if (CollectionUtils.isNotEmpty(data)) {

                                    // Build Cell View DTO
                                    float mRatioIssue = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
                                    StoreKitCellViewDTOBuilder storeKitCellViewDTOBuilder = new StoreKitCellViewDTOBuilder(_context);
                                    // The ratio read from the title's metadata is set once on the
                                    // builder and applies to every issue DTO built in the loop.
                                    storeKitCellViewDTOBuilder.setRatio(mRatioIssue);

                                    for (IssueKiosk issueKiosk : data) {
                                        // Issues rejected by checkIssueStatus are dropped before
                                        // the ID check.
                                        if (!checkIssueStatus(issueKiosk)) {
                                            continue;
                                        }
                                        // The issue whose ID equals issueIdToRemove is left out.
                                        // When issueIdToRemove is null, equals returns false and
                                        // every remaining issue is kept.
                                        if (!issueKiosk.getId().equals(issueIdToRemove)) {
                                            IssueCellViewDTO issueDto = storeKitCellViewDTOBuilder.buildIssueDTO(issueKiosk);
                                            // Each cell wraps its height and fills the width of
                                            // its parent.
                                            issueDto.setLayoutHeight(LayoutParams.WRAP_CONTENT);
                                            issueDto.setLayoutWidth(LayoutParams.MATCH_PARENT);
                                            StoreKitItem<IssueCellViewDTO> item = new StoreKitItem<IssueCellViewDTO>(issueDto.getId(), issueDto, 52);
                                            issuesIds.add(item);
                                        }
                                    }

                                    if (!issuesIds.isEmpty()) {
                                        // Sorts in place by publication date. The ascending
                                        // comparison is wrapped in a ComparatorCriteria with the
                                        // flag false, and ComparatorUtil turns that into the
                                        // comparator that is used.
                                        Collections.sort(issuesIds, ComparatorUtil.getComparator(new ComparatorCriteria<StoreKitItem<IssueCellViewDTO>>(new Comparator<StoreKitItem<IssueCellViewDTO>>() {

                                            @Override
                                            public int compare(StoreKitItem<IssueCellViewDTO> lhs, StoreKitItem<IssueCellViewDTO> rhs) {
                                                return lhs.getData().getIssueKiosk().getPublicationDate().compareTo(rhs.getData().getIssueKiosk().getPublicationDate());
                                            }

                                        }, false)));
                                    }
                                }

                                // A non-empty list is always delivered, but an empty list is
                                // delivered only when bit 0x10000 of requestId is clear. For
                                // example, requestId 0x10003 with no usable issues produces no
                                // call, while requestId 3 delivers the empty list together with
                                // its error.
                                if (CollectionUtils.isNotEmpty(issuesIds) || (0x10000 & requestId) == 0) {
                                    nextGenListener.onIssuesGot(issuesIds, error);
                                }

                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Acquired issues are always shown, even when sold out or removed from sale. Any other issue
     * is shown unless it is sold out or removed from sale.
     */
    private boolean checkIssueStatus(IssueKiosk issue) {
        if (issue.isAcquired()) {
            return true;
        }
        // for the others: if the issue is sold out or remove from sale, then
        // it's not shown.
        if (issue.isSoldOut() || issue.isRemoveFromSale()) {
            return false;
        }
        return true;
    }

    @Override
    public void getTitle(String titleId, final TitleListener listener) {
        this._titleManager.retrieveTitleByBundleID(titleId,
                                            259,
                                            new Callback<Title>() {
            @Override
            public void callback(@Nullable Title title, int requestId, @NonNull ConnectionError error) {
                // Uses the same gating on bit 0x10000 of requestId: a null title with that bit set
                // is not forwarded, while a non-null title always is, with its requestId passed
                // through.
                if (title != null || (0x10000 & requestId) == 0) {

                    if (listener != null) {
                        listener.onTitleGot(title, requestId, error);
                    }

                }
            }
        });
    }

    @Override
    public void stopRequest() {
        // Only the tab ID is cleared, so requests already started keep running but their issue
        // lists are no longer delivered. getIssueById and getTitle are not affected.
        this._currentTabId = null;
    }

    /**
     * Both no-connection and no-session errors count as connection errors for the
     * repeat-notification check in getIssueById.
     */
    private boolean isConnectionError(@NonNull ConnectionError error) {
        return error.getType() == ConnectionError.ConnectionErrorType.NoConnectionError ||
                error.getType() == ConnectionError.ConnectionErrorType.NoSessionError;
    }
}
