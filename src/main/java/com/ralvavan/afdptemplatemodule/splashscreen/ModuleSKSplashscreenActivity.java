/*
 * Splash screen that adds store-kit start-up to the base splash flow. During initialize, if the
 * kiosk kit is not yet initialized, a lazily created view initializer starts the application with
 * the store-kit singleton. When the store-kit controller reports back, item and banner placeholder
 * images are registered and the base handling runs, but only while the activity is not destroyed.
 */
package com.ralvavan.afdptemplatemodule.splashscreen;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.activity.StoreKitViewInitializer;
import com.ralvavan.utils.service.error.ConnectionError;

public class ModuleSKSplashscreenActivity extends ModuleSplashscreenActivity
{
    protected StoreKitViewInitializer _storeKitViewInitializer;
    /**
     * Set false in onCreate and onResume and true in onDestroy; read by the store-kit callback.
     */
    protected Boolean _isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _isDestroyed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _isDestroyed = false;
    }

    /**
     * Hook whose result the getter below creates on first use and caches; this class returns null.
     */
    public StoreKitViewInitializer createStoreKitViewInitializer()
    {
        return null;
    }

    /**
     * Calls the factory only while no initializer is cached, so every later call returns the same
     * instance.
     */
    protected StoreKitViewInitializer getStoreKitViewInitializer()
    {
        if (_storeKitViewInitializer == null)
        {
            _storeKitViewInitializer = createStoreKitViewInitializer();
        }

        return _storeKitViewInitializer;
    }

    @Override
    protected void initialize()
    {
        super.initialize();

        // The base initialize runs first, and store-kit start-up is skipped when the kiosk kit
        // already reports itself initialized.
        if (!_splashscreenModuleController.isKioskKitInitialized())
        {
            getStoreKitViewInitializer().initApplication(StoreKit.getInstance());

        }

        if (!_splashscreenModuleController.isKioskKitInitialized())
        {
            getStoreKitViewInitializer();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        _isDestroyed = true;
    }

    @Override
    public void storeKitControllerInitialized(@NonNull ConnectionError connectionError)
    {
        // After onDestroy the callback does nothing, so neither the placeholders nor the base
        // handling run for a finished activity.
        if(!_isDestroyed)
        {
            StoreKit.getInstance().setItemPlaceHolderView(getResources().getDrawable(R.drawable.wait_cover));
            StoreKit.getInstance().setBannerPlaceHolderView(getResources().getDrawable(R.drawable.placeholder_banner));

            super.storeKitControllerInitialized(connectionError);
        }
    }
}
