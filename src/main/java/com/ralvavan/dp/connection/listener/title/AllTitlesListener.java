/*
 * Callback contract that delivers the full list of titles, or a ConnectionError, once loading
 * finishes.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface AllTitlesListener {

    void onAllTitlesFinished(List<TitleInfo> titles, ConnectionError error);
}
