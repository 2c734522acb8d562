/*
 * Adds a single label to the widget data, read from the label entry of the same map that is passed
 * to WidgetInfo.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetCardInfo extends WidgetInfo {

    /* JSON --------------------------------------------------------------------------------------------------------------------------------- */
    static final String JSON_LABEL = "label";

    /* SERIALIZATION UID -------------------------------------------------------------------------------------------------------------------- */
    private static final long serialVersionUID = 1L;

    /* WidgetCardInfo ATTRIBUTES ------------------------------------------------------------------------------------------------------------ */
    private String _label = "";

    /* CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------- */
    public WidgetCardInfo() {
        super();
    }

    public WidgetCardInfo(Context context, Map<String, Object> inputObjectMap) {
        super(context, inputObjectMap);

        // With a null map, or a map with no label entry, the label stays an empty string rather
        // than null. setLabel can still store null.
        if (inputObjectMap != null) {
            this._label = CollectionsUtils.optStringFromMap(inputObjectMap, JSON_LABEL, "");
        }
    }

    /* GETTERS & SETTERS -------------------------------------------------------------------------------------------------------------------- */
    public String getLabel() {
        return this._label;
    }

    public void setLabel(String _label) {
        this._label = _label;
    }

}
