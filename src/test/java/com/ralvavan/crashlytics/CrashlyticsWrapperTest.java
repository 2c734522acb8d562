package com.ralvavan.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;

/** The app's start (ModuleKiosk.initCrashlytics) starts the crash kit: the wrapper's reports reach it. */
@RunWith(StartHost.DeviceRunner.class)
public class CrashlyticsWrapperTest {
    @Test
    public void reportsReachTheKitTheAppStarted() {
        IllegalArgumentException boom = new IllegalArgumentException("boom");
        CrashlyticsWrapper.logException(boom);
        CrashlyticsWrapper.setString("k2", "v2");

        Crashlytics kit = Crashlytics.getInstance();
        assertTrue(kit.getExceptions().contains(boom));
        assertEquals("v2", kit.getKeys().get("k2"));
    }
}
