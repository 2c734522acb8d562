package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** A tracked event is queued in the tracker's database and posted to its endpoint. */
@RunWith(StartHost.DeviceRunner.class)
public class RatTrackerTest {
    @Test
    public void eventIsQueuedThenPostedToTheEndpoint() throws Exception {
        try (RecordingHttpServer rat = new RecordingHttpServer(200, "rp=1; Path=/")) {
            RatTracker tracker = RatTracker.initialize(RuntimeEnvironment.getApplication(), new RatTracker.RatConfig(rat.url("/rat"), 7, 9));
            tracker.getEventDelivery().setSchedulingStrategy(SchedulingStrategy.NO_DELAY);
            MetaData meta = new MetaData();
            meta.sessionStart = new Date();
            Map<String, Object> params = new HashMap<>();
            params.put("pgn", "shelf");
            assertTrue(tracker.process(RatTracker.event("click", params), meta));
            assertTrue(rat.await("\"etype\":\"click\""));
            assertTrue(rat.await("\"acc\":7"));
            assertFalse("a name with no rule is refused", tracker.process(new Event("other", null), meta));
        }
    }
}
