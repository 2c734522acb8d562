package com.ralvavan.stats;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A page read in the reader is tagged on the Xiti collector under the name its page pattern gives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XitiStatOperationTest {
    @After
    public void release() {
        StatsController.releaseInstance();
    }

    @Test
    public void pageReadIsTaggedUnderItsPatternName() throws Exception {
        try (RecordingHttpServer xiti = new RecordingHttpServer(200, null)) {
            StatsController controller = StatsController.getInstance(RuntimeEnvironment.getApplication());
            controller.register("issue-7", new XitiStatSettings(xiti.url("/hit.xiti"), "55", "", "%i_p%p_%n"));

            controller.isAtPage("4", "", "Intro");

            assertTrue(xiti.await("GET /hit.xiti?s=55&p=issue-7_p4_Intro"));
        }
    }
}
