/*
 * Checks two sides of RAT event delivery. The first test works on the tracker the app's start
 * created: it switches its delivery to NO_DELAY and polls rat.json in the KioskServer data folder
 * until a _rem_launch event shows up. The second builds a separate RatTracker on its own Volley
 * queue, a RecordingHttpServer answering 200 and an EventDelivery that only records payloads. It
 * processes one click event whose metadata carries an advertising id, pumps the main looper until
 * that payload is sent, and checks that the id is absent. It restores the default CookieHandler
 * and stops the queue in finally.
 */
package com.valvilio.tech.mobile.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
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
        // At most 200 rounds run, each running the main looper for 100 ms of its clock and
        // sleeping 50 ms of real time, so work on the main thread and on workers both get to
        // finish.
        for (int i = 0; i < 200 && !events.contains("\"etype\": \"_rem_launch\""); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // Files.readAllBytes throws for a missing file, so rat.json must exist by the first
            // read.
            events = new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(events, events.contains("\"etype\": \"_rem_launch\""));
    }

    @Test
    public void eventsLeaveWithoutTheAdvertisingIdWhenTheCookieRequestSetsNoCookie() throws Exception {
        // The process-wide default CookieHandler is saved here and put back in finally, so any
        // change made while the tracker runs does not outlast this test.
        CookieHandler appCookies = CookieHandler.getDefault();
        // A queue with no cache over HttpURLConnection sends real requests to the recording
        // server; start launches its dispatcher threads, which the finally block stops.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
        // the collector answers the cookie request without any rp cookie
        try (RecordingHttpServer rat = new RecordingHttpServer(200, null)) {
            List<String> sent = new CopyOnWriteArrayList<>();
            // send keeps the payload and the scheduling calls do nothing, so only what the tracker
            // hands to send is seen.
            EventDelivery delivery = new EventDelivery() {
                public void send(String payload) { sent.add(payload); }
                public void setSchedulingStrategy(SchedulingStrategy strategy) {}
                public void scheduleDelivery(SchedulingStrategy strategy) {}
            };
            RatTracker tracker = new RatTracker(queue, new RatTracker.RatConfig(rat.url("/"), 1, 1), delivery,
                    new DeviceUtil(RuntimeEnvironment.getApplication()), new RatStaticInfo("{}", "{}", "app", "guid", "android"), new CookieManager());
            tracker.trackAdvertisingIdentifier(false);
            MetaData metaData = new MetaData();
            metaData.sessionStart = new Date();
            metaData.advertisingId = "ad-id-1";
            tracker.process(RatTracker.event("click", null), metaData);
            // Pumps the main looper in the same 200 rounds as above until the first payload
            // arrives.
            for (int i = 0; i < 200 && sent.isEmpty(); i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            assertTrue("the event is sent once the cookie request has ended", sent.size() == 1);
            // The payload is the failure message; it must not contain the advertising id set in
            // the metadata.
            assertFalse(sent.get(0), sent.get(0).contains("ad-id-1"));
        } finally {
            queue.stop();
            CookieHandler.setDefault(appCookies);
        }
    }
}
