/*
 * An AnalyticsDispatcherImpl built with both flags false passes neither views nor events on to a
 * registered controller, and ATProductElement.xt_addProduct files two of its amounts under the
 * keys read back here.
 */
package com.ralvavan.analyticsmanagerlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.at.ATProductElement;
import com.ralvavan.afdptemplatenextgen.StartHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The dispatcher the kiosk factory builds hands nothing on while tracking is off (the manifest's provider starts the analytics manager). */
@RunWith(StartHost.DeviceRunner.class)
@Config(application = Application.class)
public class AnalyticsDispatchTest {
    @Test
    public void nothingIsForwardedWhileTrackingIsOff() {
        // Both boolean flags are false; the first test relies on this to keep tracking off.
        AnalyticsDispatcherImpl dispatcher = new AnalyticsDispatcherImpl(RuntimeEnvironment.getApplication(), false, false);
        // A one-element array serves as the counter because the anonymous class can only change it
        // through an effectively final reference.
        final int[] calls = {0};
        dispatcher.addAnalyticsController(new AnalyticsDispatcherInterface.AnalyticsControllerInterface<AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<?, ?>>() {
            public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<?, ?> buildEventTransformer() { return null; }
            // Each controller method adds one to the count, so a count of zero means none of them
            // was reached.
            public void trackLogin(DefaultAnalyticsEvent e) { calls[0]++; }
            public void trackLogOut(DefaultAnalyticsEvent e) { calls[0]++; }
            public void sendView(DefaultAnalyticsEvent e) { calls[0]++; }
            public void sendEvent(DefaultAnalyticsEvent e) { calls[0]++; }
        });
        dispatcher.sendView("home");
        dispatcher.sendEvent("buy", null);
        assertEquals(0, calls[0]);
    }

    @Test
    public void productAmountsGoToTheirKeys() {
        ATProductElement product = new ATProductElement();
        // Of the seven arguments, the sixth ("8") is read back under mtht and the third ("2")
        // under dsc.
        product.xt_addProduct("cat*prd", "1", "2", "10", "1,5", "8", "CODE");
        assertEquals("8", product.get("mtht"));
        assertEquals("2", product.get("dsc"));
    }
}
