/*
 * Shows a subscription header string in a child TextView that exists once the view has been
 * inflated from XML.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;

public class SubscriptionHeaderView extends FrameLayout implements GenericItemObserverInterface<String> {

    private TextView _headerTextView;

    public SubscriptionHeaderView(Context context) {
        super(context);
    }

    public SubscriptionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cached here rather than in a constructor, because inflated children are attached only
        // when inflation finishes.
        _headerTextView = (TextView) findViewById(R.id.subscription_header_text);
    }

    @Override
    public void updateModel(String model) {
        _headerTextView.setText(model);
    }
}
