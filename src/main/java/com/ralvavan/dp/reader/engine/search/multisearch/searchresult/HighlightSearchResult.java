/*
 * Highlight search result carrying the highlighted text and its colour along with the annotation
 * fields. processSearchResult lets the parent validate and store the page data, then copies each
 * non-empty value from the map, and getInformations writes the same keys back as strings so the
 * two can round-trip.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class HighlightSearchResult extends AnnotationSearchResult {

    public final static String HIGHLIGHT_TEXT = "ralvavan.Highlight_Text_SearchResult";
    public final static String HIGHLIGHT_COLOR = "ralvavan.Highlight_Color_SearchResult";

    protected String _text;
    protected int _color;

    public HighlightSearchResult( Context context )
    {
        super( context );
    }

    @Override
    public void processSearchResult( Map<String, String> data ) throws Exception
    {
        // Throws before any highlight field is set when the path, issue id or searched text is
        // missing.
        super.processSearchResult( data );

        // Get the informations
        String highlightText = data.get( HIGHLIGHT_TEXT );
        String highlightColor = data.get( HIGHLIGHT_COLOR );

        String metadata = data.get( ANNOTATION_METADATA );
        String creationDate = data.get( ANNOTATION_CREATION_DATE );
        String modificationDate = data.get( ANNOTATION_MODIFICATION_DATE );

        // Sets the properties
        if ( !TextUtils.isEmpty( highlightText ) )
        {
            _text = highlightText;
        }
        if ( !TextUtils.isEmpty( highlightColor ) )
        {
            // Integer.parseInt throws NumberFormatException on non-numeric text; with no colour
            // key _color keeps its default of 0.
            _color = Integer.parseInt( highlightColor );
        }
        if ( !TextUtils.isEmpty( metadata ) )
        {
            _metadata = metadata;
        }
        if ( !TextUtils.isEmpty( creationDate ) )
        {
            // Dates are parsed as longs, and a non-numeric value throws here, leaving the
            // modification date unset.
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
        // Only the highlight and annotation keys are written; the colour is always present as a
        // number string, while a null date becomes the text null.
        Map<String, String> informations = new HashMap<String, String>();
        informations.put( HIGHLIGHT_TEXT, _text );
        informations.put( HIGHLIGHT_COLOR, Integer.toString( _color ) );
        informations.put( ANNOTATION_METADATA, _metadata );
        informations.put( ANNOTATION_CREATION_DATE, String.valueOf( _creationDate ) );
        informations.put( ANNOTATION_MODIFICATION_DATE, String.valueOf( _modificationDate ) );
        return informations;
    }

    @Override
    public String toString()
    {
        return "\nISSUE:" + _issueId + "\nSEARCHED-TEXT:" + _searchedText + "\nPATH:" + _path + "\nTEXT:" + _text + "\nCOLOR:" + _color + "\n(CREA:" + _creationDate + ", MODIF:" + _modificationDate + ")";
    }

    /**
     * Gets the text
     * 
     * @return
     */
    public String getText()
    {
        return _text;
    }

    /**
     * Sets the text
     * 
     * @param text
     */
    public void setText( String text )
    {
        _text = text;
    }

    /**
     * Gets the color
     * 
     * @return
     */
    public int getColor()
    {
        return _color;
    }

    /**
     * Sets the color
     * 
     * @param color
     */
    public void setColor( int color )
    {
        _color = color;
    }
}
