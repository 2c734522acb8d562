/*
 * Receives search-indexing results and forwards them to the reader screen. Progress is read as a
 * percentage from the result bundle, turned into a fraction and passed on the UI thread to
 * registered indexation listeners. The result code is stored as the indexed state, and the search
 * UI is alerted. That UI is the old search bar when a reader bar manager exists, otherwise the
 * glasspane's search bar. Nothing is dispatched or shown until `setReaderActivity` has been
 * called.
 */
package com.ralvavan.dp.reader.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.sdk.SearchService;

import java.util.ArrayList;
import java.util.List;

/**
 * Le ResultReceiver permettant de relier le service de recherche au readerActivity
 *
 */
public class ReaderSearchResultReceiver extends ResultReceiver {

    private ReaderActivity _readerActivity;
    /**
     * Holds the last result code received, as returned by `getIsIndexed`.
     */
    private int _isIndexed = 0;
    private List<SearchService.IndexationListener> _listeners = new ArrayList<SearchService.IndexationListener>();

    public ReaderSearchResultReceiver(Handler handler) {
        super(handler);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        switch (resultCode) {
            case 4:
                // The bundle value is a percentage, e.g. 45 becomes 0.45; a missing bundle or key
                // reads as 0.
                int progress = resultData != null ? resultData.getInt("AndroidRalvavan.IndexationInProgress", 0) : 0;
                dispatchProgress((float) progress / 100);

                break;

            case 1:
                dispatchProgress(1f);
                int progress2 = resultData != null ? resultData.getInt("AndroidRalvavan.IndexationInProgress", 0) : 0;
                dispatchProgress((float) progress2 / 100);
                break;
            default:
                break;

        }

        dispatchProgress(0);
        this._isIndexed = resultCode;

        // Afficher une notification
        if (_readerActivity != null) {
            if (_readerActivity.getReaderBarManager() != null) {
                _readerActivity.getReaderBarManager().getSearchBarOld().alertIndexationInProgress(resultCode, resultData);
            } else if (_readerActivity.getGlasspane() != null) {
                Glasspane glasspane = _readerActivity.getGlasspane();
                // 4: search feature bar
                Glasspane.GlasspaneBar glasspaneBar = glasspane.getBarByFeatureID(4);
                // The bar is cast to `SearchBar` only after an `instanceof` check, and its view is
                // assumed to be a `SearchView`.
                if (glasspaneBar != null && glasspaneBar instanceof SearchBar) {
                    SearchBar searchBar = (SearchBar) glasspaneBar;
                    SearchView searchView = (SearchView) searchBar.getView();
                    searchView.alertIndexationInProgress(resultCode, resultData);
                }
            }
        }
    }

    /**
     * Listeners are called on the activity's UI thread, so they may update views; with no activity
     * set the progress is dropped.
     */
    private void dispatchProgress(final float progress) {
        if (_readerActivity != null) {
            _readerActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (SearchService.IndexationListener indexationListener : _listeners) {
                        // Every listener receives the progress that was passed in.
                        indexationListener.onIndexationProgress(progress);
                    }
                }
            });
        }
    }

    public int getIsIndexed() {
        return _isIndexed;
    }

    public void setReaderActivity(ReaderActivity readerActivity) {
        this._readerActivity = readerActivity;
    }

    public void addIndexationListener(SearchService.IndexationListener indexationListener) {
        this._listeners.add(indexationListener);
    }

    public void removeIndexationListener(SearchService.IndexationListener indexationListener) {
        this._listeners.remove(indexationListener);
    }

}
