package com.at;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

/** A tagged page is kept in the tagger's table while offline and sent, then dropped, once sendNow may go out. */
@RunWith(StartHost.DeviceRunner.class)
public class ATTagTest {
    @Test
    public void tagIsStoredOfflineThenSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ATDbHelper db = new ATDbHelper(app);
        try (RecordingHttpServer collector = new RecordingHttpServer(200, null)) {
            ATTag tag = ATTag.init(app, collector.url("/hit"), "100", "2");
            tag.setOfflineMode(ATTag.OfflineMode.OfflineModeAlways);
            ATParams page = new ATParams();
            page.setPage("shelf");
            page.xt_sendTag();
            ATTag.sendNow();
            Thread.sleep(300);
            assertEquals(1, db.getWaitTask().size());
            assertEquals(0, collector.requests.size());

            tag.setOfflineMode(ATTag.OfflineMode.OfflineModeRequired);
            ATTag.sendNow();
            assertTrue(collector.await("p=shelf"));
            for (int i = 0; i < 100 && !db.getWaitTask().isEmpty(); i++) Thread.sleep(50);
            assertEquals(0, db.getWaitTask().size());
        }
    }
}
