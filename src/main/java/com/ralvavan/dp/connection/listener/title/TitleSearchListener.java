/*
 * Callback contract that receives the titles matched by a search, or a ConnectionError, when the
 * search finishes.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface TitleSearchListener {

    void onSearchFinished(List<TitleInfo> titles, ConnectionError error);
}
