// Stand-in for MobileAppTracker (com.mobileapptracker.MobileAppTracker), which no registry serves:
// it records the sessions and events it is given and sends nothing.
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static MobileAppTracker sInstance;

    private final List<MATEvent> events = new ArrayList<>();
    private int sessions;
    private String userId;

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        if (sInstance == null) {
            sInstance = new MobileAppTracker();
        }
        return sInstance;
    }

    /**
     * Only counts; the real measureSession reports an open or install to the server.
     */
    public synchronized void measureSession() {
        sessions++;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void measureEvent(MATEvent event) {
        events.add(event);
    }

    public synchronized List<MATEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public String getUserId() {
        return userId;
    }
}
