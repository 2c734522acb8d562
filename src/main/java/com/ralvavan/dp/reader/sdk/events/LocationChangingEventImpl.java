/*
 * Event for a move from the current location, which is passed to the parent, to a new one. This
 * class adds the target location, the time spent on the current location and whether the user
 * started the move. The getters return those values unchanged, and dumpDebugMap adds them to the
 * parent's map under target, elapsed and user.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.LocationChangingEvent}
 */
class LocationChangingEventImpl extends EngineEventImpl implements EventBusService.LocationChangingEvent {

    @NonNull
    Location _newLocation;
    long _elapsedOnCurrentLocation;
    boolean _isUserInitiated;

    LocationChangingEventImpl(@NonNull Location currentLocation, @NonNull Location newLocation,
                              Long elapsedOnCurrentLocation, Boolean isUserInitiated) {
        // Fixes the event's type code at 1041 and hands the current location to EngineEventImpl.
        super(1041, currentLocation);
        _newLocation = newLocation;
        // Both boxed arguments are unboxed into primitive fields, so a null Long or Boolean throws
        // NullPointerException here.
        _elapsedOnCurrentLocation = elapsedOnCurrentLocation;
        _isUserInitiated = isUserInitiated;
    }

    @Override
    @NonNull
    public Location getNewLocation() {
        return _newLocation;
    }

    @Override
    public long getCurrentLocationElapsedTime() {
        return _elapsedOnCurrentLocation;
    }

    @Override
    public boolean isUserInitiated() {
        return _isUserInitiated;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("target", _newLocation);
        dMap.put("elapsed", _elapsedOnCurrentLocation);
        dMap.put("user", _isUserInitiated);
        return dMap;
    }

}
