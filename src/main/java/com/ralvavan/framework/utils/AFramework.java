/*
 * Call init before any Pixels conversion, because init is what fills the Pixels cache; the display
 * metrics come from the application context's resources, not from the context passed in.
 */
package com.ralvavan.framework.utils;

import android.content.Context;

import com.ralvavan.framework.utils.view.Pixels;

/**
 * Start of the framework: fills the caches its helpers need, such as the display metrics of
 * {@link Pixels}.
 */
public final class AFramework {

    private AFramework() {
    }

    public static void init(Context context) {
        Pixels.initCache(context.getApplicationContext().getResources().getDisplayMetrics());
    }
}
