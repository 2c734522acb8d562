/*
 * Base for search results pointing at a page: it reads the page path, issue id and searched text
 * from a string map, writes them back under the same keys, and turns the path into a reader
 * location on demand.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.HashMap;
import java.util.Map;

public abstract class PageSearchResult extends MultiSearchResult {

    // Specifics

    /**
     * The path
     */
    public static final String PAGE_PATH = "ralvavan.Page_Path_SearchResult";
    /**
     * The issue Id
     */
    public final static String PAGE_ISSUE_ID = "ralvavan.Page_IssueId_SearchResult";

    // Properties

    protected String _path;
    protected String _issueId;

    protected ReaderLocation _readerLocation;

    public PageSearchResult( Context context )
    {
        super( context );
    }

    @Override
    public void processSearchResult( Map<String, String> data ) throws Exception
    {
        String path = data.get( PAGE_PATH );
        String issueId = data.get( PAGE_ISSUE_ID );
        String text = data.get( MultiSearchResult.SEARCHED_TEXT );
        // All three values are required; if any is null or empty the method throws and leaves
        // every field as it was.
        if ( TextUtils.isEmpty( path ) || TextUtils.isEmpty( issueId ) || TextUtils.isEmpty( text ) )
        {
            throw new Exception( "Error : No path and/or cover and/or issueId defined" );
        }

        this._path = path;
        this._issueId = issueId;
        this._searchedText = text;
    }

    @Override
    public Map<String, String> getInformations()
    {
        // KeywordSearchResult uses this map as it is, while the bookmark, highlight and note
        // results replace it with maps of their own keys.
        Map<String, String> informations = new HashMap<String, String>();
        informations.put( PAGE_PATH, _path );
        informations.put( PAGE_ISSUE_ID, _issueId );
        informations.put( SEARCHED_TEXT, _searchedText );
        return informations;
    }

    @Override
    public Object getLocation()
    {
        // Built lazily once and then cached, so a later setPath does not change the returned
        // location; it stays null while the path is empty.
        if ( _readerLocation == null && !TextUtils.isEmpty( _path ) )
        {
            _readerLocation = ReaderLocation.createReaderLocationFromInteger( -1 );
            _readerLocation.setLocation( _path );
        }
        return _readerLocation;
    }

    /**
     * Gets the path
     * 
     * @return
     */
    @Override
    public String getPath()
    {
        return _path;
    }

    public void setPath( String path )
    {
        this._path = path;
    }

    /**
     * Gets the issue Id
     * 
     * @return
     */
    @Override
    public String getIssueId()
    {
        return _issueId;
    }

    public void setIssueId( String issueId )
    {
        this._issueId = issueId;
    }
}
