package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertTrue;

import com.ralvavan.afdptemplatenextgen.StartHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import server.KioskServer;

/** The RAT events of the app's start reach the stand-in server's collector, which the manifest names; the runner has the server up before the app's process starts, whose analytics start first. */
@RunWith(StartHost.DeviceRunner.class)
public class RatCollectorTest {

    @Test
    public void launchEventsReachTheCollector() throws Exception {
        RatTracker.instance().getEventDelivery().setSchedulingStrategy(SchedulingStrategy.NO_DELAY);
        File kept = new File(KioskServer.get().getDataDir(), "rat.json");
        String events = "";
        for (int i = 0; i < 200 && !events.contains("\"etype\": \"_rem_launch\""); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            events = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(events, events.contains("\"etype\": \"_rem_launch\""));
    }
}
