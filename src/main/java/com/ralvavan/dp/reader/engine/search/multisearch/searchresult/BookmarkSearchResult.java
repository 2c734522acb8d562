/*
 * Bookmark search result that restores its annotation fields, preview path and page name from a
 * string map and writes them back out. processSearchResult first lets the parent check and take
 * the page path, issue id and searched text, then copies each value it finds.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BookmarkSearchResult extends AnnotationSearchResult {

    public final static String BOOKMARK_PREVIEW = "ralvavan.Bookmark_Preview_SearchResult";
    public final static String BOOKMARK_PAGE_NAME = "ralvavan.Bookmark_Page_SearchResult";
    public final static String BOOKMARK_PDF_PATH = "ralvavan.Bookmark_Pdf_Path_SearchResult";

    private String _previewPath;
    private String _pageName;

    public BookmarkSearchResult( Context context )
    {
        super( context );
    }

    @Override
    public void processSearchResult( Map<String, String> data ) throws Exception
    {
        // Runs first, so a map missing the path, issue id or searched text throws before any field
        // here changes.
        super.processSearchResult( data );

        // Gets the informations
        String metadata = data.get( ANNOTATION_METADATA );
        String creationDate = data.get( ANNOTATION_CREATION_DATE );
        String modificationDate = data.get( ANNOTATION_MODIFICATION_DATE );
        String previewPath = data.get( BOOKMARK_PREVIEW );
        String pageName = data.get( BOOKMARK_PAGE_NAME );

        // Properties
        if ( !TextUtils.isEmpty( metadata ) )
        {
            _metadata = metadata;
        }
        if ( !TextUtils.isEmpty( creationDate ) )
        {
            // Long.parseLong throws NumberFormatException on non-numeric text, which leaves the
            // fields after this one unset.
            _creationDate = Long.parseLong( creationDate );
        }
        if ( !TextUtils.isEmpty( modificationDate ) )
        {
            _modificationDate = Long.parseLong( modificationDate );
        }
        if ( !TextUtils.isEmpty( previewPath ) )
        {
            _previewPath = previewPath;
        }
        if ( !TextUtils.isEmpty( pageName ) )
        {
            _pageName = pageName;
        }

    }

    @Override
    public Map<String, String> getInformations()
    {
        // A new map holds only these five keys, not the parent's path, issue id and searched text;
        // a null date is written as the text null by String.valueOf.
        Map<String, String> informations = new HashMap<String, String>();
        informations.put( ANNOTATION_METADATA, _metadata );
        informations.put( ANNOTATION_CREATION_DATE, String.valueOf( _creationDate ) );
        informations.put( ANNOTATION_MODIFICATION_DATE, String.valueOf( _modificationDate ) );
        informations.put( BOOKMARK_PREVIEW, _previewPath );
        informations.put( BOOKMARK_PAGE_NAME, _pageName );
        return informations;
    }

    @Override
    public String toString()
    {
        return "\nISSUE:" + _issueId + "\nSEARCHED-TEXT:" + _searchedText + "\nPATH:" + _path + "\nMETADATA:" + _metadata + "\n(CREA:" + _creationDate + ", MODIF:" + _modificationDate + ")";
    }

}
