package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * SearchResultFactory used to create new instance of SearchResult.<br>
 *
 * Usage example :<br>
 * 
 * <pre>
 * ISearchResult simpleSearchResult = SearchResultFactory.getInstance(_readerActivity).createSearchResult(SearchResultFactory.TEXT_SEARCH_RESULT);
 * </pre>
 *
 */
public class SearchResultFactory
{
    /**
     * Shared by every factory entry and overwritten by each private constructor call, so every
     * result is built with the context passed to the first getInstance call.
     */
    private static Context _context;

    public static final String TEXT_SEARCH_RESULT = "ralvavan.Text_SearchResult";
    public static final String KEYWORD_SEARCH_RESULT = "ralvavan.Keyword_SearchResult";
    public static final String NOTE_SEARCH_RESULT = "ralvavan.Note_SearchResult";
    public static final String HIGHLIGHT_SEARCH_RESULT = "ralvavan.Highlight_SearchResult";
    public static final String BOOKMARK_SEARCH_RESULT = "ralvavan.Bookmark_SearchResult";
    public static final String PAGE_SEARCH_RESULT = "ralvavan.Page_SearchResult";

    /**
     * Lazily created singleton. getInstance has no synchronization, so callers on several threads
     * could each build an instance.
     */
    private static SearchResultFactory _instance;

    /**
     * A map of strings to ISearchResultFactory used to do the correspondence between the class name of the SearchResult and the corresponding ISearchResultFactory
     */
    static private final Map<String, ISearchResultFactory> _searchResultMap = Collections.unmodifiableMap(new HashMap<String, ISearchResultFactory>()
    {
        {
            put(TEXT_SEARCH_RESULT, new ISearchResultFactory()
            {
                @Override
                public ISearchResult create()
                {
                    // Reads _context when create runs, not when the map is built, so it sees
                    // whatever context the singleton holds by then.
                    return new TextSearchResult(_context);
                }
            });

            put(KEYWORD_SEARCH_RESULT, new ISearchResultFactory()
            {
                @Override
                public ISearchResult create()
                {
                    return new KeywordSearchResult(_context);
                }
            });

            put(NOTE_SEARCH_RESULT, new ISearchResultFactory()
            {
                @Override
                public ISearchResult create()
                {
                    return new NoteSearchResult(_context);
                }
            });

            put(HIGHLIGHT_SEARCH_RESULT, new ISearchResultFactory()
            {
                @Override
                public ISearchResult create()
                {
                    return new HighlightSearchResult(_context);
                }
            });

            put(BOOKMARK_SEARCH_RESULT, new ISearchResultFactory()
            {
                @Override
                public ISearchResult create()
                {
                    return new BookmarkSearchResult(_context);
                }
            });

        }
    });

    private SearchResultFactory(Context context)
    {
        _context = context;
    }

    /**
     * The context argument is used only on the first call. Later calls return the existing
     * instance and ignore their argument.
     */
    static public SearchResultFactory getInstance(Context context)
    {

        if (_instance == null)
        {
            _instance = new SearchResultFactory(context);
        }
        return _instance;
    }

    /**
     * Try to create a class based on the given search result class name
     * @param searchResultName The search result class name
     * @return The new search result
     * @throws Exception If no search result is registered for the given name
     */
    public ISearchResult createSearchResult(String searchResultName) throws Exception
    {
        // An unknown or null name finds no factory and ends in the exception below, not a null
        // result.
        ISearchResultFactory factory = _searchResultMap.get(searchResultName);
        if (factory == null)
        {
            throw new Exception("No Class 'SearchResult' created for the type " + searchResultName);
        }

        // Each call returns a new object. Nothing is cached per name.
        return factory.create();
    }

    /**
     * One creation callback per registered result name, so adding a type means adding a constant
     * and a map entry.
     */
    static private interface ISearchResultFactory
    {
        ISearchResult create();
    }
}
