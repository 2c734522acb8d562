/*
 * Widget with no fields of its own whose render is forced to Pager after the base constructor. Any
 * render value in the map is replaced, though it must still be a valid render name.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.Map;

public class WidgetPagerInfo extends WidgetInfo {

    private static final long serialVersionUID = 1L;

    public WidgetPagerInfo() {
        super();
        _render = WidgetRender.Pager;
    }

    public WidgetPagerInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);
        _render = WidgetRender.Pager;
    }
}
