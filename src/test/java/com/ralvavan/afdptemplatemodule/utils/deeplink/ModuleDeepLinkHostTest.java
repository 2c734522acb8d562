/*
 * Builds one ModuleDeepLinkHandler and checks URIs against it, reading the app scheme from a
 * string resource so the links follow whatever scheme the resources define; a plain Application
 * runs in place of the app's own.
 */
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

/** An unknown host or none, or a module host with another scheme, is not one of the module's deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModuleDeepLinkHostTest {

    @Test
    public void otherHostsAndSchemesAreNotDeepLinks() {
        Context context = RuntimeEnvironment.getApplication();
        String scheme = context.getString(com.ralvavan.kiosk.R.string.afsmt_app_scheme);
        ModuleDeepLinkHandler handler = new ModuleDeepLinkHandler();
        assertFalse(handler.isUrlDeepLink(context, Uri.parse(scheme + "://unknown")));
        // The host is a module's, but the http scheme alone keeps it from counting.
        assertFalse(handler.isUrlDeepLink(context, Uri.parse("http://voucher")));
        // the handler refuses them as malformed
        assertTrue(handler.isDeepLinkMalformed(context, Uri.parse(scheme + "://unknown/1")));
        assertTrue(handler.isDeepLinkMalformed(context, Uri.parse("other://category/7")));
        // a link of the app's scheme without a host is none either
        assertFalse(handler.isUrlDeepLink(context, Uri.parse(scheme + ":library")));
    }
}
