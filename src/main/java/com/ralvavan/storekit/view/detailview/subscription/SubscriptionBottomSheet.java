/*
 * Shows the same subscription list in a bottom sheet dialog fragment. It inflates the shared
 * layout and binds it from the fragment arguments through
 * NewSubscriptionActivity.bindSubscriptionList. Unlike the activity it has no network receiver, so
 * the list is bound once each time the view is created.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

/**
 * Subscription screen on tablets, as a bottom sheet over the current screen; its arguments are the
 * bundle of {@link SubscriptionViewUtil}.
 */
public class SubscriptionBottomSheet extends BottomSheetDialogFragment {

    protected SubscriptionNewListView _subscriptionListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here, because the fragment attaches the view it returns.
        _subscriptionListView = (SubscriptionNewListView) inflater.inflate(R.layout.kiosk_storekit_subscription_list, container, false);
        // Without arguments the list stays unbound.
        if (getArguments() != null) {
            NewSubscriptionActivity.bindSubscriptionList(_subscriptionListView, getArguments());
        }
        return _subscriptionListView;
    }
}
