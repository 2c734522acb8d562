package com.ralvavan.storekit.presenter;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to keep the correlation between the DetailView that should be used depending on the StitchWidgetType
 */
public class WidgetTypeMapper {

    /**
     * Static and unsynchronized, so registrations are shared by the whole process; registering a
     * type again replaces its class.
     */
    private static Map<StitchWidgetType, Class> _mappers = new HashMap<>();

    public static void register(StitchWidgetType type, Class clazz) {
        _mappers.put(type, clazz);
    }

    /**
     * Returns null for an unregistered type, which the actions treat as "cannot process".
     */
    public static Class getClass(StitchWidgetType type) {
        return _mappers.get(type);
    }
}
