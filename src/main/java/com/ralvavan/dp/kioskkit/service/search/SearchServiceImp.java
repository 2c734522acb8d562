package com.ralvavan.dp.kioskkit.service.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.query.search.SearchIssueQuery;
import com.ralvavan.dp.connection.model.query.search.SearchPageQuery;
import com.ralvavan.dp.connection.model.search.SearchIssuesResponse;
import com.ralvavan.dp.connection.model.search.SearchPagesResponse;
import com.ralvavan.dp.connection.request.manager.SearchRequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link SearchServiceInterface} implementation. Used to search issues and pages and to keep the recent queries
 *
 */
public class SearchServiceImp implements SearchServiceInterface {


    /**
     * The content query manager for the current store
     */
    private SearchRequestManager _searchRequestManager;

    /**
     * Queries stored in the {@link android.content.SharedPreferences}
     */
    private CopyOnWriteArrayList<SearchRecentItem> _recentQueryList = new CopyOnWriteArrayList<>();

    /**
     * SharedPreference related to the current user
     */
    private SharedPreferences _preferences;

    private static final String SHAREDPREF_RECENT_SEARCH = "SHAREDPREF_RECENT_SEARCH";
    private static final String PREF_JSON_RECENT = "PREF_JSON_RECENT";
    /**
     * Cap on the number of remembered queries; the 201st save drops the last entry in the list.
     */
    private static final long MAX_RECENT_QUERY_SIZE = 200;

    /**
     * Constructor
     *
     */
    public SearchServiceImp(Context pContext) {
        _preferences = pContext.getSharedPreferences(SHAREDPREF_RECENT_SEARCH, Context.MODE_PRIVATE);
        _searchRequestManager = new SearchRequestManager(ConnectionManager.getInstance(pContext));
    }


    @Override
    public void searchIssues(final int pNumberOfElements,final SearchIssueQuery pSearchIssueQuery ,final Callback<SearchIssuesResponse> pCallback) {
        _searchRequestManager.searchIssuesContent(pNumberOfElements,null, pSearchIssueQuery, pCallback);
    }

    @Override
    public void searchPages(final int pNumberOfElements, final SearchPageQuery pSearchPageQuery, final Callback<SearchPagesResponse> pCallback) {
        _searchRequestManager.searchPagesContent(pNumberOfElements,null,pSearchPageQuery,pCallback);
    }

    @Override
    public void retrieveSearchableFields(final int pNumberOfElements, final Callback<List<String>> pCallback){
        _searchRequestManager.getIssueSearchFields(pNumberOfElements,null,pCallback);
    }

    @Override
    public void getRecentQueries(OnRecentSearchListener pListener) {
        // An empty filter makes the overload return every recent query.
        getRecentQueries("", pListener);
    }

    public void getRecentQueries(final String pRecentQuery, final OnRecentSearchListener pListener) {

        new AsyncTask<Void, Void, List<SearchRecentItem>>() {
            @Override
            protected List<SearchRecentItem> doInBackground(Void... voids) {

                // The list is loaded from preferences lazily, once, the first time it is found
                // empty. After clearRecentCachedQueries it is loaded again on the next call.
                if (_recentQueryList.isEmpty()) {
                    _recentQueryList = parseSharedPreferences();
                }

                if (!TextUtils.isEmpty(pRecentQuery)) {
                    List<SearchRecentItem> queries = new ArrayList<>();
                    for (SearchRecentItem item : _recentQueryList) {
                        // Matching is a case-sensitive prefix test on the query text.
                        if (item.getQuery().startsWith(pRecentQuery)) {
                            queries.add(item);
                        }
                    }
                    return queries;
                }
                // Gives the live list itself rather than a copy; a copy-on-write list keeps
                // iteration by the listener consistent while saves change it.
                return _recentQueryList;

            }

            @Override
            protected void onPostExecute(List<SearchRecentItem> recentSearchList) {
                super.onPostExecute(recentSearchList);
                if (pListener != null) {
                    pListener.onItemRetrieved(recentSearchList);
                }
            }
        }.execute();

    }

    /**
     * Transformation method used to convert the data in the shared preference to the list of {@link SearchRecentItem}
     *
     * @return {@link CopyOnWriteArrayList<SearchRecentItem>}.
     */
    private CopyOnWriteArrayList<SearchRecentItem> parseSharedPreferences() {
        List<SearchRecentItem> items = new ArrayList<>();
        try {
            String json = _preferences.getString(PREF_JSON_RECENT, "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String query = iterator.next();
                    // The stored JSON maps query text to its timestamp, so each query appears at
                    // most once. A malformed entry drops every item not read yet, because the
                    // whole parse shares one catch.
                    items.add(new SearchRecentItem(query, Long.valueOf(jsonObject.get(query).toString())));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // JSON key order is not kept, so the order is rebuilt from the timestamps.
        sortRecentList(items);
        return new CopyOnWriteArrayList<>(items);

    }

    /**
     * Method used to save a recent query.
     * It will be added on top of previous recent queries and it is saved in the shared preference with the
     * timestamp value of it.
     *
     * @param pQuery in {@link SearchRecentItem} format
     */
    public void saveRecentQuery(@NonNull final SearchRecentItem pQuery) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String json = _preferences.getString(PREF_JSON_RECENT, "");
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (!TextUtils.isEmpty(json)) {
                        jsonObject = new JSONObject(json);
                    }
                    if (_recentQueryList.isEmpty()) {
                        _recentQueryList = parseSharedPreferences();
                    }
                    // Remove then insert at the front, so a repeated query moves to the top
                    // instead of being duplicated; equality uses only the query text.
                    _recentQueryList.remove(pQuery);
                    _recentQueryList.add(0, pQuery);
                    // put replaces any older timestamp stored for the same query.
                    jsonObject.put(pQuery.getQuery(), pQuery.getTimestamp());
                    // The item removed is the last one in the in-memory list, which is also
                    // dropped from the JSON so both stay the same size.
                    if (_recentQueryList.size() > MAX_RECENT_QUERY_SIZE) {
                        SearchRecentItem item = _recentQueryList.get(_recentQueryList.size() - 1);
                        _recentQueryList.remove(item);
                        jsonObject.remove(item.getQuery());
                    }
                    // The list is loaded before saving when empty, so it holds the earlier
                    // queries kept in the JSON as well as the new one.
                    _preferences.edit().putString(PREF_JSON_RECENT, jsonObject.toString()).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Sorting method that will order the recent query from the newest to the oldest. Sorting is based on the timestamp of
     * each query
     *
     * @param pList list of recent queries to sort
     */
    private void sortRecentList(List<SearchRecentItem> pList) {
        Collections.sort(pList, new Comparator<SearchRecentItem>() {
            @Override
            public int compare(SearchRecentItem item1, SearchRecentItem item2) {
                // Arguments are reversed so that the larger (newer) timestamp comes first.
                return Long.compare(item2.getTimestamp(), item1.getTimestamp());
            }
        });
    }

    @Override
    public void clearRecentCachedQueries() {
        // Only the in-memory cache is cleared; the queries saved in preferences stay and are
        // loaded again on the next read.
        _recentQueryList.clear();
    }
}
