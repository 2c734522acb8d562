/*
 * Fetches recent queries from the search service, which it gets from the StoreKit singleton when
 * it is built. Each result is trimmed to at most MAX_ITEM entries before it reaches the view. New
 * queries are stored stamped with the current time in milliseconds.
 */
package com.ralvavan.dp.kiosksearch.controller.recent;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;
import com.ralvavan.dp.kioskkit.service.search.SearchServiceInterface;
import com.ralvavan.storekit.StoreKit;

import java.util.List;

/**
 * Presenter for SearchRecentActivity
 */
public class SearchRecentPresenterImpl implements SearchRecentPresenter
{

    private static final int MAX_ITEM = 10;

    private SearchRecentActivityView _view;
    private SearchServiceInterface _searchService = StoreKit.getInstance().getKioskKitServiceFactory()
        .getSearchService();

    public SearchRecentPresenterImpl(final SearchRecentActivityView view)
    {
        super();
        _view = view;
    }

    @Override
    public void createRecentList(final String query)
    {
        _searchService.getRecentQueries(query, new SearchServiceInterface.OnRecentSearchListener()
        {
            @Override
            public void onItemRetrieved(final List<SearchRecentItem> recentList)
            {
                if (_view != null)
                {
                    // subList gives a view of the first min(size, 10) entries, e.g. 25 results
                    // show 10 and 3 results show all 3; with a null view the result is dropped.
                    _view.showRecentList(recentList.subList(0, Math.min(recentList.size(), MAX_ITEM)));
                }
            }
        });
    }

    @Override
    public void createRecentList()
    {
        // Reuses the query variant, passing an empty string.
        createRecentList("");
    }

    @Override
    public void saveRecentQuery(final String query)
    {
        _searchService.saveRecentQuery(new SearchRecentItem(query, System.currentTimeMillis()));
    }
}
