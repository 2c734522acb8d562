/*
 * Checks that the archive control on the settings screen deletes the downloaded issue folders. The
 * test creates an empty issue folder under the issues path, opens the settings screen through the
 * program's own intent factory, and confirms the archive dialog's positive button. It then polls
 * until the folder is gone. startServer gives each test its own application and server, and
 * stopServer shuts the server down.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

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
 * Archive from the settings screen, opened as the program opens it. A process of its own.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskSettingsScreenTest {

    private Application _app;

    @Before
    public void startServer() throws Exception {
        _app = StartHost.startServer();
    }

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    @Test
    public void settingsArchiveDeletesTheDownloadedIssues() throws Exception {
        KioskScreensMoreTest.splash(_app, new Intent());
        File zave = new File(KioskConstants.getIssuesFolderPath(_app), "_issue-1_issue-1-zave");
        // mkdirs returns false when the folder already exists, so isDirectory accepts one left in
        // place.
        assertTrue(zave.mkdirs() || zave.isDirectory());
        Intent intent = ((ModuleIntentFactoryInterface) StoreKit.getInstance().getIntentFactory()).getSettingsActivityIntent(_app);
        Activity settings = KioskScreensMoreTest.open(intent);
        KioskScreensMoreTest.waitForText(settings, "Archive");

        settings.findViewById(com.ralvavan.afdptemplatemodule.R.id.archive_content_control).performClick();
        // Runs the posted tasks so the confirmation dialog exists before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog archive = (AlertDialog) ShadowDialog.getLatestDialog();
        archive.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At most 300 rounds of 100 ms looper time plus a 50 ms real sleep, since the deletion may
        // finish off the main thread.
        for (int i = 0; i < 300 && zave.exists(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(zave.exists());
    }
}
