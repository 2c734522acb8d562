/*
 * Maps each navigation target of the template module to a NextGen activity class by building an
 * explicit Intent from the caller's context. Several targets share one activity: settings and
 * profile open the nested settings activity, while library, store, voucher and account open the
 * kiosk main activity. No method adds extras, so intents for targets that share a class are
 * identical.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;

/**
 * Intent factory providing reference to NextGen activities.
 */
public class NextGenIntentFactory extends ModuleIntentFactory {

    @Override
    public Intent getSettingsActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getProfileActivityIntent(Context context) {
        // Profile resolves to the same settings activity as getSettingsActivityIntent.
        return new Intent(context, NextGenKioskMainActivity.NextGenSettingsActivity.class);
    }

    @Override
    public Intent getLibraryActivityIntent(Context context) {
        // Library, store, voucher and account all return a plain intent for the main activity,
        // with nothing in the intent telling them apart.
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getStoreActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getVoucherActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getAccountActivityIntent(Context context) {
        return new Intent(context, NextGenKioskMainActivity.class);
    }

    @Override
    public Intent getDetailActivityIntent(Context context) {
        return new Intent(context, NextGenDetailActivity.class);
    }

    @Override
    public Intent getSplashscreenActivityIntent(Context context) {
        // The splash screen is also the target of push notifications built by
        // NextGenTaskInfoFactory.
        return new Intent(context, NextGenKioskSplashscreenActivity.class);
    }
}
