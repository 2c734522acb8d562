/*
 * Hosts a subscription list view inside the collapsable store container and fills it from the
 * extras of the launching intent. bindSubscriptionList is the shared binding step, also used by
 * SubscriptionBottomSheet, and prefers a title id over a sku list. The network receiver built here
 * binds the same extras again on each update, so the list reloads.
 */
package com.ralvavan.storekit.view.detailview.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

import java.util.List;

/**
 * Subscription screen on phones: lists the subscription products of a title
 * ({@link SubscriptionViewUtil#SUBSCRIPTION_TITLE_ID_KEY}) or of a sku list
 * ({@link SubscriptionViewUtil#SUBSCRIPTION_SKU_LIST_KEY}) with their prices; a successful purchase
 * closes it.
 */
public class NewSubscriptionActivity extends StoreKitCollapsableActivity {

    protected SubscriptionNewListView _subscriptionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without attaching so the container supplies the layout params, then added once
        // explicitly.
        _subscriptionListView = (SubscriptionNewListView) LayoutInflater.from(this)
                .inflate(R.layout.kiosk_storekit_subscription_list, getContainer(), false);
        getContainer().addView(_subscriptionListView);

        Bundle extras = getIntent().getExtras();
        // Without extras the list is left unbound.
        if (extras != null) {
            bindSubscriptionList(_subscriptionListView, extras);
        }
    }

    /**
     * Shows in the list the subscriptions the bundle of {@link SubscriptionViewUtil} asks for: those
     * of its title when it names one, else those of its sku list.
     */
    static void bindSubscriptionList(SubscriptionNewListView listView, Bundle bundle) {
        // A missing from-view key yields null, which is passed on as is.
        listView.setFromView(bundle.getString(SubscriptionViewUtil.SUBSCRIPTION_FROM_VIEW_KEY));
        String titleId = bundle.getString(SubscriptionViewUtil.SUBSCRIPTION_TITLE_ID_KEY);
        // TextUtils.isEmpty treats null and an empty id alike, so both fall through to the sku
        // list.
        if (!TextUtils.isEmpty(titleId)) {
            listView.updateModel(titleId);
        } else {
            // Null when the bundle holds no sku list either, and that null is passed on unchanged.
            List<String> skuList = bundle.getStringArrayList(SubscriptionViewUtil.SUBSCRIPTION_SKU_LIST_KEY);
            listView.updateModel(skuList);
        }
    }

    @Override
    protected boolean hasSearchMenu() {
        return false;
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                Bundle extras = getIntent().getExtras();
                // The null check covers an update that arrives while the list view is not assigned
                // yet.
                if (_subscriptionListView != null && extras != null) {
                    bindSubscriptionList(_subscriptionListView, extras);
                }
            }

            @Override
            public View getContainer() {
                // Gives the receiver the activity's coordinator layout, not the list container.
                return _coordinatorLayout;
            }
        };
    }
}
