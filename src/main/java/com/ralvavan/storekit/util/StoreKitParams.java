/*
 * Reads three boolean flags from app resources through the given Context, so values follow
 * resource qualifiers and are re-read on every call rather than cached.
 */
package com.ralvavan.storekit.util;

import android.content.Context;

import com.ralvavan.kiosk.R;

public class StoreKitParams {

    public static boolean isLoginForced(Context context) {
        return context.getResources().getBoolean(R.bool.app_is_login_forced);
    }

    public static boolean canSkipLogin(Context context) {
        return context.getResources().getBoolean(R.bool.app_skip_force_login_enable);
    }

    public static boolean isSearchEnable(Context context) {
        return context.getResources().getBoolean(R.bool.activate_search);
    }
}
