/*
 * Search panel for the glasspane. SearchBar builds a SearchView, but only when the document allows
 * searching, and backs it with an anonymous SearchBarImpl that ties navigation and highlighting to
 * the ReaderView. Each query opens an index, cancels pending work and runs a background Task. The
 * results fill an adapter on the SearchView's list. The same number of placeholder results, all
 * set at the current location, is reported to the SDK search service. processSearch goes to a
 * result's location, highlights its text 2000 ms later and toggles the glasspane. The feature
 * state shows or hides the view, and cleanUp closes the index and detaches the adapter.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.Executors;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.LocalIndexDB;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.NavigatorService;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.dp.reader.sdk.SearchService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBar extends Glasspane.GlasspaneBar implements SearchView.SearchViewListener {
    /**
     * Set when the search view becomes visible while the glasspane is GONE and the menu bar is not
     * always visible. It is cleared when the view hides under the same menu-bar condition, or when
     * the feature is turned off.
     */
    boolean _searchFromPage = false;
    private SearchView _searchView;

    /**
     * Kept so that theming and cleanUp can reach the implementation; it is null after cleanUp.
     */
    private SearchBarImpl _searchBarImpl;

    public SearchBar(Glasspane pane) {
        super(pane, 4, 0);
    }

    /**
     * This also stores the new implementation in _searchBarImpl as a side effect.
     */
    private SearchBarImplementation buildImpl(Context context, String rootPath, AVEDocument document, final ReaderView readerView) {
        _searchBarImpl = new SearchBarImpl(context, document, getGlasspane().getReaderTheme()) {
            @Override
            public void processSearch(SearchResult result) {
                super.processSearch(result);
                // The base call has already started the task that navigates and highlights; the
                // glasspane is toggled straight away, before that task's postExecute runs.
                _associatedGlasspane.toggleVisibilityWithAnimation();
            }

            @Override
            public void onGoToLocation(ReaderLocation loc) {
                readerView.goToLocation(loc, true);
            }

            @Override
            public void onHighlight(final SearchResult result) {
                // When the result is on the page being shown, every PDF background and web view
                // element on it is highlighted at once. Otherwise the highlight waits for the next
                // page load.
                if (readerView.getCurrentArticleIndex() == result.getArticleIndex()
                    && readerView.getCurrentPageIndex() == result.getPageIndex()) {
                    for (LayoutElement element : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                        if (element instanceof LEBackgroundPDF) {
                            ((LEBackgroundPDF) element).highlightText(result.getSearchedText());
                        } else if (element instanceof LEWebView) {
                            ((LEWebView) element).highlightText(result.getSearchedText());
                        }
                    }
                } else {
                    // highlight once the result's page has been loaded
                    readerView.addOnPageLoadListener(new ReaderView.OnPageLoadListener() {
                        @Override
                        public void currentPageLoaded(LayoutContainer container, int position) {
                            // The listener removes itself first, so it highlights the container of
                            // the first page load after registration and then stops listening.
                            readerView.removeOnCurrentPageLoadListener(this);
                            for (LayoutElement element : container.getLayoutElements()) {
                                if (element instanceof LEBackgroundPDF) {
                                    ((LEBackgroundPDF) element).highlightText(result.getSearchedText());
                                } else if (element instanceof LEWebView) {
                                    ((LEWebView) element).highlightText(result.getSearchedText());
                                }
                            }
                        }
                    });
                }
            }
        };
        return _searchBarImpl;
    }

    @Override
    @NonNull
    public View initView(@NonNull Context context, final String rootPath, final @NonNull AVEDocument document, final List<Reader> readers, final @NonNull ReaderView readerView) {
        // The view is built once and only for searchable documents. Otherwise _searchView stays
        // null and that null is what gets returned.
        if (_searchView == null && document.canSearch()) {
            _searchView = new SearchView(context, buildImpl(context, rootPath, document, readerView), this);
            GlasspaneLayout.LayoutParams lp = new GlasspaneLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    42,
                    GlasspaneLayout.LayoutParams.Position.CONTENT
            );

            _searchView.setLayoutParams(lp);

            // The content view's minimum height is the full screen height in pixels; its minimum
            // width comes from the glasspane's minimum sliding-panel size.
            int maxHeight = context.getResources().getDisplayMetrics().heightPixels;

            _searchView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            _searchView.setContentViewMinimumHeight(maxHeight);

            _searchView.addStateChangedListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean open) {
                    // The panel's open flag is passed straight on to the glasspane's extra-space
                    // request.
                    getGlasspane().dispatchExtraSpaceRequest(open);
                }
            });

        }

        return _searchView;
    }

    @Override
    public void isViewVisible(boolean visible) {
        if (visible) {
            // This runs only when the view is visible, so !visible is always false here. Showing
            // search therefore always asks the glasspane, with animation, to turn feature 2 off.
            _associatedGlasspane.requestFeatureVisibility(2, !visible, true, null);
        }

        // remember whether the search was opened while the glasspane was hidden
        if (visible && !getGlasspane().getMenuBarDescription().isAlwaysVisible() && getGlasspane().getVisibility() == View.GONE) {
            _searchFromPage = true;
        } else if (!visible && !getGlasspane().getMenuBarDescription().isAlwaysVisible() && _searchFromPage) {
            _searchFromPage = false;
        }
    }

    @NonNull
    @Override
    public View getView() {
        return _searchView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // Fading out closes the sliding panel. The null check covers documents for which no view
        // was built.
        if (_searchView != null) _searchView.setState(false);
    }

    @Override
    public void setFeatureState(boolean state, boolean animated, Object data) {
        // The superclass state is updated before showing or hiding. _searchView is used without a
        // check here, so initView must have built it.
        super.setFeatureState(state, animated, data);
        if (state) {
            _searchView.show();
        } else {
            _searchFromPage = false;
            _searchView.hide();
        }
    }

    @Override
    public boolean getBarState() {
        // View.isShown is true only when this view and all of its ancestors are visible.
        return _searchView.isShown();
    }

    @Override
    public void cleanUp() {
        // Also sets _searchBarImpl to null; later calls skip the released implementation.
        if (_searchBarImpl != null) _searchBarImpl.release();
        _searchBarImpl = null;

        // Detaching the adapter stops the list from holding on to the last results.
        if (_searchView != null) _searchView._listView.setAdapter(null);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        if (_searchView != null) {
            _searchView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
            _searchView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor(), theme.getTextPrimaryColor());
        }
        // The implementation's first colour here is the text primary colour. The theme
        // constructor, by contrast, seeds it with the UI background colour. Rows bound after this
        // call use the new colours.
        if (_searchBarImpl != null) _searchBarImpl.setColors(theme.getTextPrimaryColor(), theme.getAccentColor());
    }

    @Override
    public void onFadeIn(boolean animated) {
    }

    /**
     * The view must be supplied through setSearchView before search launches any work.
     */
    public interface SearchBarImplementation {
        void processSearch(SearchResult result);

        void search(String searched);

        void setSearchView(SearchView view);
    }

    /**
     * Subclasses supply onGoToLocation and onHighlight; this class handles opening the index,
     * running queries, filling the list and reporting to the SDK.
     */
    public abstract static class SearchBarImpl implements SearchBarImplementation {

        /**
         * The query in flight; it is cancelled before a new one starts.
         */
        protected Task<String, List<SearchResult>> _task;
        protected String _searchedText;
        protected ZaveIndex _db;
        protected LocalIndexDB _localDB;

        protected Context _context;
        protected AVEDocument _doc;
        protected AFGenAdapter<SearchResult> _adapter;
        private Timer _timer;
        /**
         * _timer and _searchTask are cancelled at the start of each query; SearchTask uses _timer
         * and relaunches the query.
         */
        private TimerTask _searchTask;
        protected SearchView _searchView;

        /**
         * Null means no batch has arrived yet for the current query; postExecute uses that to
         * attach a fresh adapter.
         */
        private List<SearchResult> _searchResults;
        @ColorInt
        protected int _vibrantCol;
        @ColorInt
        protected int _accentCol;

        public SearchBarImpl(Context context, AVEDocument doc, @ColorInt int vibrantBgCol, @ColorInt int accentCol) {
            _doc = doc;
            _context = context;
            _vibrantCol = vibrantBgCol;
            _accentCol = accentCol;

            // The index is opened as soon as the implementation is constructed, and again on
            // demand in search.
            initializeDB();
        }

        public SearchBarImpl(Context context, AVEDocument doc, @NonNull UserInterfaceService.Theme theme) {
            this(context, doc, theme.getUIBackgroundColor(), theme.getAccentColor());
        }

        public SearchBarImpl(Context context, AVEDocument doc) {
            this(context, doc, -1, -1);
        }

        public void setColors(@ColorInt int vibrant, @ColorInt int accent) {
            _vibrantCol = vibrant;
            _accentCol = accent;
        }

        /**
         * On the first call, a document with a Zave search index DB gets a LocalIndexDB. Otherwise
         * a ZaveIndex is opened if the document can search. launchTask prefers _localDB whenever
         * it exists.
         */
        private void initializeDB() {
            if (_localDB == null && _doc.hasZaveSearchIndexDB()) {
                _localDB = new LocalIndexDB(_context, _doc);
                _localDB.openDatabase();
            } else if (_db == null && _doc.canSearch()) {
                _db = new ZaveIndex(_context, _doc);
                _db.open();
            }
        }

        @Override
        public void search(String text) {
            initializeDB();
            _searchedText = text;
            // Resetting the results to null makes the next postExecute attach a new adapter
            // instead of adding to the old list.
            _searchResults = null;

            // Without a search view nothing runs. With one, the pending task, timer task and timer
            // are all cancelled; a cancelled java.util.Timer cannot schedule anything again.
            if (_searchView != null) {
                if (_task != null) {
                    _task.cancel();
                }
                if (_searchTask != null) {
                    _searchTask.cancel();
                }
                if (_timer != null) {
                    _timer.cancel();
                }
                launchTask();
            }
        }

        private void launchTask() {
            // The task is cancelled here as well because SearchTask calls launchTask directly,
            // without going through search.
            if (_task != null) {
                _task.cancel();
            }

            _task = new Task<String, List<SearchResult>>(_searchedText) {
                @Override
                public List<SearchResult> doInBackground() {
                    List<SearchResult> response = new ArrayList<>();

                    if (_localDB != null) {
                        response = _localDB.search(_searchedText);
                    } else if (_db != null) {
                        // ZaveIndex also receives _searchResults, which is still null for a query
                        // started by search.
                        response = _db.search(_searchedText, _searchResults);
                    }

                    // notify the reader's search engine through the SDK search service
                    AVEReaderContext context = (AVEReaderContext) _context;
                    SearchService searchService = (SearchService) context.getReaderService(AVEReaderContext.SERVICE_SEARCH);
                    ReaderManagerService readerService = (ReaderManagerService) context.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER);
                    NavigatorService navigator = (NavigatorService) context.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
                    // The engine is looked up by the current reader's ID. If there is none,
                    // nothing is dispatched, but the results are still returned.
                    SearchService.SearchEngine engine = searchService.getSearchEngineForReader(readerService.getCurrentReader().getID());
                    if (engine != null) {
                        List<SearchService.SearchResult> legacyResults = new ArrayList<>(response.size());

                        // One placeholder is made per hit, each set at the navigator's current
                        // location. For example, 3 hits give 3 identical FakeSearchResults with
                        // empty snippets.
                        for (int i = 0 ; i < response.size() ; i++) {
                            legacyResults.add(new FakeSearchResult(navigator.getCurrentLocation()));
                        }

                        searchService.dispatchSearchDone(engine, _searchedText, legacyResults);
                    }

                    return response;
                }

                @Override
                public void postExecute(List<SearchResult> list) {
                    // A null list leaves the UI unchanged. A new adapter is built for every batch,
                    // but it is attached to the list only when _searchResults is null; the batch
                    // is then added to _searchResults.
                    if (list != null) {
                        _adapter = new AFGenAdapter<SearchResult>(_context, list, SearchItemView.class) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                ((SearchItemView) v).setColors(_vibrantCol, _accentCol);
                                return v;
                            }
                        };

                        if (_searchResults == null) {
                            _searchView._listView.setAdapter(_adapter);
                            _searchResults = new ArrayList<SearchResult>();
                        }

                        _searchResults.addAll(list);
                        _adapter.notifyDataSetChanged();
                    }
                }
            };

            // For null or empty text, onHighlight is called with a new empty SearchResult, and the
            // task still runs afterwards.
            if (TextUtils.isEmpty(_searchedText)) {
                onHighlight(new SearchResult());
            }

            // The query runs on the executor returned by Executors.getMultipleExecutor().
            _task.executeOnExecutor(Executors.getMultipleExecutor());
        }

        @Override
        public void processSearch(final SearchResult result) {
            // A null result is ignored. The task does no background work and exists only to reach
            // postExecute, which navigates and then posts the highlight on the search view 2000 ms
            // later.
            if (result != null) {
                new Task<Object, List<RectF>>(null) {
                    @Override
                    public void postExecute(List<RectF> rectFs) {
                        onGoToLocation(result.getLocation());
                        _searchView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onHighlight(result);
                            }
                        }, 2000);
                    }

                    @Override
                    public List<RectF> doInBackground() {
                        return null;
                    }
                }.execute();

            }
        }

        public abstract void onGoToLocation(ReaderLocation loc);

        public abstract void onHighlight(SearchResult result);

        @Override
        public void setSearchView(SearchView searchView) {
            _searchView = searchView;
        }

        /**
         * If the search view asks to stop the timer, the timer is cancelled; the query is still
         * relaunched once on the UI thread through post.
         */
        class SearchTask extends TimerTask {
            @Override
            public void run() {
                if (_searchView.getStopSearchTimer()) {
                    _timer.cancel();
                }

                _searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        launchTask();
                    }
                });

            }
        }

        /**
         * This closes whichever index handles are open; both may be open at once.
         */
        public void release() {
            if (_localDB != null) {
                _localDB.closeDatabase();
            }
            if (_db != null) {
                _db.close();
            }
        }

        /**
         * A placeholder that carries only a location: its snippet is an empty string, and its
         * thumbnail and title are null.
         */
        class FakeSearchResult implements SearchService.SearchResult {
            Location _loc;

            FakeSearchResult(Location loc) {
                _loc = loc;
            }

            @NonNull
            @Override
            public Location getLocation() {
                return _loc;
            }

            @NonNull
            @Override
            public String getSnippet() {
                return "";
            }

            @Nullable
            @Override
            public File getThumbnail() {
                return null;
            }

            @Nullable
            @Override
            public String getTitle() {
                return null;
            }
        }
    }
}
