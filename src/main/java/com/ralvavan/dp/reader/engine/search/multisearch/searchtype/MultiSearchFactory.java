/*
 * Keeps one instance of each search type, keyed by name, all built the first time getInstance is
 * called and using that call's context.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * MultiSearchFactory used to get the instances of the MultiSearch types.<br>
 * 
 * Usage example :<br>
 * 
 * <pre>
 * IMultiSearch textSearch = MultiSearchFactory.getInstance(_readerActivity).getSearchType(MultiSearchFactory.TEXT_SEARCH);
 * </pre>
 * 
 */
public class MultiSearchFactory
{
    private static MultiSearchFactory _instance;
    /**
     * The same search objects are returned every time, so a unique issue id set on one of them
     * stays in place for later callers.
     */
    private Map<String, IMultiSearch> _multiSearchMap;

    private Context _context;

    public static final String BOOKMARK_SEARCH = "ralvavan.Bookmark_MultiSearch";
    public static final String NOTE_SEARCH = "ralvavan.Note_MultiSearch";
    public static final String KEYWORD_SEARCH = "ralvavan.Keyword_MultiSearch";
    public static final String TEXT_SEARCH = "ralvavan.Text_MultiSearch";


    private MultiSearchFactory(Context context)
    {
        _context = context;
        _multiSearchMap = new HashMap<String, IMultiSearch>();

        _multiSearchMap.put(BOOKMARK_SEARCH, new BookmarkSearch(_context));
        _multiSearchMap.put(NOTE_SEARCH, new NoteSearch(_context));
        _multiSearchMap.put(TEXT_SEARCH, new TextSearch(_context));
    }

    static public MultiSearchFactory getInstance(Context context)
    {
        if (_instance == null)
        {
            // Once the instance exists, later calls ignore their context argument.
            _instance = new MultiSearchFactory(context);
        }
        return _instance;
    }

    public IMultiSearch getSearchType(String searchType)
    {
        // Returns null for any name that the constructor did not put in the map.
        return _multiSearchMap.get(searchType);
    }
}
