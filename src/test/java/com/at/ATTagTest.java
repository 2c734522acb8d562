package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

/** A tagged page is kept in the tagger's table until sendNow sends it, then dropped. */
@RunWith(StartHost.DeviceRunner.class)
public class ATTagTest {
    @Test
    public void tagIsStoredThenSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ATDbHelper db = new ATDbHelper(app);
        try (RecordingHttpServer collector = new RecordingHttpServer(200, null)) {
            ATTag.init(app, collector.url("/hit"), "100", "2");
            ATParams page = new ATParams();
            page.setPage("shelf");
            page.xt_sendTag();
            assertEquals(1, db.getWaitTask().size());
            assertEquals(0, collector.requests.size());

            ATTag.sendNow();
            assertTrue(collector.await("p=shelf"));
            for (int i = 0; i < 100 && !db.getWaitTask().isEmpty(); i++) Thread.sleep(50);
            assertEquals(0, db.getWaitTask().size());
        }
    }
}
