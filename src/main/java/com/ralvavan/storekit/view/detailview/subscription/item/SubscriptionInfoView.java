/*
 * Hides itself when it receives true through the Boolean observer interface.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class SubscriptionInfoView extends FrameLayout implements GenericItemObserverInterface<Boolean>{

    public SubscriptionInfoView(Context context) {
        super(context);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void updateModel(Boolean model) {
        if (model)
            setVisibility(GONE);
    }
}
