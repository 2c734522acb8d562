/*
 * Supplies plain explicit intents for four StoreKit screens, each built from the given context
 * with no extras.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.activity.SeeAllActivity;
import com.ralvavan.storekit.activity.SplashscreenStoreKitActivity;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;
import com.ralvavan.storekit.view.detailview.subscription.NewSubscriptionActivity;

public class StoreKitIntentFactory implements StoreKitIntentFactoryInterface {

    @Override
    public Intent getDetailActivityIntent(Context context) {
        // The deeplink parser fills this intent with the item id and EXTRA_ITEM_CLASS; a new
        // Intent is returned on each call, so callers may change it freely.
        return new Intent(context, StoreKitDetailActivity.class);
    }

    @Override
    public Intent getSeeAllActivityIntent(Context context) {
        return new Intent(context, SeeAllActivity.class);
    }

    @Override
    public Intent getNewSubscriptionActivityIntent(Context context) {
        return new Intent(context, NewSubscriptionActivity.class);
    }

    @Override
    public Intent getSplashscreenActivityIntent(Context context) {
        return new Intent(context, SplashscreenStoreKitActivity.class);
    }
}
