/*
 * Runs the search screen. A SearchRecentPresenterImpl fills the recent-query list through
 * showRecentList, and the SearchView sends typed text to the presenter and submitted text to
 * search. Results are fragments in one content container. The issues fragment is the root, and
 * each pages fragment is pushed on top of it, so back and up go from pages to issues and then
 * leave the screen. The fragment tags let a recreated activity see that results already exist and
 * keep them, instead of starting again from the intent.
 */
package com.ralvavan.dp.kiosksearch.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;
import com.ralvavan.dp.kiosksearch.activity.fragment.SearchIssueFragment;
import com.ralvavan.dp.kiosksearch.activity.fragment.SearchPageFragment;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentActivityView;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentPresenter;
import com.ralvavan.dp.kiosksearch.controller.recent.SearchRecentPresenterImpl;
import com.ralvavan.dp.kiosksearch.view.adapter.delegate.items.SearchIssueItem;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search of the kiosk. While the query is typed it lists the recent queries that match
 * it; a submitted query is saved and its issues are shown ({@link SearchIssueFragment}); an issue
 * with matching pages opens their list ({@link SearchPageFragment}), back returns to the issues.
 */
public class SearchRecentActivity extends AppCompatActivity implements SearchRecentActivityView, SearchIssueFragment.OnIssueClickedListener {

    /**
     * Optional query to search right away.
     */
    public static final String EXTRA_QUERY = "EXTRA_QUERY";

    /**
     * Tag of the issues fragment; onCreate looks for it to decide whether results survived a
     * recreation.
     */
    private static final String TAG_ISSUES = "search_issues";
    /**
     * Tag of the pages fragment, also used as the name of its back stack entry.
     */
    private static final String TAG_PAGES = "search_pages";

    /**
     * Created in onCreate with this activity as its view, and it calls back into showRecentList.
     */
    protected SearchRecentPresenter _presenter;
    protected SearchView _searchView;
    protected ListView _recentListView;
    protected ArrayAdapter<String> _recentAdapter;

    /**
     * Views are wired before any query is set, because setQuery with submit true runs the query
     * listener at once, and that listener uses both the recent list and the search view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kiosk_search_recent_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.kiosk_search_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        _presenter = new SearchRecentPresenterImpl(this);

        _recentListView = (ListView) findViewById(R.id.kiosk_search_recent_list);
        // Starts empty; showRecentList fills it.
        _recentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        _recentListView.setAdapter(_recentAdapter);
        _recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing true runs onQueryTextSubmit, so a tapped recent query is searched
                // exactly like a typed one.
                _searchView.setQuery(_recentAdapter.getItem(position), true);
            }
        });

        _searchView = (SearchView) findViewById(R.id.kiosk_search_view);
        // Keeps the field expanded, so it is ready to type in at once.
        _searchView.setIconifiedByDefault(false);
        _searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing again brings the recent queries back over the results.
                if (_searchView.hasFocus()) {
                    _recentListView.setVisibility(View.VISIBLE);
                    // The text is passed as it is, including empty text after the field is
                    // cleared.
                    _presenter.createRecentList(newText);
                }
                return true;
            }
        });

        // After a recreation the FragmentManager restores the issues fragment, so finding it means
        // results are already shown, and neither the intent query nor the recent list should
        // replace them.
        boolean hasResults = getSupportFragmentManager().findFragmentByTag(TAG_ISSUES) != null;
        _recentListView.setVisibility(hasResults ? View.GONE : View.VISIBLE);
        if (!hasResults) {
            String query = getIntent().getStringExtra(EXTRA_QUERY);
            if (!TextUtils.isEmpty(query)) {
                // Goes through onQueryTextSubmit to search; a blank extra such as "  " passes the
                // isEmpty test, but search then drops it.
                _searchView.setQuery(query, true);
            } else {
                // With no results and no query, the unfiltered recent list is shown.
                _presenter.createRecentList();
            }
        }
    }

    /**
     * Saves the query among the recent ones and shows the issues that match it.
     */
    protected void search(String query) {
        // Null, empty and whitespace-only queries are ignored; "  news " is saved and searched as
        // "news".
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            return;
        }
        String trimmed = query.trim();
        _presenter.saveRecentQuery(trimmed);
        // Losing focus makes the focus test in onQueryTextChange fail, so the recent list stays
        // hidden over the results.
        _searchView.clearFocus();
        _recentListView.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        // Pops every back stack entry, so a pages fragment from an earlier query is removed and
        // back cannot return to it.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so back from the issues leaves the activity.
        fm.beginTransaction()
                .replace(R.id.kiosk_search_content, SearchIssueFragment.newInstance(trimmed), TAG_ISSUES)
                .commit();
    }

    @Override
    public void showRecentList(List<SearchRecentItem> recentList) {
        // Replaces the whole list with the queries in the order given; an empty list clears it.
        _recentAdapter.clear();
        for (SearchRecentItem item : recentList) {
            _recentAdapter.add(item.getQuery());
        }
        _recentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onIssueClicked(SearchIssueItem item) {
        // Added to the back stack under TAG_PAGES, so back pops it and the replaced issues
        // fragment comes back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.kiosk_search_content,
                        SearchPageFragment.newInstance(item.getQuery(), item.getId(), item.getZaveId(), item.getReaderId()), TAG_PAGES)
                .addToBackStack(TAG_PAGES)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back: from the pages it returns to the issues, and otherwise the activity
        // finishes.
        onBackPressed();
        return true;
    }
}
