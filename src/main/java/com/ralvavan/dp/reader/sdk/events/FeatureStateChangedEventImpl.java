/*
 * Event for code 1035, carrying a feature identifier, handed to the parent class, and whether that
 * feature is now visible.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class FeatureStateChangedEventImpl extends UserInterfaceEventImpl implements EventBusService.FeatureStateChangedEvent
{
    boolean _visible;

    /**
     * Boxed parameter types let the event bus's reflective lookup match the autoboxed feature and
     * visible arguments.
     */
    FeatureStateChangedEventImpl(@NonNull Location location, Integer feature, Boolean visible) {
        super(1035, location, feature);
        _visible = visible;
    }

    @Override
    public boolean isVisible()
    {
        return _visible;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> data = super.dumpDebugMap();
        data.put("visible", _visible);
        return data;
    }
}
