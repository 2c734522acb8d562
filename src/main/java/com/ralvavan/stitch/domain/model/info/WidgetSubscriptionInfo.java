/*
 * Adds one flag to the fields of WidgetContainerInfo, read after its constructor has run. The flag
 * is false when the map is null or, by the default passed, when the key is absent.
 */
package com.ralvavan.stitch.domain.model.info;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class WidgetSubscriptionInfo extends WidgetContainerInfo {

    // CONST
    private static final long serialVersionUID = 1L;

    /**
     * The map key is hideSubscribed while the field and accessors say hideSubscription; both refer
     * to this one flag.
     */
    static final String JSON_HIDE_SUBSCRIBED = "hideSubscribed";

    // FIELD
    private boolean _hideSubscription;

    public WidgetSubscriptionInfo() {
        super();
    }

    public WidgetSubscriptionInfo(Context context, Map<String, Object> widgetMap) {
        super(context, widgetMap);

        if(widgetMap != null) {
            _hideSubscription = CollectionsUtils.optBooleanFromMap(widgetMap, JSON_HIDE_SUBSCRIBED, false);
        }
    }

    // GETTER - SETTER
    public boolean hideSubscription() {
        return _hideSubscription;
    }

    public void setHideSubscription(boolean hideSubscription) {
        this._hideSubscription = hideSubscription;
    }

}
