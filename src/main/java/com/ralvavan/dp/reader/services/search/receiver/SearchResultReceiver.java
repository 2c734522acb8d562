/*
 * Relays each result sent to this ResultReceiver to whichever search UI is present: the search bar
 * from the reader bar manager and the search view inside the glasspane's search bar. Either
 * manager may be null and is then skipped, so one or both views get the same code and bundle.
 */
package com.ralvavan.dp.reader.services.search.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.ralvavan.dp.reader.ReaderBarManager;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;

/**
 * ResultReceiver is Parcelable, so lint expects a CREATOR field, which this subclass does not
 * declare.
 */
@SuppressLint("ParcelCreator")
public class SearchResultReceiver extends ResultReceiver {

    private ReaderBarManager _oldBarManager;
    private Glasspane _newBarManager;

    public SearchResultReceiver(Handler handler, ReaderBarManager barManager, Glasspane glasspane) {
        super(handler);
        _oldBarManager = barManager;
        _newBarManager = glasspane;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        sendResultToSearchView(resultCode, resultData);
    }

    private void sendResultToSearchView(int resultCode, Bundle resultData) {

        // getSearchBarOld() must return non-null whenever this manager is set.
        if (_oldBarManager != null)
            _oldBarManager.getSearchBarOld().alertIndexationInProgress(resultCode, resultData);

        if (_newBarManager != null) {

            // 4 is the feature id of the search bar
            Glasspane.GlasspaneBar barSearch = _newBarManager
                    .getBarByFeatureID(4);

            // The bar found for that id must be a SearchBar whose view is a SearchView, or these
            // casts throw ClassCastException.
            if (barSearch != null) {

                ((SearchView) ((SearchBar) barSearch).getView())
                        .alertIndexationInProgress(
                                resultCode,
                                resultData);

            }
        }
    }
}
