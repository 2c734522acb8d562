/*
 * Holds one logged request and its response, plus when it happened, with every text field tagged
 * by a restriction key. Each getter passes its field through getProfiledValue with that key, so
 * the ProfiledAccess given at construction decides whether the real value or "" comes back.
 * getInfos gathers those filtered values into an ordered label-to-value map for display. The
 * request id and time are never filtered.
 */
package com.ralvavan.dp.kioskwidgets.monitoring.packet;

import com.ralvavan.dp.kioskwidgets.monitoring.DataRestriction;
import com.ralvavan.dp.kioskwidgets.monitoring.Monitored;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledAccess;
import com.ralvavan.dp.kioskwidgets.monitoring.ProfiledMonitor;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MonitoredPacket extends Monitored {

    /**
     * FINAL_CLIENT is the lowest profile, so granted() lets every profile read the url.
     */
    @DataRestriction(key = "url", profile = ProfiledMonitor.MonitoringProfile.FINAL_CLIENT)
    private String _url;

    /**
     * With no profile given, the annotation's default profile is the one required.
     */
    @DataRestriction(key = "method")
    private String _method;

    @DataRestriction(key = "data")
    private String _data;

    /**
     * Only RALVAVAN passes granted() here, so under FINAL_CLIENT or TESTER getRawData returns "".
     */
    @DataRestriction(key = "raw_data", profile = ProfiledMonitor.MonitoringProfile.RALVAVAN)
    private String _rawData;

    @DataRestriction(key = "code")
    private String _code;

    @DataRestriction(key = "error_code")
    private String _errorCode;

    @DataRestriction(key = "error_message")
    private String _errorMessage;

    @DataRestriction(key = "response")
    private String _response;

    @DataRestriction(key = "source")
    private String _source;

    @DataRestriction(key = "target")
    private String _target;

    /**
     * This field has no annotation, so it never enters the access map and is returned as is.
     */
    private int _requestId;

    private static final String DEBUG_APPENDIX = "&debug";

    public static final String DEBUG_INFOS_KEY = "Debug";

    /**
     * Leaves _profiledAccess null, so isAllowed is true for every key and all getters return the
     * raw values.
     */
    public MonitoredPacket() {
    }

    /**
     * The access map comes from a scan of annotated fields; a key that isn't in it is always
     * allowed.
     */
    public MonitoredPacket(ProfiledAccess profiledAccess) {
        _profiledAccess = profiledAccess;
    }

    public String getErrorCode() {
        // The key must match the annotation key exactly, since canAccess treats an unknown key as
        // allowed and the value would then come back unfiltered.
        return getProfiledValue("error_code", _errorCode);
    }

    public void setErrorCode(String errorCode) {
        _errorCode = errorCode;
    }

    public String getResponse() {
        return getProfiledValue("response", _response);
    }

    public void setResponse(String response) {
        _response = response;
    }

    public String getCode() {
        return getProfiledValue("code", _code);
    }

    public void setCode(String code) {
        _code = code;
    }

    public String getErrorMessage() {
        return getProfiledValue("error_message", _errorMessage);
    }

    public void setErrorMessage(String errorMessage) {
        _errorMessage = errorMessage;
    }

    public String getSource() {
        return getProfiledValue("source", _source);
    }

    public void setSource(String source) {
        _source = source;
    }

    public String getMethod() {
        return getProfiledValue("method", _method);
    }

    public void setMethod(String method) {
        _method = method;
    }

    public String getTarget() {
        return getProfiledValue("target", _target);
    }

    public void setTarget(String target) {
        _target = target;
    }

    public int getRequestId() {
        return _requestId;
    }

    public void setRequestId(int requestId) {
        _requestId = requestId;
    }

    public String getUrl() {
        return getProfiledValue("url", _url);
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getData() {
        return getProfiledValue("data", _data);
    }

    public void setData(String data) {
        _data = data;
    }

    public String getRawData() {
        return getProfiledValue("raw_data", _rawData);
    }

    public void setRawData(String rawData) {
        _rawData = rawData;
    }

    @Override
    public Map<String, String> getInfos() {
        // LinkedHashMap keeps insertion order, so the display rows follow the order of these puts.
        Map<String, String> infos = new LinkedHashMap<>();
        // Concatenation with "" turns the int into text, giving "0" when no id was set.
        infos.put("Id", "" + getRequestId());
        infos.put("Date", getTimeAsString());
        infos.put("Url", getUrl());
        infos.put("Method", getMethod());
        infos.put("Source", getSource());
        infos.put("Target", getTarget());
        infos.put("Raw data", getRawData());
        infos.put("Data", getData());
        infos.put("Request code", getCode());
        infos.put("Response", getResponse());
        infos.put("Error code", getErrorCode());
        infos.put("Error message", getErrorMessage());
        // Built from the filtered getters, so url "/api" with data "a=1" gives "/api?a=1&debug",
        // while hidden data gives "/api?&debug".
        infos.put(DEBUG_INFOS_KEY, getUrl() + "?" + getData() + DEBUG_APPENDIX);

        return infos;
    }
}
