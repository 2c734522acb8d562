/*
 * Mutable holder for one transaction: receipt JSON, signature, API version, SKU, purchase type,
 * sandbox flag and a free tag object, each with a plain getter and setter. It shares several
 * fields with PurchaseData but adds the SKU and the in-app item type.
 */
package com.ralvavan.store.inapp.model;

import com.ralvavan.store.inapp.InAppManager;

public class TransactionData {

    private String _receipJson = null;

    private String _signature = null;

    private String _apiVersion = null;

    private Object _tag = null;

    private boolean _isSandboxMode = false;

    private String _sku = null;

    /**
     * Has no initializer, so it is null until setPurchaseType runs; the other object fields are
     * likewise null by default.
     */
    private InAppManager.InAppItemType _purchaseType;

    public String getReceipJson() {
        return _receipJson;
    }

    public void setReceipJson(String receipJson) {
        this._receipJson = receipJson;
    }

    public String getSignature() {
        return _signature;
    }

    public void setSignature(String signature) {
        this._signature = signature;
    }

    public String getApiVersion() {
        return _apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this._apiVersion = apiVersion;
    }

    public Object getTag() {
        return _tag;
    }

    public void setTag(Object tag) {
        this._tag = tag;
    }

    public boolean isSandboxMode() {
        return _isSandboxMode;
    }

    public void setIsSandboxMode(boolean isSandboxMode) {
        this._isSandboxMode = isSandboxMode;
    }

    public String getSku() {
        return _sku;
    }

    public void setSku(String sku) {
        this._sku = sku;
    }

    public InAppManager.InAppItemType getPurchaseType() {
        return _purchaseType;
    }

    public void setPurchaseType(InAppManager.InAppItemType purchaseType) {
        this._purchaseType = purchaseType;
    }
}
