/*
 * Turns a deep link URI into a target name that ModuleDeeplinkParserImpl.getIntent switches on.
 * getTarget lower-cases the host and, for a few hosts, checks for query keys to pick a more
 * specific target. Any host it does not map, and any URI without a host, falls through to
 * DeepLinkUrlParser.getTarget. The key getters tell the intent builder which parameter names hold
 * the product and voucher ids.
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.storekit.util.deeplink.DeepLinkUrlParser;
import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;

public class ModuleDeepLinkUrlParser extends DeepLinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getProductIdKey() {
        // getSubscribeIntent reads the product id from the parameter with this name, so a
        // subscribe link carries the id under "product".
        return ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY;
    }

    @Override
    public String getVoucherIdKey() {
        // Voucher ids are read from a "voucher" parameter; the old-format parser uses "voucher_id"
        // instead.
        return ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_HOST_KEY;
    }

    @Override
    public String getTarget(Uri uri) {
        String host = uri != null ? uri.getHost() : null;
        // Stays null for unmapped hosts, which is the signal to defer to the base parser at the
        // end.
        String targetObtained = null;
        if (host != null && !TextUtils.isEmpty(host)) {
            switch (host.toLowerCase()) {
                case ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY:
                    // "login" is checked before "signup", so a URI carrying both goes to the plain
                    // account target; with neither key, the target stays "account".
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_LOGIN_ACTION_KEY, uri)) {
                        targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_HOST_KEY;
                    } else if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_SIGNIN_ACTION_KEY, uri)) {
                        targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_ACCOUNT_CREATION_HOST_KEY;
                    } else {
                        targetObtained = host.toLowerCase();
                    }
                    break;

                case ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_HOST_KEY:
                    // "home" is renamed to "store", the name the intent builder switches on for
                    // the store screen.
                    targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_STORE_OLD_HOST_KEY;
                    break;

                case ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_HOST_KEY:
                    // A "uuid" host with "show" becomes "showuuid", the device-id target the
                    // intent builder handles; without "show" the target stays "uuid".
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_UUID_SHOW_ACTION_KEY, uri)) {
                        targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_SHOW_DEVICE_ID_OLD_HOST_KEY;
                    } else {
                        targetObtained = host.toLowerCase();
                    }
                    break;

                case "title":
                    // A "title" host with a "product" key is rerouted to the product target, which
                    // then reads a title id from the URI.
                    if (hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_ACTION_KEY, uri)) {
                        targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY;
                    } else {
                        targetObtained = host.toLowerCase();
                    }
                    break;

                case ModuleDeepLinkHandler.SOCIAL_SHARING_PRODUCT_HOST_KEY:
                    // With "subscribe" present the target becomes "subscribe", which reads a
                    // product id; otherwise it stays "product".
                    if(hasParamFromUrl(ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY, uri)) {
                        targetObtained = ModuleDeepLinkHandler.SOCIAL_SHARING_SUBSCRIBE_ACTION_KEY;
                    } else {
                        targetObtained = host.toLowerCase();
                    }
                    break;

                default:
                    break;
            }
        }

        return targetObtained == null ? super.getTarget(uri) : targetObtained;

    }
}
