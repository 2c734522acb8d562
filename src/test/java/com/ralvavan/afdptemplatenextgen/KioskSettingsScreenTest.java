package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactoryInterface;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.storekit.StoreKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/**
 * Restore and archive from the settings screen, opened as the program opens it. A process of its own:
 * the restore goes through the store bound at the program's first start.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskSettingsScreenTest {

    private Application _app;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
        KioskScreensMoreTest.bindStore(_app, new UnpaidBillingService(_app));
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    @Test
    public void settingsRestoreEndsAndArchiveDeletesTheDownloadedIssues() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        File zave = new File(KioskConstants.getIssuesFolderPath(_app), "_issue-1_issue-1-zave");
        assertTrue(zave.mkdirs() || zave.isDirectory());
        Intent intent = ((ModuleIntentFactoryInterface) StoreKit.getInstance().getIntentFactory()).getSettingsActivityIntent(_app);
        Activity settings = KioskScreensMoreTest.open(intent);
        KioskScreensMoreTest.waitForText(settings, "Archive");

        settings.findViewById(com.ralvavan.afdptemplatemodule.R.id.restore_control).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog restore = (AlertDialog) ShadowDialog.getLatestDialog();
        restore.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String texts = "";
        for (int i = 0; i < 300 && !texts.contains("Your purchases have been restored."); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // the message the restore ends with, in one of the message switcher's two views
            TextSwitcher message = (TextSwitcher) restore.findViewById(com.ralvavan.kiosk.R.id.restore_message);
            texts = ((TextView) message.getChildAt(0)).getText() + "|" + ((TextView) message.getChildAt(1)).getText();
        }
        assertTrue(texts, texts.contains("Your purchases have been restored."));
        restore.dismiss();

        settings.findViewById(com.ralvavan.afdptemplatemodule.R.id.archive_content_control).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog archive = (AlertDialog) ShadowDialog.getLatestDialog();
        archive.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 300 && zave.exists(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(zave.exists());
    }
}
