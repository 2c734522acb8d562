package com.ralvavan.crashlytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.MyFabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

/** Reports made before the crash kit starts are dropped quietly; after MyFabric.with they reach it. */
@RunWith(StartHost.DeviceRunner.class)
public class CrashlyticsWrapperTest {
    @Test
    public void reportsReachTheKitOnceStarted() {
        CrashlyticsWrapper.log("too early");
        CrashlyticsWrapper.setString("k", "v");

        MyFabric.with(new MyFabric.Builder(RuntimeEnvironment.getApplication()).kits(new Crashlytics()).appIdentifier("app").build());
        IllegalArgumentException boom = new IllegalArgumentException("boom");
        CrashlyticsWrapper.logException(boom);
        CrashlyticsWrapper.setString("k2", "v2");

        Crashlytics kit = Crashlytics.getInstance();
        assertTrue(kit.getExceptions().contains(boom));
        assertEquals("{k2=v2}", kit.getKeys().toString());
    }
}
