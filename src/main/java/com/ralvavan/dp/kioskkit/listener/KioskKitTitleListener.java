package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * To be called on title response from server
 *
 */
public interface KioskKitTitleListener {

    /**
     * One title refreshed from the server.
     */
    void onTitleUpdated(Title title, ConnectionError error);
    /**
     * Several titles refreshed in one response.
     */
    void onTitlesUpdated(List<Title> titles, ConnectionError error);

}
