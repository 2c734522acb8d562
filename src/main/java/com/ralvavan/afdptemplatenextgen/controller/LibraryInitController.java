/*
 * Decides how the library opens: after asking for a user rights update whose answer is ignored, it
 * gets titles either from downloaded issues or from the purchases service. handleResponse reports
 * a title view when title filtering is on and more than one title exists, and an issue view
 * otherwise. The purchases callback can fire for a cache answer and then a webservice answer.
 * _cacheHasItems records whether the cache already showed titles, so that a later failed
 * webservice answer does not replace them with an error view.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.account.interfaces.AccountServiceInterface;
import com.ralvavan.dp.kioskkit.service.title.interfaces.TitleServiceInterface;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public class LibraryInitController implements LibraryInitControllerInterface {
    /**
     * View types sent to the listener; only handleError sends ERROR_VIEW_TYPE.
     */
    public final static int TITLE_VIEW_TYPE = 0;
    public final static int ISSUE_VIEW_TYPE = 1;
    public final static int ERROR_VIEW_TYPE = 2;

    private TitleServiceInterface _titleService;
    private AccountServiceInterface _accountService;
    private DownloadedIssuesController _downloadedIssuesController;

    public LibraryInitController() {
        _titleService = NextGen.getInstance().getKioskKitServiceFactory().getTitleService();
        _accountService = NextGen.getInstance().getKioskKitServiceFactory().getAccountService();
        _downloadedIssuesController = new DownloadedIssuesController();
    }

    @Override
    public void initializeLibrary(final OnLibraryInitializedListener listener) {
        // The rights update runs without waiting, and its callback does nothing, so the library
        // loads whatever its result.
        updateUserRight();

        if (KioskParams.getLibraryFilter(NextGen.getInstance().getApplicationContext()).equals("downloaded")) {
            _downloadedIssuesController.retrieveTitlesFromDownloadedIssues(new Callback<List<Title>>() {
                @Override
                public void callback(@Nullable List<Title> titles, int flags, @NonNull ConnectionError error) {
                    // An empty downloaded list is passed on as null, which always leads to the
                    // issue view.
                    if (titles != null && !titles.isEmpty()) {
                        handleResponse(titles, error, listener);
                    } else {
                        handleResponse(null, error, listener);
                    }
                }
            });
        } else {
            _titleService.retrieveTitlesWithPurchases(259, -1, -1, new Callback<List<Title>>() {
                // Kept per request, so a later webservice answer to the same request can see what
                // the cache returned.
                boolean _cacheHasItems = false;

                @Override
                public void callback(@Nullable List<Title> titles, int flags, @NonNull ConnectionError error) {
                    boolean itemsAvailable = titles != null && !titles.isEmpty();
                    // flags bits: 1 = cache response, 2 = webservice response
                    boolean isRefresh = (flags & 2) > 0 && ConnectionError.isSuccess(error);
                    boolean isCache = (flags & 1) > 0;


                    // Example: an empty cache while online reports null only when bit 0x10000 is
                    // clear; an empty cache while offline is reported as it is, and _cacheHasItems
                    // stays false.
                    if (isCache) {
                        if (!itemsAvailable && Internet.checkInternetConnection(NextGen.getInstance().getApplicationContext())) {
                            if ((flags & 0x10000) == 0) {
                                handleResponse(null, error, listener);
                            }
                        } else {
                            _cacheHasItems = itemsAvailable;
                            handleResponse(titles, error, listener);
                        }
                    } else if (isRefresh) {
                        handleResponse(titles, error, listener);
                    } else if (!_cacheHasItems) {
                        handleError(error, titles, listener);
                    }
                }
            });
        }
    }

    private void handleResponse(List<Title> titles, @NonNull ConnectionError error, OnLibraryInitializedListener listener) {
        // Example: title filtering on with 2 titles gives TITLE_VIEW_TYPE; 1 title, null, or
        // filtering off gives ISSUE_VIEW_TYPE.
        int viewType = (KioskParams.isFilterByTitle(NextGen.getInstance().getApplicationContext()) &&
                (titles != null && titles.size() > 1))
                ? TITLE_VIEW_TYPE
                : ISSUE_VIEW_TYPE;
        listener.onLibraryInitialized(viewType, titles, error);
    }

    private void updateUserRight() {
        _accountService.updateUserRights(2, new Callback<Void>() {
            @Override
            public void callback(@Nullable Void aVoid, int flags, @NonNull ConnectionError error) {
            }
        });
    }

    public void handleError(ConnectionError error, List<Title> titles, OnLibraryInitializedListener listener) {
        listener.onLibraryInitialized(ERROR_VIEW_TYPE, titles, error);
    }

    public interface OnLibraryInitializedListener {
        void onLibraryInitialized(int viewType, List<Title> responseObjects, @NonNull ConnectionError error);
    }

}
