package com.ralvavan.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Class multiple utils class operation on Intent.<br/>
 *
 */
public class IntentUtils
{
    /*
     * Converts an implicit intent into an explicit one This method replaces
     * original service intent by a new one with an explicit component. The
     * system will later use this componentized intent to start the service.
     */
    public static Intent createExplicitFromImplicitIntent(final Context context, final Intent intent)
    {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 means no extra resolve filtering.
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, 0);

        // Returns null both when no service matches and when several do, so the choice is never
        // ambiguous; callers must handle null.
        if (resolveInfo == null || resolveInfo.size() != 1)
        {
            // Found none or more than one service to bind to
            return null;
        }

        // Get component info and create ComponentName
        final ResolveInfo serviceInfo = resolveInfo.get(0);
        final String packageName = serviceInfo.serviceInfo.packageName;
        final String className = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(packageName, className);

        // Create a new intent. Use the old one for extras and such reuse
        final Intent explicitIntent = new Intent(intent);

        // Set the component to be explicit
        explicitIntent.setComponent(component);

        return explicitIntent;
    }
}
