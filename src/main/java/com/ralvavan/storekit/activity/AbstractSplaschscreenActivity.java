package com.ralvavan.storekit.activity;

import android.support.v7.app.AppCompatActivity;

import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;

/**
 * Base of the splash screens that start StoreKit. A subclass builds its
 * {@link com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController} (with itself as
 * {@link StoreKitControllerInitializedListener}) in {@link #initialize()}, which it calls from its
 * own onCreate, and routes to its next screen from the listener callbacks.
 */
public abstract class AbstractSplaschscreenActivity extends AppCompatActivity implements StoreKitControllerInitializedListener {

    /**
     * Sets up the splash screen: content view, deep links and the StoreKit initialization.
     */
    protected abstract void initialize();
}
