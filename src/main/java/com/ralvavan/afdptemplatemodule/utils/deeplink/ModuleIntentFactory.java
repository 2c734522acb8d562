/*
 * Builds explicit intents for the module's deep link targets. Settings and profile both open
 * SettingsActivity. Library, store, voucher and account all open HomeKioskActivity, so a caller
 * that needs a particular section must add its own extras.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatemodule.settings.SettingsActivity;
import com.ralvavan.storekit.util.factory.StoreKitIntentFactory;

/**
 * Intent factory of the module's screens: the settings screen, and the home screen for the
 * library, store, voucher and account targets (told apart by the extras the caller adds).
 */
public class ModuleIntentFactory extends StoreKitIntentFactory implements ModuleIntentFactoryInterface {

    @Override
    public Intent getSettingsActivityIntent(Context context) {
        // A bare intent: no extras or flags are set here, so launch behaviour is left to the
        // caller and the manifest.
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent getProfileActivityIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public Intent getLibraryActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getStoreActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getVoucherActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }

    @Override
    public Intent getAccountActivityIntent(Context context) {
        return new Intent(context, HomeKioskActivity.class);
    }
}
