/*
 * Analytics event that adds the search terms and whether the search returned results.
 */
package com.ralvavan.dp.connection.analytics;

import android.support.annotation.NonNull;

public class AQSearchEvent extends AQAnalyticsBaseEvent {

    @NonNull
    public AQSearchEvent setSearchTerms(String searchTerms) {
        this._attr.put("search", searchTerms);
        return this;
    }

    @NonNull
    public AQSearchEvent setSearchHasResult(boolean hasResults) {
        // The boolean is stored as the string true or false.
        this._attr.put("has_result", "" + hasResults);
        return this;
    }
}
