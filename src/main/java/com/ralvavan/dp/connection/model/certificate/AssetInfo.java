/*
 * Stores an asset's SKU and expiration date in encoded form until decode() rewrites both with
 * their Base64-decoded text. ApplicationDetailsInfo.decode() calls it for each asset in its list.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

public class AssetInfo {
    
    private String          _sku;
    private String          _expirationDate;
    
    public AssetInfo()
    {
        _sku = "";
        _expirationDate = "";
    }
    
    private static String decodeString(String stringToDecode) {

        return CertificateUtils.stringWithData(Base64.decode(stringToDecode, Base64.NO_WRAP));
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String pSku) {
        this._sku = pSku;
    }

    public String getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(String pExpirationDate) {
        this._expirationDate = pExpirationDate;
    }

    /**
     * Each call decodes the fields once, so a second call decodes the already decoded text again.
     */
    public void decode() {

        _sku = decodeString(_sku);
        _expirationDate = decodeString(_expirationDate);
    }
}
