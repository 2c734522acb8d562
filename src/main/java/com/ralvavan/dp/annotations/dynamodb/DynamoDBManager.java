/*
 * Holds Cognito and account settings and builds one AmazonDynamoDBClient from them lazily.
 * Settings come either from explicit constructor arguments or from a connection-settings map. The
 * region is the text before the first ':' of the pool ID. ddb() creates the client on first use
 * and then returns the cached one; if creation is skipped or fails, it returns null and tries
 * again on the next call.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class DynamoDBManager {
    private static final String LOG_TAG = "AmazonClientManager";

    /**
     * Keys looked up in the connection-settings map; a missing key yields an empty string.
     */
    private static final String AMAZON_COGNITO_ROLE_AUTH_PARAMS = "cognitoRoleAuth";
    private static final String AMAZON_COGNITO_ROLE_UNAUTH_PARAMS = "cognitoRoleUnauth";
    private static final String AMAZON_COGNITO_POOL_ID_PARAMS = "cognitoPoolID";
    private static final String AMAZON_AWS_ACCOUNT_ID_PARAMS = "AWSAccountID";



    private Context context;
    private AmazonDynamoDBClient ddb = null;

    private String _accountId;
    private String _roleAuth;
    private String _roleUnauth;
    private String _poolId;
    private String _regionName;

    private Map<String, Object> _connectionSettings;

    public DynamoDBManager(Context context, String accountId, String poolID, String roleAuth, String roleUnauth) {
        this.context = context;
        _accountId = accountId;
        _poolId = poolID;
        _roleAuth = roleAuth;
        _roleUnauth = roleUnauth;

        // For a pool ID such as "us-east-1:1234", array[0] is "us-east-1". String.split returns an
        // empty array only when the ID consists solely of ':' characters, and only that case
        // reaches the default region.
        String[] array = poolID.split(":");
        _regionName = "";
        if (array.length > 0) {
            _regionName = array[0];
        }
        else {
            _regionName = Regions.DEFAULT_REGION.getName();
        }

    }


    public DynamoDBManager(Context context, Map<String, Object> connectionSettings) {
        this.context = context;
        _connectionSettings = connectionSettings;

        parseAnnotationData(_connectionSettings);

    }

    private void parseAnnotationData(Map<String, Object> connectionSettings) {
        // A null or empty map leaves every field null, so initClients skips client creation and
        // ddb() returns null.
        if (connectionSettings != null && !connectionSettings.isEmpty()) {
            _roleAuth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
            _roleUnauth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");
            _accountId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_AWS_ACCOUNT_ID_PARAMS, "");
            _poolId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_POOL_ID_PARAMS, "");

            String[] array = _poolId.split(":");
            _regionName = "";
            if (array.length > 0) {
                _regionName = array[0];
            }
            else {
                _regionName = Regions.DEFAULT_REGION.getName();
            }

        }
    }

    /**
     * The result can be null when the account ID is empty or client creation failed, so callers
     * must check it.
     */
    public AmazonDynamoDBClient ddb() {
        validateCredentials();
        return ddb;
    }

    public void validateCredentials() {
        if (ddb == null) {
            initClients();
        }
    }


    /**
     *  Gets an instance of CognitoCachingCredentialsProvider which is
     *  constructed using the given Context, the unique ID for a
     *  Cognito identity pool and declare of region.
     */

    private void initClients() {
        // A null or empty account ID means no client is built and ddb stays null.
        if (_accountId != null && !_accountId.isEmpty())
        {

            // An unknown region name makes Regions.fromName throw before ddb is assigned, so ddb
            // stays null and the exception is only printed.
            try {
                // Create an instance of CognitoCachingCredentialsProvider
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        context, _accountId, _poolId, _roleUnauth, _roleAuth, Regions.fromName(_regionName));

                // Create a client that supports service requests.
                ddb = new AmazonDynamoDBClient(credentialsProvider);
                ddb.setRegion(Region.getRegion(Regions.fromName(_regionName)));
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }


}
