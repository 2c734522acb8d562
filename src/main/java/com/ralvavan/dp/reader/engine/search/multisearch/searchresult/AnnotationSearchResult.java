/*
 * Base for search results tied to a user annotation on a page, adding metadata and creation and
 * modification timestamps to the page path and issue fields it inherits; subclasses fill these
 * from the map keys declared here.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

public abstract class AnnotationSearchResult extends PageSearchResult {

    public final static String ANNOTATION_METADATA = "ralvavan.Annotation_Metadata_SearchResult";
    public final static String ANNOTATION_CREATION_DATE = "ralvavan.Annotation_CreationDate_SearchResult";
    public final static String ANNOTATION_MODIFICATION_DATE = "ralvavan.Annotation_ModificationDate_SearchResult";

    protected String _metadata;
    /**
     * Boxed Long so an unset date stays null; subclasses parse it from the string stored under
     * ANNOTATION_CREATION_DATE.
     */
    protected Long _creationDate;
    protected Long _modificationDate;

    public AnnotationSearchResult( Context context )
    {
        super( context );
    }

    /**
     * Gets the metadata
     * 
     * @return
     */
    public String getMetadata()
    {
        return _metadata;
    }

    /**
     * Sets the metadata
     * 
     * @param metadata
     */
    public void setMetadata( String metadata )
    {
        _metadata = metadata;
    }

    /**
     * Gets the creation date
     * 
     * @return
     */
    public Long getCreationDate()
    {
        return _creationDate;
    }

}
