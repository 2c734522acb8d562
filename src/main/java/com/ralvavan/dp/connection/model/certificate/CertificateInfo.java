/*
 * Holds the raw fields of an application certificate, each as Base64-encoded text, plus a list of
 * ApplicationDetailsInfo entries. The fields start as empty strings and an empty list, and are
 * filled through the setters and addApplicationDetailInfo. decode() then replaces each string with
 * its decoded text and cascades into every application entry. Certificate later reads these values
 * through the getters, including the portal name it matches against known keys and the URLs it
 * chooses between.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

import java.util.ArrayList;
import java.util.List;

public class CertificateInfo {

    private String _portal;
    private String _accessMode;
    private String _accessCoreUrl;
    private String _accessMediaUrl;
    private String _accessKyashuMediaUrl;
    private String _accessPortalUrl;
    private String _accessSearchUrl;
    private String _serverKey;
    private String _applicationKey;
    private List<ApplicationDetailsInfo> _applicationDetailInfo;

    /**
     * No field starts as null, so the getters return empty text and an empty list for anything
     * never set.
     */
    public CertificateInfo()
    {
        _portal = "";
        _accessMode = "";
        _accessCoreUrl = "";
        _accessMediaUrl = "";
        _accessKyashuMediaUrl = "";
        _accessPortalUrl = "";
        _accessSearchUrl = "";
        _serverKey = "";
        _applicationKey = "";
        _applicationDetailInfo = new ArrayList<>();
    }
    
    /**
     * Decoding goes through Android's Base64 with NO_WRAP and then
     * CertificateUtils.stringWithData. Malformed input makes Base64.decode throw
     * IllegalArgumentException.
     */
    private static String decodeString(String stringToDecode) {

        return CertificateUtils.stringWithData(Base64.decode(stringToDecode, Base64.NO_WRAP));
    }

    public String getPortal() {
        return _portal;
    }

    public void setPortal(String pPortal) {
        this._portal = pPortal;
    }

    public String getAccessMode() {
        return _accessMode;
    }

    public void setAccessMode(String pAccessMode) {
        this._accessMode = pAccessMode;
    }

    public String getAccessCoreUrl() {
        return _accessCoreUrl;
    }

    public void setAccessCoreUrl(String pAccessCoreUrl) {
        this._accessCoreUrl = pAccessCoreUrl;
    }

    public String getAccessMediaUrl() {
        return _accessMediaUrl;
    }

    public void setAccessMediaUrl(String pAccessMediaUrl) {
        this._accessMediaUrl = pAccessMediaUrl;
    }

    public String getKyashuMediaUrl(){ return _accessKyashuMediaUrl; }

    public void setKyashuMediaUrl(String pAccessKyashuMediaUrl) {
        this._accessKyashuMediaUrl = pAccessKyashuMediaUrl;
    }

    public String getAccessPortalUrl() {
        return _accessPortalUrl;
    }

    public void setAccessPortalUrl(String pAccessPortalUrl) {
        this._accessPortalUrl = pAccessPortalUrl;
    }

    public String getAccessSearchUrl() {
        return this._accessSearchUrl;
    }

    public void setAccessSearchUrl(String pAccessSearchUrl) {
        this._accessSearchUrl = pAccessSearchUrl;
    }

    public String getServerKey() {
        return _serverKey;
    }

    public void setServerKey(String pServerKey) {
        this._serverKey = pServerKey;
    }

    public String getApplicationKey() {
        return _applicationKey;
    }

    public void setApplicationKey(String pApplicationKey) {
        this._applicationKey = pApplicationKey;
    }

    /**
     * Returns the live list, which Certificate keeps as its own application list.
     */
    public List<ApplicationDetailsInfo> getApplicationDetailInfo() {
        return _applicationDetailInfo;
    }

    public void addApplicationDetailInfo(ApplicationDetailsInfo pApplicationDetailInfo) {
        this._applicationDetailInfo.add(pApplicationDetailInfo);
    }

    /**
     * The nine string fields are decoded independently, so their order does not matter. Calling
     * this twice decodes already decoded text again.
     */
    public void decode() {

        _portal = decodeString(_portal);
        _accessSearchUrl = decodeString(_accessSearchUrl);
        _accessCoreUrl = decodeString(_accessCoreUrl);
        _accessMediaUrl = decodeString(_accessMediaUrl);
        _accessKyashuMediaUrl = decodeString(_accessKyashuMediaUrl);
        _accessMode = decodeString(_accessMode);
        _accessPortalUrl = decodeString(_accessPortalUrl);
        _applicationKey = decodeString(_applicationKey);
        _serverKey = decodeString(_serverKey);

        // Each entry decodes its own strings and then its licences and assets.
        for (ApplicationDetailsInfo info : _applicationDetailInfo) {
            info.decode();
        }
    }
}
