/*
 * Base for share implementations, holding the activity used to query installed packages and to
 * start intents. isInstalled asks the package manager for the service's package. startMarket opens
 * the store page of an application, and falls back to the web store page when no app handles the
 * market link.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Base of the shares: holds the activity starting the share intents.
 */
public abstract class AbstractShare implements IShare {

    protected Activity _activity;

    public AbstractShare(Activity activity) {
        _activity = activity;
    }

    /**
     * True when the application of the service is installed.
     */
    protected boolean isInstalled(ShareServiceFactory.ShareServiceEnum application) {
        String packageName = application.getPackageName();
        // A service with no package name always counts as not installed.
        if (packageName == null) {
            return false;
        }
        try {
            _activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the application.
     */
    protected void startMarket(String packageName) {
        try {
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No activity handles the market scheme, so the web store page is opened instead; a
            // failure on this second start is not caught.
            _activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
