/*
 * Tracks a timed session whose length comes from the "session.duration" member of a metadata JSON
 * text, and sends a local broadcast when the session runs out. The constructor only reads the
 * duration; the countdown starts when setStartTime is called. That call either broadcasts at once,
 * if the end time has already passed, or schedules a Timer for the end time. Expiry clears the
 * start time, and cancelTimer stops a pending alarm.
 */
package com.ralvavan.dp.connection.model;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionData
{
    private static final String TAG = "SessionData";

    public static final String EXPIRED_SESSION_ACTION = "ExpiredSessionAction";
    public static final String EXPIRED_SESSION_ACTIVITY_EXTRA = "ExpiredSessionActivityExtra";

    private long _duration;
    private long _startTime;
    private Timer _timer;

    public SessionData(String metaData)
    {
        parseMetadata(metaData);
    }

    /**
     * Try to extract session informations from supplied metadata
     *
     * @param metaData
     */
    private void parseMetadata(String metaData)
    {
        if (!TextUtils.isEmpty(metaData))
        {
            try
            {
                JSONObject json = new JSONObject(metaData);
                JSONObject sessionJson = json.optJSONObject("session");
                if (sessionJson != null && sessionJson.has("duration"))
                {
                    // The duration is read as text; a value that is not a decimal integer makes
                    // Long.parseLong throw NumberFormatException, which the JSONException handler
                    // does not catch, so it leaves the constructor.
                    setDuration(sessionJson.getString("duration"));
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * Return the session duration in milliseconds (0 if not active)
     *
     * @return
     */
    @Nullable
    public long getDuration()
    {
        return _duration;
    }

    /**
     * Set the session duration (in seconds), 0 by default
     *
     * @param duration
     */
    private void setDuration(String duration)
    {
        if (!TextUtils.isEmpty(duration))
        {
            // Seconds become milliseconds: "30" gives 30000.
            _duration = Long.parseLong(duration) * 1000;
        }
        else
        {
            _duration = 0;
        }
    }

    /**
     * Set session start time
     *
     * @param startTime
     */
    public void setStartTime(long startTime, Context context)
    {
        _startTime = startTime;

        // Each call reschedules from the new start time, using the duration fixed by the
        // constructor.
        launchAlarm(context);

    }

    /**
     * Return session start time, 0L by default
     *
     * @return
     */
    public long getStartTime()
    {
        return _startTime;
    }

    /**
     * Launch an alarm for the end of session
     *
     */
    private void launchAlarm(final Context context)
    {
        // With no start time or a zero duration nothing happens, and any timer scheduled earlier
        // keeps running.
        if (_startTime > 0 && _duration > 0)
        {

            // Example: a start of 1000 and a duration of 30000 end at 31000; if the clock already
            // reads past that, the broadcast is sent at once on the calling thread.
            if (System.currentTimeMillis() > (_startTime + _duration))
            {
                notifyExpiredSession(context);
            }
            else
            {
                Date finalDate = new Date(_startTime + _duration);

                //Cancel previous timer if needed
                if (_timer != null)
                {
                    // Only one alarm is kept: the earlier one is cancelled before a new Timer
                    // replaces it.
                    _timer.cancel();
                }
                _timer = new Timer();
                _timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the Timer's own background thread, not on the caller's thread.
                        notifyExpiredSession(context);
                    }
                }, finalDate);
            }
        }
    }

    public void cancelTimer()
    {
        if (_timer != null)
        {
            _timer.cancel();
            _timer = null;
        }
    }

    /**
     * Notify when session is expired
     *
     * @param context
     */
    private void notifyExpiredSession(Context context)
    {
        // Resetting the start time makes getStartTime return 0 once the session has expired.
        _startTime = 0;

        Intent i = new Intent(EXPIRED_SESSION_ACTION);
        // The intent carries only the action, with no extra attached.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}
