/*
 * A plain holder with public, mutable fields and no logic: each reference field starts null and
 * lastVersionLaunches starts at 0 until a caller fills them, so trackers must allow for any value
 * being missing.
 */
package com.valvilio.tech.mobile.analytics;

import android.app.Activity;
import android.location.Location;

import java.util.Date;

/**
 * State of the app and the user handed to every tracker with each event.
 */
public final class MetaData {
    public String advertisingId;
    public Activity currentActivity;
    public String currentVersion;
    public String deviceId;
    public Date initialLaunch;
    public Location lastKnownLocation;
    public Date lastLaunch;
    public Date lastUpdate;
    public String lastVersion;
    public int lastVersionLaunches;
    public String loginMethod;
    public String logoutMethod;
    public String origin;
    public String sessionId;
    public Date sessionStart;
    public String userId;
}
