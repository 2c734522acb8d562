package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Callback for a general search; the entities are untyped, so callers must cast them to the type
 * they searched for.
 */
public interface KioskKitSearchListener {

    /**
     * Fired after search is completed.
     *
     * @param error The {@link ConnectionError} representing the error occurred or null
     *              if everything went successfully.
     */
    void onEntitiesWithSearchTermRetrieved(List<?> entities, String searchTerm, ConnectionError error);
}
