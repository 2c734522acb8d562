package com.ralvavan.dp.connection;

import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

/**
 * Un objet de réponse de la connexion contenant la {@code map} des données
 * de connexion et un {@link ConnectionError} contenant le type d'érreur de la
 * réponse.
 */
public class ConnectionResponse {

    /**
     * L'url de la request qui a déclenchée la réponse.
     */
    private String _urlRequest = null;

    /**
     * L'ensemble des données contenue dans la réponse.
     */
    private Map<String, Object> _dataMap = null;

    /**
     * Holds the response data before decryption; getDataMap returns only the map set by
     * setDecryptedDataMap, so the two maps can differ.
     */
    private Map<String, Object> _cryptData = null;

    /**
     * Le type d'érreur potentiel liée à la connexion.
     */
    private ConnectionError _connectionErrorType = null;

    /**
     * @return the connectionErrorType
     */
    public ConnectionError getConnectionError() {
        return _connectionErrorType;
    }

    /**
     * @param connectionError the connectionError to set
     */
    public void setConnectionError(ConnectionError connectionError) {
        this._connectionErrorType = connectionError;
    }

    /**
     * @return the dataMap
     */
    public Map<String, Object> getDataMap() {
        return _dataMap;
    }

    /**
     * @param dataMap the dataMap to set
     */
    public void setDecryptedDataMap(Map<String, Object> dataMap) {
        _dataMap = dataMap;
    }

    /**
     * Stored as given, apart from the decrypted map returned by getDataMap.
     */
    public void setEncryptedDataMap(Map<String, Object> encryptedDataMap) {
        _cryptData = encryptedDataMap;
    }

    public Map<String, Object> getEncryptedData() {
        return _cryptData;
    }

    /**
     * @return the _urlRequest
     */
    public String getURLRequest() {
        return _urlRequest;
    }

    /**
     * @param urlRequest the _urlRequest to set
     */
    public void setURLRequest(String urlRequest) {
        this._urlRequest = urlRequest;
    }

}
