/*
 * Base for user-interface events. Besides the type code and location passed to ContainerEventImpl,
 * it stores a feature code that each subclass fixes: 1 for menu clicks, 5 for jumps and 6 for
 * searches. The debug map shows that code as text through UserInterfaceUtils.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceUtils;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.UserInterfaceEvent}
 * @see ContainerEventImpl
 */
class UserInterfaceEventImpl extends ContainerEventImpl implements EventBusService.UserInterfaceEvent {

    int _uiFeatureCode;

    UserInterfaceEventImpl(int type, @NonNull Location location, Integer uiFeatureCode) {
        super(type, location);
        // Unboxing a null uiFeatureCode throws NullPointerException.
        _uiFeatureCode = uiFeatureCode;
    }

    @Override
    public int getUIFeatureCode() {
        return _uiFeatureCode;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("uiFeatureCode", UserInterfaceUtils.getStringFromSDKFeatureCode(_uiFeatureCode));
        return dMap;
    }

}
