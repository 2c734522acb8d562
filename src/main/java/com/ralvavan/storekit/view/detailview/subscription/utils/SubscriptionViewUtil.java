/*
 * Opens the subscription screen either for a list of SKUs or for a title id, together with an
 * origin label. Both public entry points pack their arguments into a Bundle under the shared keys
 * and pass it to one private dispatcher. On tablets, as set by a boolean resource, the dispatcher
 * shows a bottom-sheet dialog fragment with the bundle as its arguments. Otherwise it starts the
 * activity supplied by the StoreKit intent factory, with the bundle as its extras. Callers reach
 * it through a lazily created singleton.
 */
package com.ralvavan.storekit.view.detailview.subscription.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.subscription.SubscriptionBottomSheet;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionViewUtil {

    /**
     * Bundle keys. Each bundle built here carries either the SKU list or the title id, never both,
     * and always the origin.
     */
    public static final String SUBSCRIPTION_SKU_LIST_KEY = "subscription_sku_list_key";
    public static final String SUBSCRIPTION_TITLE_ID_KEY = "subscription_title_ID_key";
    public static final String SUBSCRIPTION_FROM_VIEW_KEY = "subscription_from_view_key";

    private static SubscriptionViewUtil _instance;

    /**
     * Creates the instance on first call and returns the same one afterwards; there is no
     * synchronization.
     */
    public static SubscriptionViewUtil getInstance() {
        if (_instance == null) {
            _instance = new SubscriptionViewUtil();
        }
        return _instance;
    }

    private SubscriptionViewUtil() {

    }

    public void displaySubscription(Context context, List<String> subscriptionSkuList, String from) {
        Bundle bundle = createSubscriptionBundleWithSkuList(subscriptionSkuList, from);
        displaySubscription(context, bundle);
    }

    public void displaySubscription(Context context, String titleId, String from) {
        Bundle bundle = createSubscriptionBundleWithTitleID(titleId, from);
        displaySubscription(context, bundle);
    }

    private Bundle createSubscriptionBundleWithSkuList(List<String> subscriptionSkuList, String from) {
        Bundle bundle = new Bundle();
        // The cast requires the caller's list to really be an ArrayList; any other List
        // implementation throws ClassCastException.
        bundle.putStringArrayList(SUBSCRIPTION_SKU_LIST_KEY, (ArrayList<String>) subscriptionSkuList);
        bundle.putString(SUBSCRIPTION_FROM_VIEW_KEY, from);
        return bundle;
    }

    private Bundle createSubscriptionBundleWithTitleID(String titleId, String from) {
        Bundle bundle = new Bundle();
        bundle.putString(SUBSCRIPTION_TITLE_ID_KEY, titleId);
        bundle.putString(SUBSCRIPTION_FROM_VIEW_KEY, from);
        return bundle;
    }

    private void displaySubscription(Context context, Bundle bundle) {
        // The tablet branch casts the context to AppCompatActivity, so it must be given an
        // activity context there.
        if (context.getResources().getBoolean(R.bool.app_is_tablet)) {
            AppCompatActivity activity = (AppCompatActivity) context;

            Fragment fragmentByTag = activity.getSupportFragmentManager().findFragmentByTag("bottomsheet_subscription");
            // The tag lookup makes repeated calls do nothing while a sheet is already attached.
            if (fragmentByTag == null) {
                Fragment bottomSheetSubscription = new SubscriptionBottomSheet();
                bottomSheetSubscription.setArguments(bundle);
                ((AppCompatDialogFragment) bottomSheetSubscription).show(activity.getSupportFragmentManager(), "bottomsheet_subscription");
                // Runs the show transaction now, so a rapid second call finds the fragment by tag
                // instead of stacking a duplicate sheet.
                activity.getSupportFragmentManager().executePendingTransactions();
            }

        } else {
            // Phone path: the same bundle becomes the intent extras.
            Intent intent = StoreKit.getInstance().getIntentFactory().getNewSubscriptionActivityIntent(context);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

}
