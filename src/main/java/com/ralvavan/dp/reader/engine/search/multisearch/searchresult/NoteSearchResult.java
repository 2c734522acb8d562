/*
 * Note search result holding a note's title and body along with the annotation fields.
 * processSearchResult lets the parent check and store the page data, then copies every non-empty
 * value from the map; getInformations writes the title, note and annotation keys back out.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NoteSearchResult extends AnnotationSearchResult {

    public final static String NOTE_TITLE = "ralvavan.Note_Title_SearchResult";
    public final static String NOTE_NOTE = "ralvavan.Note_Note_SearchResult";

    protected String _title;
    protected String _note;

    public NoteSearchResult( Context context )
    {
        super( context );
    }

    @Override
    public void processSearchResult( Map<String, String> data ) throws Exception
    {
        // Throws before the note fields change when the path, issue id or searched text is absent.
        super.processSearchResult( data );

        // Get the informations
        String title = data.get( NOTE_TITLE );
        String note = data.get( NOTE_NOTE );

        String metadata = data.get( ANNOTATION_METADATA );
        String creationDate = data.get( ANNOTATION_CREATION_DATE );
        String modificationDate = data.get( ANNOTATION_MODIFICATION_DATE );

        // Sets the properties
        if ( !TextUtils.isEmpty( title ) )
        {
            _title = title;
        }
        if ( !TextUtils.isEmpty( note ) )
        {
            _note = note;
        }
        if ( !TextUtils.isEmpty( metadata ) )
        {
            _metadata = metadata;
        }
        if ( !TextUtils.isEmpty( creationDate ) )
        {
            // Long.parseLong throws on non-numeric dates; fields handled earlier in this method
            // stay set.
            _creationDate = Long.parseLong( creationDate );
        }
        if ( !TextUtils.isEmpty( modificationDate ) )
        {
            _modificationDate = Long.parseLong( modificationDate );
        }
    }

    @Override
    public Map<String, String> getInformations()
    {
        // Built fresh, so the parent's path, issue id and searched text keys are not in this map;
        // null dates appear as the text null.
        Map<String, String> informations = new HashMap<String, String>();
        informations.put( NOTE_TITLE, _title );
        informations.put( NOTE_NOTE, _note );
        informations.put( ANNOTATION_METADATA, _metadata );
        informations.put( ANNOTATION_CREATION_DATE, String.valueOf( _creationDate ) );
        informations.put( ANNOTATION_MODIFICATION_DATE, String.valueOf( _modificationDate ) );
        return informations;
    }

    @Override
    public String toString()
    {
        return "\nISSUE:" + _issueId + "\nSEARCHED-TEXT:" + _searchedText + "\nPATH:" + _path + "\nTITLE:" + _title + "\nNOTE:" + _note + "\n(CREA:" + _creationDate + ", MODIF:" + _modificationDate + ")";
    }

    /**
     * Gets the title
     * 
     * @return
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * Sets the title
     * 
     * @param title
     */
    public void setTitle( String title )
    {
        _title = title;
    }

    /**
     * Gets the note
     * 
     * @return
     */
    public String getNote()
    {
        return _note;
    }

    /**
     * Sets the note
     * 
     * @param note
     */
    public void setNote( String note )
    {
        _note = note;
    }
}
