/*
 * Widget with no fields of its own whose render is forced to Native after the base constructor.
 * Any render value in the map is replaced, though it must still be a valid render name.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

public class WidgetNativeInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    public WidgetNativeInfo() {
        super();
        _render = WidgetRender.Native;
    }

    public WidgetNativeInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);
        _render = WidgetRender.Native;
    }
}
