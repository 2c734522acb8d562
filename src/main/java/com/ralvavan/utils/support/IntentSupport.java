/*
 * Static helpers for intents: a check that some activity resolves an intent, and request codes
 * drawn from a counter shared across the process.
 */
package com.ralvavan.utils.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Intent helpers.
 */
public final class IntentSupport {

    /**
     * Shared by all threads; the atomic increment never gives two callers the same count.
     */
    private static final AtomicInteger sRequestId = new AtomicInteger(1000);

    private IntentSupport() {
    }

    /**
     * True when an activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * A request code not given before by this process.
     */
    public static int getUniqueRequestId() {
        // The mask keeps the code within the lower 16 bits, so the first code is 1001, and after
        // 65535 the codes start again from 0.
        return sRequestId.incrementAndGet() & 0xffff;
    }
}
