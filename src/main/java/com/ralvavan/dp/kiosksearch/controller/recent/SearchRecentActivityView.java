/*
 * Callback through which the recent-search presenter hands over a list of recent items to display.
 */
package com.ralvavan.dp.kiosksearch.controller.recent;

import com.ralvavan.dp.kioskkit.service.search.SearchRecentItem;

import java.util.List;

public interface SearchRecentActivityView
{
    void showRecentList(final List<SearchRecentItem> recentList);

}
