/*
 * Adds grid settings to the widget data: autofill, a minimum number of elements, whether a see-all
 * button shows, and a label. Field initializers and map fallbacks use the same values. A no-arg
 * grid, a null map and a map missing these entries all give autofill off, 10 elements, a see-all
 * button and an empty label.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetGridInfo extends WidgetInfo {

    /* JSON --------------------------------------------------------------------------------------------------------------------------------- */
    static final String JSON_AUTOFILL = "autofill";
    static final String JSON_MIN_NUMBER_OF_ELEMENTS = "minNumberOfElements";
    static final String JSON_HAS_SEE_ALL_BUTTON = "hasSeeAllButton";
    static final String JSON_LABEL = "label";

    /* SERIALIZATION UID -------------------------------------------------------------------------------------------------------------------- */
    private static final long serialVersionUID = 1L;

    /* WidgetGridInfo ATTRIBUTES ------------------------------------------------------------------------------------------------------------ */
    private boolean _autofill;
    /**
     * No range check is applied here or in the setter, so zero or negative values pass through as
     * given.
     */
    private int _minNumberOfElements = 10;
    private boolean _hasSeeAllButton = true;
    private String _label = "";

    /* CONSTRUCTORS ------------------------------------------------------------------------------------------------------------------------- */
    public WidgetGridInfo() {
        super();
    }

    public WidgetGridInfo(Context context, Map<String, Object> gridWidgetJsonMap) {
        super(context, gridWidgetJsonMap);

        // A null map skips reading and keeps the initializers.
        if (gridWidgetJsonMap != null) {
            this._autofill = CollectionsUtils.optBooleanFromMap(gridWidgetJsonMap, JSON_AUTOFILL, false);
            this._minNumberOfElements = CollectionsUtils.optIntFromMap(gridWidgetJsonMap, JSON_MIN_NUMBER_OF_ELEMENTS, 10);
            // The see-all button defaults to shown, so only an explicit false hides it.
            this._hasSeeAllButton = CollectionsUtils.optBooleanFromMap(gridWidgetJsonMap, JSON_HAS_SEE_ALL_BUTTON, true);
            this._label = CollectionsUtils.optStringFromMap(gridWidgetJsonMap, JSON_LABEL, "");
        }
    }

    /* GETTERS & SETTERS -------------------------------------------------------------------------------------------------------------------- */
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean _hasSeeAllButton) {
        this._hasSeeAllButton = _hasSeeAllButton;
    }

    public int getMinNumberOfElements() {
        return _minNumberOfElements;
    }

    public void setMinNumberOfElements(int _minNumberOfElements) {
        this._minNumberOfElements = _minNumberOfElements;
    }

    public boolean isAutofill() {
        return this._autofill;
    }

    public void setAutofill(boolean _autofill) {
        this._autofill = _autofill;
    }

    public String getLabel() {
        return this._label;
    }

    public void setLabel(String label) {
        this._label = label;
    }
}
