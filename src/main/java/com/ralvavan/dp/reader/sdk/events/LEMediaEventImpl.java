/*
 * Shared base for media events 1061, 1062 and 1063, adding a playback progress between 0.0 and 1.0
 * to the layout element data and to the debug map.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;

import java.util.Map;

class LEMediaEventImpl extends LayoutElementEventImpl implements EventBusService.LEMediaEvent {

    @FloatRange(from = 0.0, to = 1.0) float _progress;

    /**
     * Each subclass supplies the event code; the progress range is only annotated, and nothing
     * here checks or clamps it.
     */
    LEMediaEventImpl(int type, @NonNull Location location, @NonNull LayoutElementDescription description, @FloatRange(from = 0.0, to = 1.0) Float progress) {
        super(type, location, description);
        _progress = progress;
    }

    @Override
    @FloatRange(from = 0.0, to = 1.0)
    public float getProgress() {
        return _progress;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> map = super.dumpDebugMap();
        map.put("progress", _progress);
        return map;
    }
}
