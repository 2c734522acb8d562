package com.ralvavan.dp.connection.annotation.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contain the common annotation data
 */
public abstract class AnnotationData {

    /**
     * The metaData for this annotationData
     */
    protected Map<String, Object> _metaData;

    /**
     * The metadata map is created before parsing so subclasses can add entries during
     * construction.
     */
    public AnnotationData(){
        this._metaData = new HashMap<>();
    }

    public AnnotationData(String annotationData){
        this();
        // Calls the subclass parser from the constructor, so subclass field initializers would
        // overwrite anything parsed here.
        parseAnnotationData(annotationData);
    }

    public AnnotationData(Map annotationData){
        this();
        parseAnnotationData(annotationData);
    }

    /**
     * Get All metaData to this element in the JSON
     * @return a map with all metaData
     */
    public Map<String, Object> getMetaData(){
        return _metaData;
    }

    abstract void parseAnnotationData(String annotationData);

    abstract void parseAnnotationData(Map<String, Object> annotationData);
}
