/*
 * Lists pages that match a query and are optionally narrowed by issue, zave and reader ids from
 * the arguments, using a page search controller and the base class's paging. As in the issue
 * search, _currentEndOffset is kept from next-page results and saved, so a restored fragment
 * reloads every page up to it and then reapplies the scroll position. Clicking a page turns its
 * reader URL into an app-scheme URI and passes it to the store's deep link handler. That handler
 * is cancelled in onPause.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.kiosksearch.controller.content.SearchPageControllerImpl;
import com.ralvavan.dp.kiosksearch.controller.content.SearchPageControllerInterface;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchCounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchHeaderDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchLimitReachDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchPageDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchPageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchPageFragment extends BaseSearchFragment {

    /**
     * Obtained at construction, used on page clicks and cancelled in onPause.
     */
    private final StoreKitDeepLinkHandlerInterface _deeplinkHandler;

    private SearchPageControllerInterface _controller;
    private String _query;
    private String _issueId;
    private String _zaveId;
    private String _readerId;
    /**
     * Page start offset from the last next-page response, saved under "currentOffset".
     */
    private int _currentEndOffset;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param query    query to search.
     * @param issueId  the two-level filter to look for page in issue.
     * @param zaveId   the one-level to filter pages in specific shop id.
     * @param readerId the one-level to filter pages in specific reader id.
     * @return A new instance of fragment SearchPageFragment.
     */
    public static SearchPageFragment newInstance(final String query, final String issueId, final String zaveId, final String readerId) {
        Bundle args = new Bundle();
        args.putString("query", query);
        args.putString("issueId", issueId);
        args.putString("zaveId", zaveId);
        // All four values are read back in onCreate; the ids may be null.
        args.putString("readerId", readerId);

        SearchPageFragment fragment = new SearchPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchPageFragment() {
        // Required empty public constructor
        _deeplinkHandler = StoreKit.getInstance().getDeepLinkHandler();
    }

    /* Overridden methods */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _controller = new SearchPageControllerImpl(getContext());
        _query = getArguments().getString("query");
        _issueId = getArguments().getString("issueId");
        _zaveId = getArguments().getString("zaveId");
        _readerId = getArguments().getString("readerId");

        if (savedInstanceState != null) {
            // Restored before onCreateView runs executeAllQueries.
            _currentEndOffset = savedInstanceState.getInt("currentOffset");
        }
        // Resets the controller's own start offset on every creation; the restored end offset is
        // passed to getAllPages separately.
        _controller.resetPageStartOffset();
    }

    @Override
    void executeNextQuery() {
        _controller.nextSearchPages(_query, _issueId, _zaveId, _readerId, getLimit(), new SearchPageControllerInterface.SearchPageListener() {
            @Override
            public void onSearchPagesRetrieved(@NonNull List<DisplayableItem> data, boolean moreToLoad, int currentPageStartOffset, @NonNull ConnectionError error) {
                _moreToLoad = moreToLoad;
                // Only next-page results move the offset.
                _currentEndOffset = currentPageStartOffset;
                internalUpdate(data, error);
            }
        });
    }

    @Override
    void executeAllQueries() {
        _controller.getAllPages(_query,
                _issueId,
                _zaveId,
                _readerId,
                getLimit(),
                _currentEndOffset,
                new SearchPageControllerInterface.SearchPageListener() {
                    @Override
                    public void onSearchPagesRetrieved(@NonNull List<DisplayableItem> data, boolean moreToLoad, int currentPageStartOffset, @NonNull ConnectionError error) {
                        _moreToLoad = moreToLoad;
                        internalUpdate(data, error);
                        // Applied once the reloaded items are in the adapter.
                        _layoutManager.onRestoreInstanceState(_recyclerState);
                    }
                });
    }

    @Override
    SearchAdapter buildAdapter() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top through SearchLayoutManager's one-second speed.
                _contentRecycler.smoothScrollToPosition(0);
            }
        };

        return new SearchAdapter() {
            @Override
            protected void setDelegate(AdapterDelegateManager<DisplayableItem> delegateManager) {
                delegateManager
                        .addDelegate(new SearchPageDelegate(new SearchPageDelegate.OnPageClickListener() {
                            boolean isCompleted = true;

                            @Override
                            public void onPageClick(String readerUrl) {
                                if (!TextUtils.isEmpty(readerUrl) && readerUrl.startsWith("/")) {
                                    readerUrl = readerUrl.substring(1, readerUrl.length());
                                }
                                String ss = getResources().getString(R.string.afsmt_app_scheme) + "://" + readerUrl;
                                // The activity is passed to the handler; both trailing arguments
                                // are null.
                                _deeplinkHandler.handleDeepLink(getActivity(), Uri.parse(ss), null, null);
                            }
                        }))
                        .addDelegate(new SearchCounterDelegate())
                        .addDelegate(new SearchLimitReachDelegate(listener))
                        .addDelegate(new SearchHeaderDelegate());
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels deep link handling when the fragment leaves the foreground.
        _deeplinkHandler.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate.
        outState.putInt("currentOffset", _currentEndOffset);
    }
}
