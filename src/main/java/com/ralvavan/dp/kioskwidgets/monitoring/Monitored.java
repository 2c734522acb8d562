package com.ralvavan.dp.kioskwidgets.monitoring;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Used to monitor the class.
 *
 */
public abstract class Monitored {

    protected boolean _annotated;
    protected ProfiledAccess _profiledAccess;
    protected Date _time;

    /**
     * @return true if this monitored is marked as annotated, false otherwise
     */
    public boolean isAnnotated() {
        return _annotated;
    }

    public void setAnnotated(boolean annotated) {
        this._annotated = annotated;
    }

    public Date getTime() {
        return _time;
    }

    public void setTime(Date time) {
        this._time = time;
    }

    public String getTimeAsString() {
        // With no time set, the date column is an empty string rather than null.
        if (_time == null) {
            return "";
        }
        // Uses the default locale and time zone, and "hh" is the 12-hour clock without an AM/PM
        // marker, so 14:05 and 02:05 print the same text.
        return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss").format(_time);
    }

    /**
     * Allow to check if the user/developer can access this information
     * @param profilerKey : the key associated to this kind of information
     * @return true if we can access the information
     */
    protected boolean isAllowed(String profilerKey) {
        // Without a ProfiledAccess every key is readable, so a Monitored built without one exposes
        // all of its values.
        return _profiledAccess == null || _profiledAccess.canAccess(profilerKey);
    }

    /**
     * Get a value only if we're allowed to access it
     * @param profilerKey : the key associated to this kind of information
     * @param value : the value
     * @param defaultValue : the value you asked to return if you don't have rights to access the fact
     * @param <T> : the type of the value
     * @return : the value accessible or the default value
     */
    protected final <T> T getProfiledValue(String profilerKey, T value, T defaultValue) {
        // The default is returned whenever access is denied, so callers cannot tell a denied value
        // from a real value equal to the default.
        T result = defaultValue;
        if (isAllowed(profilerKey)) {
            result = value;
        }
        return result;
    }

    /**
     * Get a value only if we're allowed to access it
     * @param profilerKey : the key associated to this kind of information
     * @param value : the value
     * @return : the value accessible, or an empty string otherwise
     */
    protected final String getProfiledValue(String profilerKey, String value) {
        // A denied string reads as "", the same as a value that was never set.
        return getProfiledValue(profilerKey, value, "");
    }

    public abstract Map<String, String> getInfos();
}
