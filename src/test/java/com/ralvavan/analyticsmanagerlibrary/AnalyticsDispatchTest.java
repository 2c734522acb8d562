package com.ralvavan.analyticsmanagerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.ralvavan.piwikanalyticslibrary.PiwikAnalyticsController;
import com.ralvavan.testhttp.RecordingHttpServer;
import com.valvilio.tech.mobile.analytics.AnalyticsManager;
import com.valvilio.tech.mobile.analytics.RatTracker;
import com.valvilio.tech.mobile.analytics.SchedulingStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dispatcher the kiosk factory builds loads the controllers of its array and hands each view on. */
// the test starts the analytics manager itself, with its own endpoint
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsDispatchTest {
    @Test
    public void viewReachesTheControllersOfTheArray() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (RecordingHttpServer rat = new RecordingHttpServer(200, "rp=1; Path=/")) {
            Bundle meta = new Bundle();
            meta.putString("com.valvilio.tech.mobile.analytics.RATEndpoint", rat.url("/rat"));
            meta.putInt("com.valvilio.tech.mobile.analytics.RATAccountId", 1);
            meta.putInt("com.valvilio.tech.mobile.analytics.RATApplicationId", 1);
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
            AnalyticsManager.initialize(app);
            RatTracker.instance().getEventDelivery().setSchedulingStrategy(new SchedulingStrategy() {
                @Override
                public int batchingDelay() {
                    return 0;
                }
            });

            AnalyticsDispatcherImpl dispatcher = new AnalyticsDispatcherImpl(app, true, false);
            dispatcher.sendView("home");

            PiwikAnalyticsController piwik = null;
            for (Object c : dispatcher.getAnalyticsControllerInterfaces()) {
                if (c instanceof PiwikAnalyticsController) piwik = (PiwikAnalyticsController) c;
            }
            assertEquals("home", piwik.getTracker("", 0).getHits().get(0).get("action_name"));
            assertTrue(rat.await("\"pgn\":\"home\""));
        }
    }

    @Test
    public void nothingIsForwardedWhileTrackingIsOff() {
        AnalyticsDispatcherImpl dispatcher = new AnalyticsDispatcherImpl(RuntimeEnvironment.getApplication(), false, false);
        final int[] calls = {0};
        dispatcher.addAnalyticsController(new AnalyticsDispatcherInterface.AnalyticsControllerInterface<AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<?, ?>>() {
            public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<?, ?> buildEventTransformer() { return null; }
            public void trackLogin(DefaultAnalyticsEvent e) { calls[0]++; }
            public void trackLogOut(DefaultAnalyticsEvent e) { calls[0]++; }
            public void sendView(DefaultAnalyticsEvent e) { calls[0]++; }
            public void sendEvent(DefaultAnalyticsEvent e) { calls[0]++; }
        });
        dispatcher.sendView("home");
        dispatcher.sendEvent("buy", null);
        assertEquals(0, calls[0]);
    }
}
