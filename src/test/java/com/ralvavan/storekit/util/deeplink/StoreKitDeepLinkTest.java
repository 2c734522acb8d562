package com.ralvavan.storekit.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.ralvavan.kiosk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** StoreKit deep links name their screen by host (issue narrowed to read or buy) and carry ids as path pairs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StoreKitDeepLinkTest {

    @Test
    public void targetsAndIdsAreReadOffTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        String scheme = context.getString(R.string.afsmt_app_scheme);
        StoreKitDeepLinkHandler handler = new StoreKitDeepLinkHandler();
        DeepLinkUrlParser parser = new DeepLinkUrlParser();

        Uri read = Uri.parse(scheme + "://issue/42/read");
        assertEquals("reader", parser.getTarget(read));
        assertEquals("42", parser.getIntentParamFromUrl(parser.getIssueIdKey(), read));
        assertEquals("buy", parser.getTarget(Uri.parse(scheme + "://issue/42/buy")));

        Uri store = Uri.parse(scheme + "://storemodel/home/storemodelLanguage/fr?x=1");
        assertEquals("storemodel", parser.getTarget(store));
        assertEquals("home", parser.getIntentParamFromUrl(parser.getStitchIdKey(), store));
        assertEquals("fr", parser.getIntentParamFromUrl(parser.getStitchLanguageKey(), store));

        for (String host : new String[]{"category", "title", "issue", "reader", "storemodel", "buy"}) {
            assertFalse(host, handler.isDeepLinkMalformed(context, Uri.parse(scheme + "://" + host + "/7")));
        }
        assertTrue(handler.isDeepLinkMalformed(context, Uri.parse(scheme + "://unknown/1")));
        assertTrue(handler.isDeepLinkMalformed(context, Uri.parse("other://category/7")));
    }
}
