/*
 * Holds four annotation settings, read from a JSON string or from an already parsed map, and keeps
 * a copy of every entry as metadata. A constructor that takes input goes through the base class,
 * which creates the metadata map and then calls a parse method here. The string form parses the
 * text into a map and hands it to the map form, which does the real work. Keys missing from the
 * map become empty strings.
 */
package com.ralvavan.dp.connection.annotation.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class AmazonData extends AnnotationData {

    // PARAMS AMAZON
    public final static String AMAZON_COGNITO_ROLE_AUTH_PARAMS = "cognitoRoleAuth";
    public final static String AMAZON_COGNITO_ROLE_UNAUTH_PARAMS = "cognitoRoleUnauth";
    public final static String AMAZON_AWS_ACCOUNT_ID_PARAMS = "AWSAccountID";
    public final static String AMAZON_COGNITO_POOL_ID_PARAMS = "cognitoPoolID";

    /**
     * These fields must have no initializers: the base constructor runs parsing before subclass
     * initializers, so an initializer would overwrite the parsed values.
     */
    private String _roleAuth;
    private String _roleUnauth;
    private String _accountId;
    private String _poolId;

    public AmazonData(){ }

    public AmazonData(String annotationData){
        super(annotationData);
    }

    public AmazonData(Map annotationData){
        super(annotationData);
    }

    public String get_roleAuth() {
        return _roleAuth;
    }

    public String get_roleUnauth() {
        return _roleUnauth;
    }

    public String get_accountId() {
        return _accountId;
    }

    public String get_poolId() {
        return _poolId;
    }


    @Override
    void parseAnnotationData(String annotationData) {
        // Gson's getAsJsonObject throws when the text is not a JSON object.
        JsonObject amazonDynamoJsonObject = new JsonParser().parse(annotationData).getAsJsonObject();
        Map<String, Object> amazonDynamoMap = JsonUtils.createMapFromJsonObject(amazonDynamoJsonObject);
        parseAnnotationData(amazonDynamoMap);
    }

    @Override
    void parseAnnotationData(Map<String, Object> amazonDynamoData) {
        // Null or empty input returns early, so all four fields stay null rather than becoming
        // empty strings.
        if(amazonDynamoData==null || amazonDynamoData.isEmpty()){
            return;
        }

        this._roleAuth = CollectionsUtils.optStringFromMap(amazonDynamoData, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
        this._roleUnauth = CollectionsUtils.optStringFromMap(amazonDynamoData, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");
        this._accountId = CollectionsUtils.optStringFromMap(amazonDynamoData, AMAZON_AWS_ACCOUNT_ID_PARAMS, "");
        this._poolId = CollectionsUtils.optStringFromMap(amazonDynamoData, AMAZON_COGNITO_POOL_ID_PARAMS, "");
        // Every entry, including the four read above, is copied, so getMetaData exposes them as
        // well.
        for (Map.Entry<String, Object> entry : amazonDynamoData.entrySet()){
            //add metaData to the meta data map
            addMapEntry(entry.getKey(), entry.getValue());
        }
    }

    /**
     * This writes into the map the base constructor created before parsing began.
     */
    private void addMapEntry(String key, Object value){
        this._metaData.put(key, value);
    }
}
