package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Search view wired to a BrowseBarListener. Choosing a result hides this view and then jumps there
 * without animation, and highlight requests are forwarded to the listener. The view sits on a
 * translucent black background.
 */
public class SearchBarOld extends SearchView {
    protected TocBar.TocContentAdapter _adapter;

    public SearchBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener browseBarListener) {
        super(context);

        SearchBar.SearchBarImpl impl = new SearchBar.SearchBarImpl(context, doc) {
            @Override
            public void onGoToLocation(ReaderLocation location) {
                // The view is hidden before navigating, so it does not cover the target location.
                SearchBarOld.this.hide();
                browseBarListener.goToLocation(location, false);
            }

            @Override
            public void onHighlight(SearchResult searchResult) {
                browseBarListener.highlightSearch(searchResult);
            }
        };
        // The implementation and the view are linked in both directions.
        impl.setSearchView(this);
        setSearchImpl(impl);
        // This is the same 80% opaque black used by AnnotationBarOld.
        setBackgroundColor(0xCC000000);
    }
}
