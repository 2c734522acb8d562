package com.ralvavan.storekit.util.deeplink;

import android.content.Intent;
import android.net.Uri;

/**
 * Interface used by the StoreKit Deeplink Parser.
 * If you prefer to customize the way the query parameters are read in the deeplink uri, you can create your own implementation of this interface
 */
public interface DeeplinkUrlStrategy {

    /**
     * Returns the target name, or null when the link has no usable host.
     */
    String getTarget(Uri link);

    boolean setDetailIntentParamFromLink(Intent intent, Uri deepLink, String queryParam);

    /**
     * Returns null when the key is null or absent. A null key is the way to mark an id as
     * unsupported.
     */
    String getIntentParamFromUrl(String param, Uri deepLink);

    boolean hasParamFromUrl(String param, Uri deepLink);

    /**
     * locationType uses the codes of ReaderLocation.getLocationType().
     */
    String getLocationFromUrl(int locationType, Uri deepLink);

    String getIssueIdKey();

    String getTitleIdKey();

    String getVoucherIdKey();

    String getCategoryIdKey();

    String getLocationTypeKey();

    String getStitchIdKey();

    String getStitchLanguageKey();

    String getReaderIdKey();

    String getProductIdKey();
}
