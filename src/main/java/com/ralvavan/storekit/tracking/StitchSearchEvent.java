package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Kiosk element event that also records what was searched for and how many results came back. The
 * setters return the event for chaining.
 */
public interface StitchSearchEvent extends KioskElementEvent {

    /**
     * Returns the number of results
     *
     * @return the count of the search results
     */
    public int getResultCount();

    /**
     * Returns the terms of the search
     *
     * @return the terms of the search
     */
    @Nullable
    String getTerms();

    /**
     * Sets the terms of the search
     *
     * @param terms the terms of the search
     * @return the current StitchSearchEvent for method chaining
     */
    @NonNull
    StitchSearchEvent setTerms(String terms);

    /**
     * Sets the number of the search results
     *
     * @param resultCount the number of the search results
     * @return the current StitchSearchEvent for method chaining
     */
    @NonNull
    StitchSearchEvent setResultCount(int resultCount);
}
