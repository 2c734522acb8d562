/*
 * User-interface event with type code 1032 and feature code 6, raised for a search. It keeps the
 * search terms and the number of occurrences found. Both values come back from the getters and
 * appear in the debug map under terms and count.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.SearchedEvent}
 * @see UserInterfaceEventImpl
 */
class SearchedEventImpl extends UserInterfaceEventImpl implements EventBusService.SearchedEvent {

    String _searchTerms;
    int _occurrencesCount;

    SearchedEventImpl(@NonNull Location location, @NonNull String searchTerms, Integer occurrencesCount) {
        super(1032, location, 6);
        _searchTerms = searchTerms;
        // occurrencesCount is unboxed, so a null Integer throws NullPointerException, while zero
        // is stored like any other count.
        _occurrencesCount = occurrencesCount;
    }

    @NonNull
    @Override
    public String getSearchTerms() {
        return _searchTerms;
    }

    @Override
    public int getOccurrencesCount() {
        return _occurrencesCount;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("terms", _searchTerms);
        dMap.put("count", _occurrencesCount);
        return dMap;
    }

}
