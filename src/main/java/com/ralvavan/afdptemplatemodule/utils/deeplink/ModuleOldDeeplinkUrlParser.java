/*
 * Old-format URL strategy that keeps StoreKit's old parsing and changes only the voucher parameter
 * name, to "voucher_id".
 */
package com.ralvavan.afdptemplatemodule.utils.deeplink;

import com.ralvavan.storekit.util.deeplink.DeeplinkUrlStrategy;
import com.ralvavan.storekit.util.deeplink.OldDeeplinkUrlParser;

public class ModuleOldDeeplinkUrlParser extends OldDeeplinkUrlParser implements DeeplinkUrlStrategy {

    @Override
    public String getVoucherIdKey() {
        return ModuleDeepLinkHandler.SOCIAL_SHARING_VOUCHER_ID_OLD_PARAM_KEY;
    }
}
