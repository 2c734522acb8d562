/*
 * Extends the all-titles callback with a per-page callback that also reports whether the delivered
 * page is the first.
 */
package com.ralvavan.dp.connection.listener.title;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

public interface AllTitlesPaginatedListener extends AllTitlesListener {

    void onPaginatedTitlesGot(List<TitleInfo> titles, ConnectionError error, boolean isFirstPage);

}
