/*
 * Stores a licence's SKU and start date as received, in encoded form. decode() rewrites both in
 * place with their Base64-decoded text, and ApplicationDetailsInfo.decode() calls it for each
 * licence it holds.
 */
package com.ralvavan.dp.connection.model.certificate;

import android.util.Base64;

import com.ralvavan.dp.connection.utils.CertificateUtils;

public class ApplicationLicenceInfo {
    
    private String          _sku;
    private String          _startDate;
    
    /**
     * Both fields start as empty strings rather than null.
     */
    public ApplicationLicenceInfo()
    {
        _sku = "";
        _startDate = "";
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

    public String getStartDate() {
        return _startDate;
    }

    public void setStartDate(String pStartDate) {
        this._startDate = pStartDate;
    }

    public void decode() {

        _sku = decodeString(_sku);
        _startDate = decodeString(_startDate);
    }
}
