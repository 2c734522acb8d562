/*
 * Runs the launcher through StartHost.run until it has opened two screens, the splash and then the
 * home screen. It then polls the home screen's visible texts until the store page lists an issue
 * title and a category from the KioskServer catalogue.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/**
 * The launcher goes from the splash screen to the home screen, whose store page shows the issues
 * and the categories of the kiosk server's catalogue.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class NextGenStartTest {

    @After
    public void stopServer() {
        KioskServer.stop();
    }

    @Test
    public void homeShowsTheCatalogue() throws Exception {
        // run(2, false) returns the screens in the order they opened, so index 1 is the screen the
        // splash handed over to.
        List<Activity> screens = StartHost.run(2, false);

        assertEquals(2, screens.size());
        Activity home = screens.get(1);
        assertTrue(home instanceof NextGenKioskMainActivity);
        String texts = "";
        // The loop stops once both strings are present, or after 100 rounds of 100 ms looper time
        // plus a 50 ms sleep.
        for (int i = 0; i < 100 && !(texts.contains("The Morning Post") && texts.contains("Travel")); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            texts = String.join("|", StartHost.visibleTexts(home.getWindow().getDecorView()));
        }
        // The surrounding "|" separators make this match one whole text entry, not part of a
        // longer one.
        assertTrue(texts, texts.contains("|The Morning Post - January|"));
        assertTrue(texts, texts.contains("|Travel"));
    }
}
