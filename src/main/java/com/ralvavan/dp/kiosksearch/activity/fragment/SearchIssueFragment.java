/*
 * Lists issues that match a query passed in the arguments, fetching pages through an issue search
 * controller and passing the results to the base class's internalUpdate. _currentEndOffset records
 * the offset from the last next-page response and is saved with the state, so a restored fragment
 * can refetch everything up to it in one getAllIssues call and then reapply the saved scroll
 * position. Clicking an issue that has pages notifies the hosting context; clicking one without
 * pages opens the store's detail activity.
 */
package com.ralvavan.dp.kiosksearch.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kiosksearch.controller.content.SearchIssueControllerImpl;
import com.ralvavan.dp.kiosksearch.controller.content.SearchIssueControllerInterface;
import com.ralvavan.dp.kiosksearch.view.adapter.DisplayableItem;
import com.ralvavan.dp.kiosksearch.view.adapter.SearchAdapter;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchCounterDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchIssueDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.SearchLimitReachDelegate;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.manager.AdapterDelegateManager;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SearchIssueFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchIssueFragment extends BaseSearchFragment {

    /* INSTANCE VARIABLES */
    private SearchIssueControllerInterface _controller;
    /**
     * Set only when the hosting context implements the interface; otherwise clicks on issues with
     * pages do nothing.
     */
    private OnIssueClickedListener _callback;
    private String _query;
    /**
     * Page start offset from the last next-page response, saved and restored under
     * "currentOffset".
     */
    private int _currentEndOffset;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment SearchIssueFragment.
     */
    public static SearchIssueFragment newInstance(final String query) {
        Bundle args = new Bundle();
        // Read back in onCreate under the same key.
        args.putString("query", query);

        SearchIssueFragment fragment = new SearchIssueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SearchIssueFragment() {
        // Required empty public constructor
    }

    /* Overridden methods */

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnIssueClickedListener) {
            _callback = (OnIssueClickedListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate has already built the adapter; buildAdapter does not use the controller,
        // so this order is safe.
        _controller = new SearchIssueControllerImpl(getContext());
        _query = getArguments().getString("query");

        if (savedInstanceState != null) {
            // Restored before onCreateView calls executeAllQueries, which passes it to the
            // controller.
            _currentEndOffset = savedInstanceState.getInt("currentOffset");
        }
    }

    @Override
    void executeNextQuery() {
        _controller.nextSearchIssues(_query, getLimit(), new SearchIssueControllerInterface.SearchIssueListener() {
            @Override
            public void onSearchItemsRetrieved(@NotNull List<DisplayableItem> data, boolean moreToLoad, int currentPageStartOffset, @NotNull ConnectionError error) {
                _moreToLoad = moreToLoad;
                // Only next-page results move the offset; a full reload keeps it.
                _currentEndOffset = currentPageStartOffset;
                internalUpdate(data, error);
            }
        });
    }

    @Override
    void executeAllQueries() {
        _controller.getAllIssues(_query,
                getLimit(),
                _currentEndOffset,
                new SearchIssueControllerInterface.SearchIssueListener() {
                    @Override
                    public void onSearchItemsRetrieved(@NotNull List<DisplayableItem> data, boolean moreToLoad, int currentPageStartOffset, @NotNull ConnectionError error) {
                        _moreToLoad = moreToLoad;
                        internalUpdate(data, error);
                        // Applied after the items are in the adapter, so the saved position can be
                        // reached.
                        _layoutManager.onRestoreInstanceState(_recyclerState);
                    }
                });
    }

    @Override
    SearchAdapter buildAdapter() {
        SearchIssueDelegate.OnSearchIssueClickListener listener = new SearchIssueDelegate.OnSearchIssueClickListener() {
            @Override
            public void onIssueClick(SearchIssueItem item) {
                // Captures the scroll position before leaving, so a later full reload returns to
                // this item.
                _recyclerState = _layoutManager.onSaveInstanceState();
                // Issues with pages go to the host listener. Others open the detail activity,
                // identified by the issue id and the Issue class in the extras.
                if (item.getPageCount() > 0) {
                    if (_callback != null) {
                        _callback.onIssueClicked(item);
                    }
                } else {
                    String issueId = item.getId();
                    Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                    intent.putExtra("EXTRA_ITEM_ID", issueId);
                    intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
                    getContext().startActivity(intent);
                    // The transition only applies when set right after startActivity
                    ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        };
        View.OnClickListener limitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls through SearchLayoutManager, so the trip to the top takes about one
                // second.
                _contentRecycler.smoothScrollToPosition(0);
            }
        };
        return new SearchAdapter() {
            @Override
            protected void setDelegate(AdapterDelegateManager<DisplayableItem> delegateManager) {
                // Counter rows, issue rows and the limit-reached row that scrolls back to the top.
                delegateManager.addDelegate(new SearchCounterDelegate())
                        .addDelegate(new SearchIssueDelegate(listener))
                        .addDelegate(new SearchLimitReachDelegate(limitListener));
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Restored in onCreate.
        outState.putInt("currentOffset", _currentEndOffset);
    }

    /**
     * Implemented by the hosting context to receive clicks on issues that have pages.
     */
    public interface OnIssueClickedListener {
        void onIssueClicked(SearchIssueItem item);
    }
}
