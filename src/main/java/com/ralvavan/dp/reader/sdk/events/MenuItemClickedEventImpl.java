/*
 * Event for a click on a menu item. It is built on the user-interface event with type code 1031
 * and feature code 1, and it carries the clicked item's type. The debug map shows that type as
 * text from UserInterfaceUtils rather than as the raw number.
 */
package com.ralvavan.dp.reader.sdk.events;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceUtils;

import java.util.Map;

/**
 * Implementation of {@link EventBusService.MenuItemClickedEvent}
 * @see UserInterfaceEventImpl
 */
class MenuItemClickedEventImpl extends UserInterfaceEventImpl implements EventBusService.MenuItemClickedEvent {

    int _menuItemType;

    MenuItemClickedEventImpl(@NonNull Location location, Integer menuItemType) {
        super(1031, location, 1);
        // Unboxing a null menuItemType throws NullPointerException.
        _menuItemType = menuItemType;
    }

    @Override
    public int getMenuItemType() {
        return _menuItemType;
    }

    @Override
    public Map<String, Object> dumpDebugMap() {
        Map<String, Object> dMap = super.dumpDebugMap();
        dMap.put("menuItemType", UserInterfaceUtils.getStringFromSDKMenuItemCode(_menuItemType));
        return dMap;
    }

}
