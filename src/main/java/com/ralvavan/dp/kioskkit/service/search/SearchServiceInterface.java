package com.ralvavan.dp.kioskkit.service.search;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;

import java.util.List;

/**
 * Interface for all search service implementation
 */
public interface SearchServiceInterface {

    /**
     * Interface for action to get recent query
     */
    interface OnRecentSearchListener {
        /**
         * Method called when the recent query are ready.
         *
         * @param pQueries List of {@link SearchRecentItem}.
         */
        void onItemRetrieved(List<SearchRecentItem> pQueries);
    }

    /**
     * Allow to perform a search on pages.
     *
     * @param pNumberOfElements  Number of elements returned by each request
     * @param pQuery Query for this search, as a {@link SearchPageQuery}.
     * @param pCallback   A Callback used when the request is finished and on which 2 methods are called in case of success and error (onSuccess and onError)
     */
    void searchPages(final int pNumberOfElements, final SearchPageQuery pQuery,  final Callback<SearchPagesResponse> pCallback);


    /**
     * Allow to perform a search on issues.
     *
     * @param pNumberOfElements  Number of elements returned by each request
     * @param pQuery Query for this search, as a {@link SearchIssueQuery}.
     * @param pCallback   A Callback used when the request is finished and on which 2 methods are called in case of success and error (onSuccess and onError)
     */
    void searchIssues(final int pNumberOfElements, final SearchIssueQuery pQuery, final Callback<SearchIssuesResponse> pCallback);

    /**
     * Fetch the asynchronous recent query. This method overloads {@link SearchServiceInterface#getRecentQueries(String, OnRecentSearchListener)}
     * and use empty as search parameter
     *
     * @param pListener of Recent Query asynchronous response .
     */
    void getRecentQueries(OnRecentSearchListener pListener);

    /**
     * Retrieve the fields on which issues can be searched.
     *
     * @param pNumberOfElements Number of elements returned by the request
     * @param pCallback Callback receiving the list of searchable fields
     */
    void retrieveSearchableFields(final int pNumberOfElements, final Callback<List<String>> pCallback);

    /**
     * Fetch the asynchronous recent query.
     *
     * @param pListener of Recent Query asynchronous response .
     * @param pRecentQuery is the query used to filter the recent queries
     */
    void getRecentQueries(String pRecentQuery, OnRecentSearchListener pListener);

    /**
     * Method used to save a recent query.
     * It will be added on top of previous recent queries and it is saved in the shared preference.
     *
     * @param pQuery in {@link SearchRecentItem} format
     */
    void saveRecentQuery(@NonNull SearchRecentItem pQuery);

    /**
     * It clears the cached recent query
     */
    void clearRecentCachedQueries();

}
