/*
 * Plain page search result: it adds no fields, so processing only runs the parent's check and copy
 * of the path, issue id and searched text.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

import java.util.Map;

public class KeywordSearchResult extends PageSearchResult {

    public KeywordSearchResult( Context context )
    {
        super( context );
    }

    @Override
    public void processSearchResult( Map<String, String> data ) throws Exception
    {
        super.processSearchResult( data );
    }

    @Override
    public String toString()
    {
        return "\nISSUE:" + _issueId + "\nSEARCHED-TEXT:" + _searchedText + "\nPATH:" + _path;
    }

}
