package com.ralvavan.storekit.controller.interfaces.detailview;

import android.content.Context;
import android.content.Intent;

/**
 * An interface defining the contract of a Factory class for the most repetitive {@link Intent}s in the project
 * 
 */
public interface StoreKitIntentFactoryInterface {
    /**
     * Each factory method needs a Context to build its Intent.
     */
    public Intent getDetailActivityIntent(Context context);

    public Intent getSeeAllActivityIntent(Context context);

    public Intent getNewSubscriptionActivityIntent(Context context);
    
    /**
     * The splash screen Intent is built here like the detail, see-all and subscription ones.
     */
    public Intent getSplashscreenActivityIntent(Context context);
}
