/*
 * Stitch action that treats a widget's reference as a deep link URI. It runs only when the context
 * is an Activity, the widget is present, and its reference parses to a URI with a scheme. It then
 * hands the URI to the StoreKit deep link handler and starts any intent the handler returns on
 * that same activity.
 */
package com.ralvavan.storekit.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.framework.utils.deeplink.OnDeepLinkHandledListener;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchDefaultActionProcessor;
import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.storekit.StoreKit;

public class DeepLinkAction extends StitchDefaultActionProcessor {
    @Override
    public boolean executeSpec(final Context context, StitchWidgetInterface swi) {
        if (canProcess(context, swi)) {
            // The reference is parsed again here; canProcess has already confirmed it yields a
            // scheme.
            return handleDeepLink(context, getUri(swi));
        }
        return false;
    }

    private Uri getUri(StitchWidgetInterface swi) {
        return Uri.parse(swi.getReference());
    }

    private boolean handleDeepLink(final Context context, final Uri uri) {
        StoreKit.getInstance().getDeepLinkHandler().handleDeepLink((Activity) context, uri, new OnDeepLinkHandledListener() {
            @Override
            public void onDeepLinkHandled(@Nullable Intent intent) {
                // A null intent means the handler produced nothing to open, so nothing is started
                // and no fallback runs.
                if (intent != null) {
                    ((Activity) context).startActivity(intent);
                }
            }
        }, null);
        // Reports the action as handled once the handler is called, whatever the listener later
        // receives.
        return true;
    }

    /**
     * The checks run in order, so getReference and getUri are never reached on a null widget. The
     * Activity check is what makes the casts in handleDeepLink valid. For example, the reference
     * "path/only" parses with a null scheme, so it is rejected.
     */
    private boolean canProcess(Context context, StitchWidgetInterface swi) {
        //an activity
        return context instanceof Activity
                //an actual widget
                && swi != null
                //with a reference
                && !TextUtils.isEmpty(swi.getReference())
                //and a filled scheme
                && !TextUtils.isEmpty(getUri(swi).getScheme());
    }
}
