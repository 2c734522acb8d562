/*
 * Holds one static check telling whether an intent carries any data URI; a null intent and an
 * intent without data both give false.
 */
package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;

/**
 * Helpers on the intents that carry a deep link.
 */
public class StoreKitDeepLinkUtils {

    /**
     * Tells whether the intent carries a deep link, i.e. a data uri that
     * {@link StoreKitDeepLinkHandler#handleDeepLink} can parse.
     */
    public static boolean hasDeepLinkParams(Intent intent) {
        return intent != null && intent.getData() != null;
    }
}
