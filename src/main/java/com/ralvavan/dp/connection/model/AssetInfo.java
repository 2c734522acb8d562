/*
 * Converts a map decoded from JSON into an asset record with public fields. parseJSON rejects maps
 * that lack id or key. It fills strings and booleans with defaults through CollectionsUtils, and
 * passes the string-valued dates and counts through the lenient parseDate and parseInt helpers.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.Date;
import java.util.Map;

public class AssetInfo {

    private static final String LOG_TAG = "AssetInfo";

    public String _id;
    public String _key;
    public String _name;
    public Date _startDate;
    public Date _expirationDate;
    public int _count;
    public int _limit;
    public boolean _active;
    public String _applicationId;
    public String _titleIdentifier;
    public String _applicationIdentifier;
    public boolean _pending;

    public static AssetInfo parseJSON(Map<String, Object> jsonObject) {
        // A null map, or a missing id or key, yields null instead of a partial asset.
        if (jsonObject == null || !jsonObject.containsKey("id") || !jsonObject.containsKey("key")) {
            return null;
        }

        AssetInfo assetInfo = new AssetInfo();

        assetInfo._id = CollectionsUtils.optStringFromMap(jsonObject, "id", "");
        assetInfo._key = CollectionsUtils.optStringFromMap(jsonObject, "key", "");
        assetInfo._name = CollectionsUtils.optStringFromMap(jsonObject, "name", "");
        // These four values are cast to String, so a non-string value such as a number throws
        // ClassCastException out of parseJSON; a missing key passes null to the helper.
        assetInfo._startDate = parseDate((String) jsonObject.get("startDate"));
        assetInfo._expirationDate = parseDate((String) jsonObject.get("expirationDate"));
        assetInfo._count = parseInt((String) jsonObject.get("count"));
        assetInfo._limit = parseInt((String) jsonObject.get("limit"));
        assetInfo._active = CollectionsUtils.optBooleanFromMap(jsonObject, "active", false);
        assetInfo._applicationId = CollectionsUtils.optStringFromMap(jsonObject, "applicationId", "");
        assetInfo._titleIdentifier = CollectionsUtils.optStringFromMap(jsonObject, "titleIdentifier", "");
        assetInfo._applicationIdentifier = CollectionsUtils.optStringFromMap(jsonObject, "applicationIdentifier", "");
        assetInfo._pending = CollectionsUtils.optBooleanFromMap(jsonObject, "pending", false);

        return assetInfo;
    }

    /**
     * Treats the string as seconds since the epoch and converts it to milliseconds; for example,
     * 1500000000 becomes 1500000000000. Null or non-numeric input is logged at DEBUG and gives
     * null.
     */
    static Date parseDate(String dateString) {
        try {
            long timestamp = Long.parseLong(dateString) * 1000;
            return new Date(timestamp);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG, "Can't parse date " + dateString, e);
            return null;
        }
    }

    /**
     * Returns 0 for null or unparsable input after logging at DEBUG, so a result of 0 also covers
     * an absent value.
     */
    static int parseInt(String intString) {
        try {
            return Integer.parseInt(intString);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.DEBUG, LOG_TAG, "Can't parse date " + intString, e);
        }

        return 0;
    }
}
