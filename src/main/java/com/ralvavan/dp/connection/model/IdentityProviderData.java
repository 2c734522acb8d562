/*
 * Holds an identity provider's descriptive, metadata and certificate details as plain strings with
 * matching getters and setters.
 */
package com.ralvavan.dp.connection.model;

public class IdentityProviderData {

    /**
     * Every field starts null after the no-argument constructor, and each setter stores its value
     * as given, with no validation, parsing or link between fields.
     */
    private String _certificateData;
    private String _certificateDataType;
    private String _description;
    private String _entityId;
    private String _metadataUrl;
    private String _name;
    private String _singleSignOnService;

    public IdentityProviderData() {
    }

    public String getCertificateData() {
        return _certificateData;
    }

    public void setCertificateData(String certificateData) {
        this._certificateData = certificateData;
    }

    public String getCertificateDataType() {
        return _certificateDataType;
    }

    public void setCertificateDataType(String certificateDataType) {
        this._certificateDataType = certificateDataType;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getEntityId() {
        return _entityId;
    }

    public void setEntityId(String entityId) {
        this._entityId = entityId;
    }

    public String getMetadataUrl() {
        return _metadataUrl;
    }

    public void setMetadataUrl(String metadataUrl) {
        this._metadataUrl = metadataUrl;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getSingleSignOnService() {
        return _singleSignOnService;
    }

    public void setSingleSignOnService(String singleSignOnService) {
        this._singleSignOnService = singleSignOnService;
    }
}
