/*
 * Calls CrashlyticsWrapper before analytics are on, and those calls only have to pass without
 * throwing. It then enables analytics in the kiosk's shared preferences, starts the app again by
 * constructing NextGen on a device with an id, and checks that a later exception and a later key
 * reach the kit.
 */
package com.ralvavan.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatenextgen.NextGen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

/** Reports made while the crash kit is off (analytics off) are dropped quietly; once the app starts with analytics on, they reach it. */
@RunWith(StartHost.DeviceRunner.class)
public class CrashlyticsWrapperTest {
    @Test
    public void reportsReachTheKitOnceTheAppStartsWithAnalyticsOn() {
        // Only absence of an exception is required here; the key "k" is never checked afterwards.
        CrashlyticsWrapper.log("too early");
        CrashlyticsWrapper.setString("k", "v");

        // the settings' analytics switch, then the app's next start (ModuleKiosk.initCrashlytics), on a device with its id
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        // The switch has to be on before the next line, because the start is what reads it.
        ModuleKiosk.getInstance().getKioskControllerFactory().getSharePreferenceController().enableAnalytics(true);
        new NextGen(app);
        IllegalArgumentException boom = new IllegalArgumentException("boom");
        CrashlyticsWrapper.logException(boom);
        CrashlyticsWrapper.setString("k2", "v2");

        // Both asserted values were reported after the start, so these checks show the wrapper
        // forwards once the kit is on.
        Crashlytics kit = Crashlytics.getInstance();
        assertTrue(kit.getExceptions().contains(boom));
        assertEquals("v2", kit.getKeys().get("k2"));
    }
}
