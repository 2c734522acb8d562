/*
 * Extends the StoreKit deep link handler with this module's URI hosts and parsers. hasCorrectHost
 * accepts a URI when either the base handler or the module host list accepts it. The two factory
 * methods return a ModuleDeeplinkParserImpl wired either to ModuleDeepLinkUrlParser or to
 * ModuleOldDeeplinkUrlParser. The string constants are shared across the package: the host and
 * action keys are matched by ModuleDeepLinkUrlParser, and the INTENT_ keys are the boolean extras
 * ModuleDeeplinkParserImpl puts on the intents it builds.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.storekit.util.deeplink.DeeplinkParserInterface;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

public class ModuleDeepLinkHandler extends StoreKitDeepLinkHandler implements ModuleDeeplinkHandlerInterface {

    /**
     * Host keys checked by hasCorrectHost; most of these strings also serve as the target names
     * that ModuleDeepLinkUrlParser returns and ModuleDeeplinkParserImpl switches on.
     */
    public static final String SOCIAL_SHARING_ACCOUNT_HOST_KEY = "account";
    public static final String SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY = "accountcreation";
    public static final String SOCIAL_SHARING_LIBRARY_HOST_KEY = "library";
    public static final String SOCIAL_SHARING_PROFILE_HOST_KEY = "profile";
    public static final String SOCIAL_SHARING_SETTINGS_HOST_KEY = "settings";
    public static final String SOCIAL_SHARING_STORE_HOST_KEY = "home";
    public static final String SOCIAL_SHARING_STORE_OLD_HOST_KEY = "store";
    public static final String SOCIAL_SHARING_VOUCHER_HOST_KEY = "voucher";
    public static final String SOCIAL_SHARING_PRODUCT_HOST_KEY = "product";
    public static final String SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY = "uuid";
    public static final String SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY = "showuuid";
    /**
     * Keys looked for in the URI's parameters rather than its host; ModuleDeepLinkUrlParser uses
     * them to refine a host into a more specific target, e.g. an "account" host carrying "signup"
     * becomes "accountcreation".
     */
    public static final String SOCIAL_SHARING_UUID_SHOW_ACTION_KEY = "show";
    public static final String SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY = "voucher_id";
    public static final String SOCIAL_SHARING_PRODUCT_ACTION_KEY = "product";
    public static final String SOCIAL_SHARING_LOGIN_ACTION_KEY = "login";
    public static final String SOCIAL_SHARING_SIGNIN_ACTION_KEY = "signup";
    /**
     * Used as the extra name under which getSubscribeIntent stores the product id, not as a key
     * read from the URL.
     */
    public static final String SOCIAL_SHARING_PRODUCT_ID_PARAM_KEY = "product_id";

    public static final String SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY = "subscribe";

    /**
     * Names of boolean extras set to true on the built intents; account and account creation open
     * the same activity and differ only by which of these they carry.
     */
    public static final String INTENT_OPEN_ACCOUNT_KEY = "INTENT_OPEN_ACCOUNT_KEY";
    public static final String INTENT_OPEN_ACCOUNT_CREATION_KEY = "INTENT_OPEN_ACCOUNT_CREATION_KEY";
    public static final String INTENT_GO_TO_LIBRARY_KEY = "INTENT_GO_TO_LIBRARY_KEY";
    public static final String INTENT_SHOW_PRODUCTS_KEY = "INTENT_SHOW_PRODUCTS_KEY";
    public static final String INTENT_SHOW_DEVICE_ID_KEY = "INTENT_SHOW_DEVICE_ID_KEY";

    public static final String INTENT_SUBSCRIBE_KEY = "INTENT_SUBSCRIBE_KEY";

    @Override
    protected boolean hasCorrectHost(Uri uri) {
        // Hosts are compared lower-cased, so "Library" and "library" match alike; a URI without a
        // host is treated as an empty host.
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();

        // The base handler's own host list is checked as well, so hosts it knows keep working
        // alongside the module's.
        boolean resultFromSuperClass = super.hasCorrectHost(uri);
        // "title", which ModuleDeepLinkUrlParser also maps, is not in this list, so a title link
        // passes only if the base check accepts it.
        boolean resultFromModuleClass = !TextUtils.isEmpty(host) && (host.equals(SOCIAL_SHARING_ACCOUNT_HOST_KEY)
                || host.equals(SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY)
                || host.equals(SOCIAL_SHARING_LIBRARY_HOST_KEY)
                || host.equals(SOCIAL_SHARING_PROFILE_HOST_KEY)
                || host.equals(SOCIAL_SHARING_SETTINGS_HOST_KEY)
                || host.equals(SOCIAL_SHARING_STORE_OLD_HOST_KEY)
                || host.equals(SOCIAL_SHARING_STORE_HOST_KEY)
                || host.equals(SOCIAL_SHARING_VOUCHER_HOST_KEY))
                || host.equals(SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY)
                || host.equals(SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY)
                || host.equals(SOCIAL_SHARING_PRODUCT_ACTION_KEY);
        return resultFromSuperClass || resultFromModuleClass;
    }

    @NonNull
    @Override
    protected DeeplinkParserInterface getDeeplinkParser(@NonNull KioskDialogListener kioskDialogListener) {
        // Both parser methods build the same intent-building class; only the URL strategy passed
        // in differs between this method and getOldDeeplinkParser.
        return new ModuleDeeplinkParserImpl(_appContext, kioskDialogListener, new ModuleDeepLinkUrlParser());
    }

    @NonNull
    @Override
    protected DeeplinkParserInterface getOldDeeplinkParser(@NonNull KioskDialogListener kioskDialogListener) {
        // ModuleOldDeeplinkUrlParser differs from its StoreKit base only in reading voucher ids
        // from "voucher_id".
        return new ModuleDeeplinkParserImpl(_appContext, kioskDialogListener, new ModuleOldDeeplinkUrlParser());
    }
}
