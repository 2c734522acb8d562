/*
 * Lifecycle event with type code 1003 that keeps a session time supplied by the caller.
 * getSessionTime returns it, and the debug map adds it under elapsed.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.ReaderQuittingEvent}
 * @see ReaderLifecycleEventImpl
 */
class ReaderFinishingEventImpl extends ReaderLifecycleEventImpl implements EventBusService.ReaderQuittingEvent {

    long _sessionTime;

    ReaderFinishingEventImpl(@NonNull Location location, Long sessionTime) {
        super(1003, location);
        // A null sessionTime throws NullPointerException on unboxing.
        _sessionTime = sessionTime;
    }

    @Override
    public long getSessionTime() {
        return _sessionTime;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("elapsed", _sessionTime);
        return dMap;
    }

}
