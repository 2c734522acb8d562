/*
 * A FrameLayout that registers as an observer of String models but keeps no state of its own and
 * shows only whatever child views its layout gives it.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class SubscriptionAppIconView extends FrameLayout implements GenericItemObserverInterface<String> {

    public SubscriptionAppIconView(Context context) {
        super(context);
    }

    public SubscriptionAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionAppIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionAppIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Every model value, including null, is ignored, so calling this never changes what the view
     * shows.
     */
    @Override
    public void updateModel(String model) {
    }
}
