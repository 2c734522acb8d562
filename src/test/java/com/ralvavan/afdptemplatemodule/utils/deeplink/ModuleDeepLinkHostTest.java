package com.ralvavan.afdptemplatemodule.utils.deeplink;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The module's deep links (account, library, settings, store, voucher, uuid, product...) are
 * accepted with the app scheme, and an unknown host or another scheme is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleDeepLinkHostTest {

    @Test
    public void moduleHostsAreDeepLinks() {
        Context context = RuntimeEnvironment.getApplication();
        String scheme = context.getString(com.ralvavan.kiosk.R.string.afsmt_app_scheme);
        ModuleDeepLinkHandler handler = new ModuleDeepLinkHandler();

        for (String host : new String[]{"account", "accountcreation", "library", "profile", "settings", "home",
                "store", "voucher", "uuid", "showuuid", "product"}) {
            assertTrue(host, handler.isUrlDeepLink(context, Uri.parse(scheme + "://" + host + "?voucher_id=A1")));
        }
        assertFalse(handler.isUrlDeepLink(context, Uri.parse(scheme + "://unknown")));
        assertFalse(handler.isUrlDeepLink(context, Uri.parse("http://voucher")));
    }
}
