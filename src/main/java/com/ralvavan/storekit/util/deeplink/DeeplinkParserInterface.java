/*
 * Contract for a deeplink parser that reports back through a listener: StoreKitDeepLinkHandler
 * drops it from its running map on onParsingFinished and falls back to the old parser on
 * malformedUri; cancel stops it.
 */
package com.ralvavan.storekit.util.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandlerInterface;

public interface DeeplinkParserInterface {

    void parseDeeplink(@NonNull Activity activity, @NonNull Uri deepLink, @NonNull DeepLinkHandlerInterface.DeepLinkOrigin deepLinkOrigin,
                              @Nullable DeeplinkParserListener listener);

    void cancel();

    interface DeeplinkParserListener {
        void onIntentResolved(Intent intent);
        void onParsingFinished();
        void parsingError(String title, String message);
        void malformedUri();
    }

}
