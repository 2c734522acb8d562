package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.android.vending.billing.UnpaidBillingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.library.fragment.LibraryFragment;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;
import com.ralvavan.store.inapp.google.ProxyActivity;
import com.ralvavan.storekit.view.detailview.subscription.item.SubscriptionItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.KioskServer;

/** The module's deep links, a subscription paid in the store and the password reset, in the started app. */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskMoreJobsTest {

    private Application _app;
    private UnpaidBillingService _store;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        _store = new UnpaidBillingService(_app);
        KioskScreensMoreTest.bindStore(_app, _store);
        // a publisher whose users sign in with the kiosk's own accounts: no identity provider (the
        // account controller of the first test's start stays for the others of this process)
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("application").add("identityProviders", new JsonObject());
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    /** Opens the link as a user's tap does: through the splash, then the screen it starts. */
    private Activity link(String uri) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        view.setClass(_app, NextGenKioskSplashscreenActivity.class);
        return KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, view));
    }

    @Test
    public void theModuleDeepLinksOpenTheirScreens() throws Exception {
        Activity home = link("kiosk://account");
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home = link("kiosk://library");
        assertTrue(((HomeKioskActivity) home).getSupportFragmentManager().findFragmentById(R.id.storekit_activity_content_view) instanceof LibraryFragment);

        Activity settings = link("kiosk://settings");
        assertEquals(NextGenKioskMainActivity.NextGenSettingsActivity.class, settings.getClass());
        String texts = KioskScreensMoreTest.waitForText(settings, "Archive");
        assertTrue(texts, texts.contains("Archive"));

        home = link("kiosk://voucher/WELCOME2020");
        ShadowLooper.idleMainLooper();
        RedeemDialogFragment redeem = (RedeemDialogFragment) ((HomeKioskActivity) home).getSupportFragmentManager().findFragmentByTag("redeem");
        assertEquals("WELCOME2020", ((EditText) redeem.getDialog().findViewById(com.ralvavan.kiosk.R.id.redeemCodeEditText)).getText().toString());
    }

    @Test
    public void aSubscriptionPaidInTheStoreEndsSubscribed() throws Exception {
        Activity subscriptions = link("kiosk://product/title/title-news");
        KioskScreensMoreTest.waitForText(subscriptions, "$4.99");
        KioskScreensMoreTest.find(subscriptions.getWindow().getDecorView(), SubscriptionItemView.class).get(0).performClick();
        Intent store = StartHost.nextStartedActivity(_app, 30_000);
        assertNotNull("the subscription started no purchase", store);

        // the test pays on the store's buy screen
        String purchase = "{\"orderId\":\"order-sub\",\"packageName\":\"" + _app.getPackageName()
                + "\",\"productId\":\"com.example.kiosk.sub.news.month\",\"purchaseTime\":1580515200000,\"purchaseState\":0,\"purchaseToken\":\"token-sub\"}";
        _store.markPurchased("com.example.kiosk.sub.news.month", purchase);
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", KioskServer.get().signPurchase(purchase));
        ((ProxyActivity) KioskScreensMoreTest.open(store)).onActivityResult(0, Activity.RESULT_OK, paid);

        String texts = KioskScreensMoreTest.waitForText(subscriptions, "Subscribed");
        assertTrue(texts, texts.contains("Subscribed"));
    }

    @Test
    public void thePasswordResetFromTheAccountScreenIsRecordedAndAnnounced() throws Exception {
        HomeKioskActivity home = (HomeKioskActivity) KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, new Intent()));
        home.showAccountPopup();
        Activity account = KioskScreensMoreTest.open(shadowOf(home).getNextStartedActivity());
        ((EditText) account.findViewById(com.ralvavan.afdptemplatemodule.R.id.loginView)
                .findViewById(com.ralvavan.afdptemplatemodule.R.id.account_login)).setText("reader@example.com");
        account.findViewById(com.ralvavan.afdptemplatemodule.R.id.forgotPassword).performClick();
        account.findViewById(com.ralvavan.afdptemplatemodule.R.id.sendEmail).performClick();

        String sent = "An e-mail to reset your password has been sent.";
        String texts = KioskScreensMoreTest.waitForText(account, sent);
        assertTrue(texts, texts.contains(sent));
        String users = new String(Files.readAllBytes(new File(KioskServer.get().getDataDir(), "users.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(users, users.contains("passwordResetRequested"));
    }
}
