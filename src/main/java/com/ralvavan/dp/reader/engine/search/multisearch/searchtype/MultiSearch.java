/*
 * Base for each search type. It holds the context, the SearchResultFactory instance and an
 * optional unique issue id, which subclasses use to limit their queries.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.SearchResultFactory;

import java.util.List;
import java.util.Map;

/**
 * Abstract class of a type of multisearch.
 *
 */
public abstract class MultiSearch implements IMultiSearch
{
    protected Context _context;
    protected SearchResultFactory _searchResultFactory;
    protected String _cacheFolder;
    protected String _uniqueIssueId;

    public MultiSearch(Context context)
    {
        _context = context;
        // SearchResultFactory keeps the context from its first getInstance call, so results are
        // built with that context even if this one differs.
        _searchResultFactory = SearchResultFactory.getInstance(_context);
    }

    /**
     * Builds a result of the named type and fills it from the map. For an unknown name it prints
     * the stack trace and returns null. If only the filling throws, it returns the created but
     * partly filled object.
     */
    protected ISearchResult createSearchResult(Map<String, String> informations, String searchResultClass)
    {
        ISearchResult searchResult = null;

        try
        {
            searchResult = _searchResultFactory.createSearchResult(searchResultClass);
            searchResult.processSearchResult(informations);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return searchResult;
    }

    @Override
    public abstract List<ISearchResult> search(String value);

    @Override
	public void setUniqueIssueId(String uniqueIssueId) 
    {
		_uniqueIssueId = uniqueIssueId;
	}
    
    @Override
    public boolean uniqueIssueExists()
    {
    	// Null and empty both count as no unique issue, and queries then span all issues.
    	return !TextUtils.isEmpty(_uniqueIssueId);
    }
    
    @Override
    public void setCacheFolder(String cacheFolderPath) 
    {
    	_cacheFolder = cacheFolderPath;
    }
}
