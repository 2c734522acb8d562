/*
 * Shows a subscription description string in a child TextView that is found after XML inflation.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class SubscriptionHeaderDescriptionView extends FrameLayout implements GenericItemObserverInterface<String> {

    private TextView _descriptionTextView;

    public SubscriptionHeaderDescriptionView(Context context) {
        super(context);
    }

    public SubscriptionHeaderDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionHeaderDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionHeaderDescriptionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The lookup waits for onFinishInflate because children from XML exist only at that point;
        // a view built with only a constructor never runs it.
        _descriptionTextView = (TextView) findViewById(R.id.subscription_description_text);
    }

    @Override
    public void updateModel(String model) {
        _descriptionTextView.setText(model);
    }
}
