package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

/**
 * Base of every multi-search result: the context and the searched text.
 */
public abstract class MultiSearchResult implements ISearchResult {

    // Specifics

    /**
     * The searched text
     */
    public final static String SEARCHED_TEXT = "ralvavan.Multi_SearchedText_SearchResult";

    // Properties

    protected Context _context;
    /**
     * Only set by processSearchResult in subclasses or by setSearchedtext; null before that.
     */
    protected String _searchedText;

    /**
     * Constructor
     * 
     * @param context
     */
    public MultiSearchResult( Context context )
    {
        _context = context;
    }

    /**
     * Gets the context
     * 
     * @return
     */
    public Context getContext()
    {
        return _context;
    }

    /**
     * Sets the context
     * 
     * @param context
     */
    public void setContext( Context context )
    {
        _context = context;
    }

    @Override
    public String getSearchedText()
    {
        return _searchedText;
    }

    /**
     * Sets the searched text
     * 
     * @param searchText
     */
    public void setSearchedtext( String searchText )
    {
        _searchedText = searchText;
    }

}
