/*
 * Abstract widget data for containers that hold child widget data. Both constructors set the
 * render mode to Container after the superclass constructor runs, so it replaces whatever that
 * constructor assigned.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import java.util.List;
import java.util.Map;

public abstract class WidgetContainerInfo extends WidgetInfo {

    /* SERIALIZATION UID -------------------------------------------------------------------------------------------------------------------- */
    private static final long serialVersionUID = 1L;

    /* WidgetContainerInfo ATTRIBUTES ------------------------------------------------------------------------------------------------------- */
    protected List<WidgetInfo> _widgetInfos;

    /* CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------- */
    public WidgetContainerInfo() {
        super();
        this._render = WidgetRender.Container;
    }

    /**
     * The map is passed on to the superclass only. Children are not read from it and must be
     * supplied through setWidgetInfos, so getWidgetInfos returns null until then.
     */
    public WidgetContainerInfo(Context context, Map<String, Object> inputObjectMap) {
        super(context, inputObjectMap);
        this._render = WidgetRender.Container;
    }

    /* GETTERS & SETTERS -------------------------------------------------------------------------------------------------------------------- */
    public List<WidgetInfo> getWidgetInfos() {
        return _widgetInfos;
    }

    public void setWidgetInfos(List<WidgetInfo> _widgetInfos) {
        this._widgetInfos = _widgetInfos;
    }
}
