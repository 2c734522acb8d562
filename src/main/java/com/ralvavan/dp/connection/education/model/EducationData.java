package com.ralvavan.dp.connection.education.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Class that contain the common education data
 */
public abstract class EducationData {

    /**
     * endpoint of the education backend server
     */
    protected String _endpoint;

    /**
     * The metaData for this educationData
     */
    protected Map<String, Object> _metaData;

    /**
     * The endpoint starts as "" so getEndpoint never returns null unless set explicitly.
     */
    public EducationData(){
        this._endpoint = "";
        this._metaData = new HashMap<>();
    }

    public EducationData(String jsonObject){
        this();
        // Parsing runs from the constructor, before subclass field initializers; subclass fields
        // must not have initializers or parsed values are lost.
        parseEducationData(jsonObject);
    }

    public EducationData(Map jsonObject){
        this();
        parseEducationData(jsonObject);
    }

    public String getEndpoint() {
        return _endpoint;
    }

    public void setEndpoint(String endpoint) {
        this._endpoint = endpoint;
    }

    /**
     * Get All metaData to this element in the JSON
     * @return a map with all metaData
     */
    public Map<String, Object> getMetaData(){
        return _metaData;
    }

    abstract void parseEducationData(String jsonObject);

    abstract void parseEducationData(Map<String, Object> jsonObject);
}
