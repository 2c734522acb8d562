/*
 * Adds the module's screen intents to the StoreKit intent factory contract; ModuleIntentFactory
 * implements it, each method returning an intent built from the given context.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.storekit.controller.interfaces.detailview.StoreKitIntentFactoryInterface;

/**
 * Intents of the module's screens, the targets of the module deep links.
 */
public interface ModuleIntentFactoryInterface extends StoreKitIntentFactoryInterface {

    Intent getSettingsActivityIntent(Context context);

    Intent getProfileActivityIntent(Context context);

    Intent getLibraryActivityIntent(Context context);

    Intent getStoreActivityIntent(Context context);

    Intent getVoucherActivityIntent(Context context);

    Intent getAccountActivityIntent(Context context);
}
