/*
 * Operations a recent-search screen calls to list and record queries.
 */
package com.ralvavan.dp.kiosksearch.controller.recent;

public interface SearchRecentPresenter
{

    void createRecentList(String query);

    void createRecentList();

    void saveRecentQuery(String query);

}
