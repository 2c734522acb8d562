/*
 * Drives the started app under Robolectric against a local kiosk server: before each test the
 * server is started and its catalogue.json is rewritten with an empty identityProviders object,
 * and after each test the server is stopped. Each test builds the home activity through the splash
 * intent, acts on views of the redeem dialog or the account screen, then waits for the
 * asynchronous answer with runUntil. Results are checked through visible texts, the result intent
 * of the account screen and the users.json file in the server's data directory.
 */
package com.ralvavan.afdptemplatemodule.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.account.AccountActivity;
import com.ralvavan.afdptemplatenextgen.KioskScreensMoreTest;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.kioskwidgets.redeem.RedeemDialogFragment;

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
import java.util.function.BooleanSupplier;

import server.KioskServer;

/** Redeem from the home screen's drawer, and the account screen's sign-up, sign-out and sign-in, in the started app. */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskAccountJobsTest {

    /**
     * Application returned by the server start and used to build the splash intent.
     */
    private Application _app;
    /**
     * Set by startHome, which every test calls before touching the home screen.
     */
    private HomeKioskActivity _home;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        // a publisher whose users sign in with the kiosk's own accounts: no identity provider (the account
        // controller of the first test's start stays for the others of this process)
        File file = new File(KioskServer.get().getDataDir(), "catalogue.json");
        // The catalogue is read as UTF-8 and must be a JSON object holding an "application"
        // object, otherwise the next line fails with a null pointer.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("application").add("identityProviders", new JsonObject());
        // The rewrite happens in the set-up, so it is on disk before startHome creates any
        // activity.
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void startHome() throws Exception {
        Intent home = KioskScreensMoreTest.splash(_app, new Intent());
        // The cast needs the built NextGenKioskMainActivity to be a HomeKioskActivity, otherwise
        // it throws ClassCastException.
        _home = (HomeKioskActivity) Robolectric.buildActivity(NextGenKioskMainActivity.class, home).setup().get();
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        StartHost.await(condition);
        // StartHost.await may return without the condition holding, so it is checked again here
        // and the test fails at this point instead of going on with stale views.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aVoucherRedeemedFromTheDrawerIsActivatedThenRefusedAsUsed() throws Exception {
        startHome();
        // Both rounds send the same code, and the second relies on the server state the first one
        // left: round 0 expects the activation text, round 1 the already-used error.
        for (int round = 0; round < 2; round++) {
            _home._defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(4);
            // Idling the main looper lets the fragment transaction run, so the fragment tagged
            // "redeem" exists and has its dialog on the next line.
            ShadowLooper.idleMainLooper();
            Dialog dialog = ((RedeemDialogFragment) _home.getSupportFragmentManager().findFragmentByTag("redeem")).getDialog();
            ((EditText) dialog.findViewById(com.ralvavan.kiosk.R.id.redeemCodeEditText)).setText("WELCOME2020");
            dialog.findViewById(com.ralvavan.kiosk.R.id.redeemValidateTextView).performClick();
            if (round == 0) {
                runUntil(() -> StartHost.visibleTexts(_home.getWindow().getDecorView()).contains("Voucher Activated: WELCOME2020"));
            } else {
                TextView error = dialog.findViewById(com.ralvavan.kiosk.R.id.redeemErrorTextView);
                // Waiting for a non-empty error first keeps the exact comparison below from
                // reading the text before the answer has arrived.
                runUntil(() -> error.getText().length() > 0);
                assertEquals(_home.getString(com.ralvavan.kiosk.R.string.code_already_used_for_this_device), error.getText().toString());
            }
        }
    }

    @Test
    public void aVoucherAnsweredAfterItsDialogIsClosedLeavesTheHomeScreenRunning() throws Exception {
        startHome();
        _home._defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(4);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((RedeemDialogFragment) _home.getSupportFragmentManager().findFragmentByTag("redeem")).getDialog();
        ((EditText) dialog.findViewById(com.ralvavan.kiosk.R.id.redeemCodeEditText)).setText("WELCOME2020");
        View progress = dialog.findViewById(com.ralvavan.kiosk.R.id.redeemProgressLayout);
        // a tap outside closes the dialog before the server answers
        synchronized (KioskServer.get()) {
            dialog.findViewById(com.ralvavan.kiosk.R.id.redeemValidateTextView).performClick();
            dialog.cancel();
            ShadowLooper.idleMainLooper();
        }
        // Passes once the progress layout is hidden even though its dialog was already cancelled.
        runUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** Opens the account screen as the home screen does, fills the shown form, sends it and returns the message the screen closes with. */
    private String account(Runnable show, int form, String login, String password) throws InterruptedException {
        show.run();
        // Robolectric only records the intent the home started, so the account activity is built
        // from it by hand on the next line.
        Intent intent = shadowOf(_home).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        View view = screen.findViewById(form);
        // Checks that the intent made the flipper show the form under test.
        assertEquals(view, ((ViewFlipper) screen.findViewById(R.id.viewFlipper)).getCurrentView());
        // A null login leaves the form's fields untouched, as the sign-out call below does.
        if (login != null) {
            ((EditText) view.findViewById(R.id.account_login)).setText(login);
            ((EditText) view.findViewById(R.id.account_password)).setText(password);
        }
        view.findViewById(R.id.account_action).performClick();
        runUntil(screen::isFinishing);
        return shadowOf(screen).getResultIntent().getStringExtra("account_message");
    }

    @Test
    public void anAccountIsCreatedSignedOutAndSignedIn() throws Exception {
        startHome();
        // The three calls share server state and must run in this order: sign-out needs the
        // account just created, and sign-in reuses its login and password.
        assertEquals("Your account is created.", account(_home::showAccountCreationPopup, R.id.registerView, "new@example.com", "pw"));
        assertEquals("You are logged out.", account(_home::showAccountPopup, R.id.logoutView, null, null));
        assertEquals("You are logged in.", account(_home::showAccountPopup, R.id.loginView, "new@example.com", "pw"));
    }

    @Test
    public void thePasswordResetFromTheAccountScreenIsRecordedAndAnnounced() throws Exception {
        startHome();
        _home.showAccountPopup();
        Activity account = Robolectric.buildActivity(AccountActivity.class, shadowOf(_home).getNextStartedActivity()).setup().get();
        ((EditText) account.findViewById(R.id.loginView).findViewById(R.id.account_login)).setText("reader@example.com");
        account.findViewById(R.id.forgotPassword).performClick();
        account.findViewById(R.id.sendEmail).performClick();

        String sent = "An e-mail to reset your password has been sent.";
        // The visible texts are joined so the sentence can be looked for with one substring
        // search.
        runUntil(() -> String.join("|", StartHost.visibleTexts(account.getWindow().getDecorView())).contains(sent));
        String users = new String(Files.readAllBytes(new File(KioskServer.get().getDataDir(), "users.json").toPath()), StandardCharsets.UTF_8);
        // The file content is the failure message, so a failing run shows what users.json held.
        assertTrue(users, users.contains("passwordResetRequested"));
    }
}
