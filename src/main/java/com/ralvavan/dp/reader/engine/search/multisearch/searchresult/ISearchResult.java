/*
 * processSearchResult fills a result from a map of string keys and values, and it may throw. The
 * result then reports its text, location, path and issue id.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import java.util.Map;

/**
 * One result of a multi search, built from the informations of the search that found it.
 */
public interface ISearchResult {

    public String getSearchedText();

    public void processSearchResult(Map<String, String> informations) throws Exception;

    public Map<String, String> getInformations();

    public Object getLocation();

    public String getPath();

    public String getIssueId();
}
