package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a title search; the search term is passed back so results can be matched to their
 * query.
 */
public interface KioskKitTitlesSearchListener {

    /**
     * Fired after title search is returned from service.
     *
     * @param titles     The resulting titles for current search.
     * @param error       The {@link ConnectionError} representing the error occurred or null
     *                             if everything went successfully.
     */
    void onTitlesWithSearchTermRetrieved(List<Title> titles, String searchTerm, ConnectionError error);
}
