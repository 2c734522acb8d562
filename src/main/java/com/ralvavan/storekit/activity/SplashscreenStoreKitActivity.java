/*
 * On create it shows the splash layout and builds a SplashscreenStoreKitController with this
 * activity as its listener, which then reports back through one of three callbacks. Success, or a
 * server-side failure, starts the detail screen from StoreKit's intent factory with the saved
 * store id and the Stitch class as extras, then closes the splash screen. A network failure shows
 * a dialog and leaves the splash screen open.
 */
package com.ralvavan.storekit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.domain.sharedpref.StitchSharedPreferences;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Default StoreKit splash screen: starts StoreKit and, once it is connected, opens the last store
 * model in the detail screen of the intent factory.
 */
public class SplashscreenStoreKitActivity extends AbstractSplaschscreenActivity {

    /**
     * Holds the controller so it stays referenced while initialization runs.
     */
    protected SplashscreenStoreKitController _splashscreenStoreKitController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void initialize() {
        setContentView(R.layout.kiosk_storekit_splashscreen);
        _splashscreenStoreKitController = new SplashscreenStoreKitController(this, this);
    }

    @Override
    public void storeKitControllerInitialized(@NonNull ConnectionError error) {
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(this);
        // The store id saved in StitchSharedPreferences, or an empty string when none is stored.
        intent.putExtra(StoreKitDetailActivity.EXTRA_ITEM_ID,
                StitchSharedPreferences.getStringPref(this, StitchSharedPreferences.STITCH_PREF_KEY, ""));
        intent.putExtra(StoreKitDetailActivity.EXTRA_ITEM_CLASS, Stitch.class);
        startActivity(intent);
        // Closing the splash screen keeps back from returning to it.
        finish();
    }

    @Override
    public void storeKitControllerNotInitialized(@NonNull ConnectionError error) {
        // Server-side errors still let the cached store be shown.
        if (error.isServerError()) {
            // The success path ignores the error. A failure that is not server-side leaves the
            // splash screen with no navigation and no dialog.
            storeKitControllerInitialized(error);
        }
    }

    @Override
    public void storeKitControllerNetworkErrorOnInitialization() {
        // Skips the dialog when the activity is already closing, since its window can no longer
        // show one.
        if (!isFinishing()) {
            DialogUtils.showSimpleDialog(this,
                    -1,
                    getResources().getString(R.string.network_error_initialization_dialog_title),
                    getResources().getString(R.string.network_error_initialization_dialog_message),
                    null);
        }
    }
}
