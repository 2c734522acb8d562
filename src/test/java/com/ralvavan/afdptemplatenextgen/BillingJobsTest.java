/*
 * Drives purchases from the kiosk screens against a billing service whose buy screen answers
 * cancelled, and checks what each purchase leaves behind. Each test starts the server through
 * StartHost and binds the billing service as the Play Store's through
 * KioskScreensMoreTest.bindStore. It also clears the program's static billing connection, so the
 * program binds again. A test opens screens with KioskScreensMoreTest's splash and open and taps
 * by visible text. It then either lets runStoreScreens play the store's side or pays by hand,
 * feeding a signed purchase to ProxyActivity.onActivityResult. Results are read from the visible
 * texts, the kiosk controller and the connection helper.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.store.inapp.google.BillingService;
import com.ralvavan.store.inapp.google.ProxyActivity;
import com.ralvavan.storekit.StoreKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/**
 * The Play store path, as a new user takes it from the program's screens: the store's buy screen ends every
 * purchase unpaid, the subscription screen shows the store's price, and a product the store holds as owned (only
 * by the test's own markPurchased) is granted by Restore in settings. A process of its own: each test is a new
 * start of the program, with the store bound anew.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class BillingJobsTest {

    private Application _app;
    /**
     * The billing service handed to the program; markPurchased on it makes the store report a
     * product as owned, which the Restore and paid-subscription tests rely on.
     */
    private UnpaidBillingService _store;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        _store = new UnpaidBillingService(_app);
        // Registered before any splash runs, so the program finds a Play Store billing service to
        // bind.
        KioskScreensMoreTest.bindStore(_app, _store);
        // a new process: the program's billing connection is not yet made
        Field connection = BillingService.class.getDeclaredField("sInAppBillingService");
        connection.setAccessible(true);
        // The field is static, so it outlives a test in the same JVM; setting it to null drops the
        // connection a previous test made, which would otherwise still point at that test's
        // billing service instead of _store.
        connection.set(null, null);
    }

    @After
    public void stopServer() {
        // Stops the server so the next test's startServer starts a new one.
        KioskServer.stop();
    }

    @Test
    public void buyOnTheIssueDetailEndsCancelledAndGrantsNothing() throws Exception {
        // The intent the splash starts is not opened; running the splash only initializes the
        // kiosk, so the detail screen below can load issue-4.
        KioskScreensMoreTest.splash(_app, new Intent());
        Activity detail = detail("issue-4");
        // The buy button's label carries the store price; tap first waits until that label shows.
        tap(detail, "Buy $2.99");

        // Plays the store's side: the buy screen answers cancelled and ProxyActivity receives that
        // result.
        runStoreScreens();
        // Returns at the first round in which the label shows again; the checks then prove that a
        // cancel leaves the buy button and no error text.
        String texts = KioskScreensMoreTest.waitForText(detail, "Buy $2.99");
        assertTrue(texts, texts.contains("Buy $2.99"));
        assertFalse(texts, texts.contains("An error occurred"));
        // The controller must still hold issue-4 as not acquired, so a cancelled purchase grants
        // nothing.
        assertFalse(KioskKitController.getInstance(_app).getIssue("issue-4").isAcquired());
    }

    @Test
    public void subscriptionScreenShowsTheStorePriceAndSubscribeEndsUnpaid() throws Exception {
        // A product deep link for the title reaches the subscriptions screen through the splash.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kiosk://product/title/title-news"));
        link.setClass(_app, NextGenKioskSplashscreenActivity.class);
        Activity subscriptions = KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, link));
        // The price comes from the store, so seeing it shows the billing service was bound and
        // queried.
        String texts = KioskScreensMoreTest.waitForText(subscriptions, "$4.99");
        assertTrue(texts, texts.contains("$4.99"));
        assertTrue(texts, texts.contains("for 1 month"));
        tap(subscriptions, "Subscribe");

        runStoreScreens();
        // Waits for an error text that must never come, so the loop runs all 300 rounds (about 30
        // s of main looper time); the negative check below then covers that whole window.
        texts = KioskScreensMoreTest.waitForText(subscriptions, "An error occurred");
        assertTrue(texts, texts.contains("Subscribe"));
        assertFalse(texts, texts.contains("An error occurred"));
        // The screen stays open after the cancel.
        assertFalse(subscriptions.isFinishing());
    }

    @Test
    public void restoreInSettingsGrantsTheIssueTheStoreHoldsAsOwned() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        // The store now reports issue3 as owned with this purchase JSON, though nothing was paid
        // through the screens.
        _store.markPurchased("com.example.kiosk.issue3",
                "{\"orderId\":\"GPA.0001\",\"productId\":\"com.example.kiosk.issue3\",\"purchaseState\":0,\"purchaseToken\":\"token-0001\"}");
        // The settings intent comes from the module's intent factory, the same one the program
        // uses.
        Intent intent = ((ModuleIntentFactoryInterface) StoreKit.getInstance().getIntentFactory()).getSettingsActivityIntent(_app);
        Activity settings = KioskScreensMoreTest.open(intent);
        // Archive shows once settings has drawn its content, so the restore control exists by
        // then.
        KioskScreensMoreTest.waitForText(settings, "Archive");
        settings.findViewById(com.ralvavan.afdptemplatemodule.R.id.restore_control).performClick();
        // Lets the click's dialog be posted and shown before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String texts = "";
        // Polls up to 300 rounds; each advances the main looper 100 ms and sleeps 50 ms so the
        // restore's background work can finish.
        for (int i = 0; i < 300 && !texts.contains("Your purchases have been restored."); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // the message the restore ends with, in one of the message switcher's two views
            TextSwitcher message = (TextSwitcher) restore.findViewById(com.ralvavan.kiosk.R.id.restore_message);
            // Both children are read because the switcher may have put the final message into
            // either one; they are joined with | as waitForText joins.
            texts = ((TextView) message.getChildAt(0)).getText() + "|" + ((TextView) message.getChildAt(1)).getText();
        }
        assertTrue(texts, texts.contains("Your purchases have been restored."));
        restore.dismiss();

        // A new detail screen for issue-3 must offer Download rather than Buy, which shows the
        // restore granted it.
        texts = KioskScreensMoreTest.waitForText(detail("issue-3"), "Download");
        assertTrue(texts, texts.contains("Download"));
        assertFalse(texts, texts.contains("Buy"));
    }

    @Test
    public void aSubscriptionPaidInTheStoreEndsSubscribed() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kiosk://product/title/title-news"));
        link.setClass(_app, NextGenKioskSplashscreenActivity.class);
        Activity subscriptions = KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, link));
        KioskScreensMoreTest.waitForText(subscriptions, "$4.99");
        tap(subscriptions, "Subscribe");
        // The intent the subscribe tap started, the ProxyActivity that runStoreScreens would
        // otherwise open.
        Intent store = StartHost.nextStartedActivity(_app, 30_000);
        assertNotNull("the subscription started no purchase", store);

        // the test pays on the store's buy screen
        String purchase = "{\"orderId\":\"order-sub\",\"packageName\":\"" + _app.getPackageName()
                + "\",\"productId\":\"com.example.kiosk.sub.news.month\",\"purchaseTime\":1580515200000,\"purchaseState\":0,\"purchaseToken\":\"token-sub\"}";
        // Marks the product as owned in the billing service too, so later store queries agree with
        // the paid result.
        _store.markPurchased("com.example.kiosk.sub.news.month", purchase);
        // The result a Play buy screen returns: response code 0, the purchase JSON, and a
        // signature the server makes for it, so the program's signature check accepts it.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", KioskServer.get().signPurchase(purchase));
        ((ProxyActivity) KioskScreensMoreTest.open(store)).onActivityResult(0, Activity.RESULT_OK, paid);

        // Subscribed shows once the program has recorded the subscription.
        String texts = KioskScreensMoreTest.waitForText(subscriptions, "Subscribed");
        assertTrue(texts, texts.contains("Subscribed"));
        ImageView check = subscriptions.findViewById(com.ralvavan.kiosk.R.id.subscribe_to_check);
        // isShown holds only if the check and all its parents are visible, and the drawable must
        // be set as well.
        assertTrue("the subscribed check shows nothing", check.isShown() && check.getDrawable() != null);
        // the server holds it among the subscriptions of the title's users
        List<?>[] held = {null};
        // The one-element array lets the lambda callback store the list; await polls until the
        // list arrives.
        ConnectionHelper.getInstance(_app).getUserSubscriptionsForTitle("title-news", (user, list, error) -> held[0] = list);
        StartHost.await(() -> held[0] != null);
        // The first product the server lists for the user must be the one just paid.
        assertEquals("com.example.kiosk.sub.news.month", ((ProductInfo) held[0].get(0)).getSku());
    }

    /** The issue's detail screen, opened as the program opens it. */
    private Activity detail(String issueId) throws Exception {
        // Detail screens are reached through the intent factory; the item id and class extras
        // choose which item the screen shows.
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", issueId);
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        return KioskScreensMoreTest.open(intent);
    }

    /** Taps the view that shows the given text. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        // Fails here if the text never appears; if no shown TextView matches it exactly, the
        // method returns without tapping.
        String texts = KioskScreensMoreTest.waitForText(activity, text);
        assertTrue(texts, texts.contains(text));
        for (TextView view : KioskScreensMoreTest.find(activity.getWindow().getDecorView(), TextView.class)) {
            // contentEquals compares the whole label, so "Subscribe" does not match a longer text
            // that contains it.
            if (view.isShown() && text.contentEquals(view.getText())) {
                View clickable = view;
                // Climbs to the nearest ancestor that has a click listener, since a label often
                // sits inside a clickable button or row.
                while (!clickable.hasOnClickListeners()) {
                    clickable = (View) clickable.getParent();
                }
                clickable.performClick();
                return;
            }
        }
    }

    /** The device's part: runs the store's buy screen the purchase opens and hands its answer to the screen that asked. */
    private void runStoreScreens() throws Exception {
        // The purchase first starts ProxyActivity; opening it makes the proxy launch the store's
        // buy screen.
        Intent proxyIntent = StartHost.nextStartedActivity(_app, 30_000);
        assertNotNull("the purchase went to no store", proxyIntent);
        ProxyActivity proxy = (ProxyActivity) KioskScreensMoreTest.open(proxyIntent);
        // The intent the proxy started names no class; it is resolved below through the package
        // manager.
        Intent purchase = shadowOf(_app).getNextStartedActivity();
        ResolveInfo buyScreen = _app.getPackageManager().resolveActivity(purchase, 0);
        assertNotNull("nothing answers " + purchase, buyScreen);
        // Made explicit so that open can build the activity class the package manager resolved.
        purchase.setClassName(buyScreen.activityInfo.packageName, buyScreen.activityInfo.name);
        Activity store = KioskScreensMoreTest.open(purchase);
        // After setup the buy screen must already be finishing, with its result set.
        assertTrue(store.isFinishing());
        // Hands that result back with the request code the proxy used for its intent sender, as
        // the system would.
        proxy.onActivityResult(shadowOf(proxy).getLastIntentSenderRequest().requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        // The buy screen answered cancelled, the unpaid outcome.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
    }
}
