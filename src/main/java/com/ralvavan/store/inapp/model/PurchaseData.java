/*
 * Carries the data of one purchase: request id, receipt JSON, signature, issue, subscription and
 * title ids, payload, API version, a sandbox flag and a free tag object. Every field starts as
 * null or false and is read and written only through plain accessors, with no checks or derived
 * values, so callers must test for null before use.
 */
package com.ralvavan.store.inapp.model;

public class PurchaseData {

    private String _requestId = null;

    private String _receipJson = null;

    private String _signature = null;

    private String _issueId = null;

    private String _subscriptionId = null;

    private String _titleId = null;

    private String _payload = null;

    /**
     * Defaults to false, so a purchase counts as non-sandbox unless setIsSandboxMode(true) is
     * called.
     */
    private boolean _isSandboxMode = false;

    private String _apiVersion = null;

    /**
     * Untyped slot for any object the caller attaches; readers must cast it back to the type they
     * stored.
     */
    private Object _tag = null;

    public String getRequestId() {
        return _requestId;
    }

    public void setRequestId(String requestId) {
        this._requestId = requestId;
    }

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

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    public String getSubscriptionId() {
        return _subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this._subscriptionId = subscriptionId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }

    public String getPayload() {
        return _payload;
    }

    public void setPayload(String payload) {
        this._payload = payload;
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
}
