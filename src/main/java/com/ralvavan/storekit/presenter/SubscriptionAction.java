/*
 * Shows the subscription view for a SUBSCRIPTION widget that carries at least one reference. It
 * passes all references and the se_subscription tracking origin; any other widget is reported as
 * unprocessed.
 */
package com.ralvavan.storekit.presenter;

import android.content.Context;

import com.ralvavan.stitch.presentation.entity.enums.StitchWidgetType;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

public class SubscriptionAction extends StitchDefaultActionProcessor {
    @Override
    protected boolean executeSpec(Context context, StitchWidgetInterface swi) {
        boolean canProcess = canProcess(swi);

        if(canProcess) {
            // The enum constant's name() is passed as the string that tells tracking where the
            // subscription view was opened from.
            SubscriptionViewUtil.getInstance().displaySubscription(context, swi.getReferences(), SKTrackingImpl.SKStitchEvent.SKTrackingFromViewType.se_subscription.name());
        }

        return canProcess;
    }

    /**
     * Rejects a null widget, null or empty references, or any other type; the null checks come
     * first so getReferences is never called on null.
     */
    private boolean canProcess(StitchWidgetInterface swi) {
        return swi != null
                && swi.getReferences() != null
                && !swi.getReferences().isEmpty()
                && swi.getType() == StitchWidgetType.SUBSCRIPTION;
    }
}
