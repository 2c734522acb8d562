/*
 * Holds education-tracking settings read from a JSON string or a map: an endpoint, a user name, a
 * password and an enabled flag. Input given at construction reaches the parse methods through the
 * base class, which first sets the endpoint to an empty string and creates the metadata map. The
 * string form parses the text into a map and hands it to the map form. Only entries other than
 * these four keys, with a non-null key and value, are added to the metadata map.
 */
package com.ralvavan.dp.connection.education.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class TincanData extends EducationData {

    // PARAMS TINCAN
    public final static String TINCAN_ENDPOINT_PARAMS = "endpoint";
    public final static String TINCAN_USERNAME_PARAMS = "username";
    public final static String TINCAN_PASSWORD_PARAMS = "password";
    public final static String TINCAN_ENABLE_PARAMS = "enabled";

    /**
     * username to connect to the education endpoint
     */
    protected String _userName;
    /**
     * password to connect to the education endpoint
     */
    protected String _password;
    /**
     * tincan tracking enable
     */
    protected boolean _enable;

    /**
     * The endpoint stays empty, the user name and password stay null, and enabled stays false.
     */
    public TincanData(){ }

    /**
     * The base constructor calls parse before this class's fields are initialized, so the fields
     * must keep having no initializers or they would wipe out the parsed values.
     */
    public TincanData(String tincanData){
        super(tincanData);
    }

    public TincanData(Map tincanData){
        super(tincanData);
    }

    @Override
    void parseEducationData(String tincanData) {
        JsonObject tincanObject = new JsonParser().parse(tincanData).getAsJsonObject();
        Map<String, Object> tincanMap = JsonUtils.createMapFromJsonObject(tincanObject);
        parseEducationData(tincanMap);
    }

    @Override
    void parseEducationData(Map<String, Object> tincanData) {
        // Null or empty input keeps the defaults the no-argument constructor describes.
        if(tincanData==null || tincanData.isEmpty()){
            return;
        }

        this._endpoint = CollectionsUtils.optStringFromMap(tincanData, TINCAN_ENDPOINT_PARAMS, "");
        this._userName = CollectionsUtils.optStringFromMap(tincanData, TINCAN_USERNAME_PARAMS, "");
        this._password = CollectionsUtils.optStringFromMap(tincanData, TINCAN_PASSWORD_PARAMS, "");
        // A missing enabled key leaves tracking off.
        this._enable = CollectionsUtils.optBooleanFromMap(tincanData, TINCAN_ENABLE_PARAMS, false);

        for (Map.Entry<String, Object> entry : tincanData.entrySet()){
            //add metaData to the meta data map
            addMapEntry(entry.getKey(), entry.getValue());
        }
    }

    private void addMapEntry(String key, Object value){
        // The four named keys are skipped so the metadata holds only extra settings; for example,
        // a map with endpoint and an extra key x ends up with only x.
        if(key==null || value == null || key.equals(TINCAN_ENDPOINT_PARAMS) || key.equals(TINCAN_USERNAME_PARAMS) || key.equals(TINCAN_PASSWORD_PARAMS) || key.equals(TINCAN_ENABLE_PARAMS)){
            return;
        }
        this._metaData.put(key, value);
    }

    public boolean isEnable() {
        return _enable;
    }

    public void setEnable(boolean _enable) {
        this._enable = _enable;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String _password) {
        this._password = _password;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String _userName) {
        this._userName = _userName;
    }
}
