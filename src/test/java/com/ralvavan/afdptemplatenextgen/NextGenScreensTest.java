/*
 * Screen tests that each start from a new kiosk: setup clears KioskKitController's static instance
 * through reflection, runs the splash, and requires it to start another activity. Each test then
 * builds one screen with Robolectric, from an intent supplied by the program's factories or an
 * explicit one, and reads its visible texts through StartHost.visibleTexts. waitForText polls
 * where the texts depend on server data. Native graphics mode lets views draw real pixels, which
 * the drawer's icon comparison needs.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.storekit.StoreKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/**
 * Each screen, opened with the intent the program builds for it once the splash has connected the
 * kiosk to the stand-in server, opens with its layout and shows that server's data or its bound controls.
 */
@RunWith(StartHost.DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NextGenScreensTest {

    /**
     * The application returned by startServer for this test.
     */
    private Application _app;

    @Before
    public void connect() throws Exception {
        _app = StartHost.startServer();
        // a new process: the splash binds the screens only while the kiosk is not yet initialized
        Field kiosk = KioskKitController.class.getDeclaredField("sInstance");
        kiosk.setAccessible(true);
        kiosk.set(null, null);
        Robolectric.buildActivity(NextGenKioskSplashscreenActivity.class).setup();
        // Setup fails here if the splash starts no activity.
        assertNotNull("the splash went nowhere", StartHost.nextStartedActivity(_app, 30_000));
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /**
     * Polls up to 100 rounds, each advancing the main looper 100 ms and sleeping 50 ms, until the
     * joined texts contain wanted; it returns the last texts either way, so the caller's assertion
     * can print them.
     */
    private static String waitForText(Activity activity, String wanted) throws InterruptedException {
        // Starting empty means the loop runs at least once unless wanted is itself empty.
        String texts = "";
        for (int i = 0; i < 100 && !texts.contains(wanted); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            texts = String.join("|", StartHost.visibleTexts(activity.getWindow().getDecorView()));
        }
        return texts;
    }

    @Test
    public void settingsShowPushByTitle() throws Exception {
        // The settings intent is on ModuleIntentFactoryInterface, so the factory is cast to it.
        Intent intent = ((ModuleIntentFactoryInterface) StoreKit.getInstance().getIntentFactory()).getSettingsActivityIntent(_app);
        Activity settings = Robolectric.buildActivity(NextGenKioskMainActivity.NextGenSettingsActivity.class, intent).setup().get();
        String texts = waitForText(settings, "Notifications by title");
        assertTrue(texts, texts.contains("Notifications by title"));
    }

    @Test
    public void pushSettingsListTheTitles() throws Exception {
        Activity push = Robolectric.buildActivity(NextGenPushSettingsActivity.class, new Intent(_app, NextGenPushSettingsActivity.class)).setup().get();
        String texts = waitForText(push, "Travel Monthly");
        assertTrue(texts, texts.contains("The Morning Post") && texts.contains("Travel Monthly"));
    }

    @Test
    public void pushSettingsSayWhenTheTitlesCannotBeHad() throws Exception {
        // With the server in maintenance the titles cannot be fetched, and the screen must show
        // its empty-state text.
        KioskServer.get().setMaintenance(true);
        Activity push = Robolectric.buildActivity(NextGenPushSettingsActivity.class, new Intent(_app, NextGenPushSettingsActivity.class)).setup().get();
        String texts = waitForText(push, "Nothing to show here yet.");
        assertTrue(texts, texts.contains("Nothing to show here yet."));
    }

    @Test
    public void debugScreenBindsTheDeviceId() {
        Activity debug = Robolectric.buildActivity(NextGenDebugActivity.class, new Intent(_app, NextGenDebugActivity.class)).setup().get();
        // 500 ms of looper time lets the screen bind before its texts are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String deviceId = DeviceUtils.getOpenUDID(debug);
        // The id must be non-empty, so the contains check below cannot pass on an empty string.
        assertFalse(deviceId.isEmpty());
        assertTrue(StartHost.visibleTexts(debug.getWindow().getDecorView()).contains(deviceId));
    }

    @Test
    public void nativeWidgetShowsItsLabel() {
        View widget = StoreKit.getInstance().getStoreKitWidgetFactory().createWidgetNativeView(_app);
        // The widget's only visible text is its label.
        assertEquals(Arrays.asList("Native-View"), StartHost.visibleTexts(widget));
    }

    @Test
    public void drawerShowsEveryEntry() {
        Activity home = Robolectric.buildActivity(NextGenKioskMainActivity.class, new Intent(_app, NextGenKioskMainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        NavigationView drawer = home.findViewById(com.ralvavan.afdptemplatemodule.R.id.left_drawer);
        // Header view 1 is the entry list, and the texts must come in this order.
        assertEquals(Arrays.asList("Store", "Library", "Settings", "Website", "Redeem a code"), StartHost.visibleTexts(drawer.getHeaderView(1)));

        ListView list = (ListView) drawer.getHeaderView(1);
        // each entry's icon, drawn, is a shape of its own whatever its tint (the selected entry's differs)
        List<Bitmap> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each icon is drawn into its own 48x48 ARGB bitmap; extractAlpha then keeps only its
            // coverage, dropping colour.
            Bitmap drawn = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            ((ImageView) list.getChildAt(i).findViewById(com.ralvavan.afdptemplatemodule.R.id.ic_drawer_image)).draw(new Canvas(drawn));
            Bitmap icon = drawn.extractAlpha();
            // Compared with every earlier icon, so any two equal shapes fail, naming the later
            // entry's index.
            for (Bitmap other : icons) {
                assertFalse("entry " + i + " has the icon of another", icon.sameAs(other));
            }
            icons.add(icon);
        }

        // the website entry opens the app's page in the web view
        list.performItemClick(list.getChildAt(3), 3, 3);
        // Position 3 is Website in the order asserted above; the started activity is checked by
        // class name, then built to read its loaded URL.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity website = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView page = website.findViewById(com.ralvavan.afdptemplatemodule.R.id.app_webview);
        // The web view's last loaded URL must equal the app_webview_url string resource.
        assertEquals(home.getString(com.ralvavan.afdptemplatemodule.R.string.app_webview_url), shadowOf(page).getLastLoadedUrl());
    }
}
