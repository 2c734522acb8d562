/*
 * Holds one application entry of a certificate together with its licences and assets, all as
 * encoded strings until decode() runs. The fields start empty and are filled through the setters
 * and add methods. decode() then replaces every string here and in each child with its decoded
 * text. It should therefore run once, after everything has been added.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDetailsInfo {
    
    private String          _bundleId;
    private String          _name;
    private String          _iconUrl;
    private List<ApplicationLicenceInfo>    _applicationLicencesInfo;
    private List<AssetInfo>  _assetsInfo;
    
    
    public ApplicationDetailsInfo()
    {
        _bundleId = "";
        _name = "";
        _iconUrl = "";
        _applicationLicencesInfo = new ArrayList<>();
        _assetsInfo = new ArrayList<>();
    }
    
    /**
     * Base64 text, read without line wrapping, is turned into bytes and then into a String by
     * CertificateUtils.stringWithData.
     */
    private static String decodeString(String stringToDecode) {

        return CertificateUtils.stringWithData(Base64.decode(stringToDecode, Base64.NO_WRAP));
    }

    public String getBundleId() {
        return _bundleId;
    }

    public void setBundleId(String pBundleId) {
        this._bundleId = pBundleId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String pName) {
        this._name = pName;
    }

    public String getIconUrl() {
        return _iconUrl;
    }

    public void setIconUrl(String pIconUrl) {
        this._iconUrl = pIconUrl;
    }

    public void addApplicationLicencesInfo(ApplicationLicenceInfo pInfo) {
        this._applicationLicencesInfo.add(pInfo);
    }

    public List<ApplicationLicenceInfo> getApplicationLicencesInfo() {
        return _applicationLicencesInfo;
    }

    public void addAssetsInfo(AssetInfo pInfo) {
        this._assetsInfo.add(pInfo);
    }

    public List<AssetInfo> getAssetsInfo() {
        return _assetsInfo;
    }

    public void decode() {

        _bundleId = decodeString(_bundleId);
        _iconUrl = decodeString(_iconUrl);
        _name = decodeString(_name);

        // Children decode themselves here, so entries added after this call stay encoded.
        for (ApplicationLicenceInfo info : _applicationLicencesInfo) {
            info.decode();
        }
        for (AssetInfo info : _assetsInfo) {
            info.decode();
        }
    }
}
