/*
 * Each search kind has init, an issue id and a cache folder to set. It is queried by text through
 * search, or through fullSearch, which also takes a cap on the number of results.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;

import java.util.List;

/**
 * One kind of search of the multi search (text, notes, bookmarks...).
 */
public interface IMultiSearch {

    public void init();

    public List<ISearchResult> search(String value);

    public List<ISearchResult> fullSearch(String value, int maxResults);

    public void setUniqueIssueId(String uniqueIssueId);

    public boolean uniqueIssueExists();

    public void setCacheFolder(String cacheFolderPath);
}
