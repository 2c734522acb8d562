package com.ralvavan.dp.reader.model.stats;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.model.UserData;
import com.ralvavan.dp.reader.stats.StatsController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Page views and media of a document turned into stat events for the service the document names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatsControllerTest {

    static final int TYPE = 90;
    static final List<StatEvent> sent = new ArrayList<>();

    static class Settings extends StatSettings {
        @Override public int getType() { return TYPE; }
    }

    /** The operation of the test service: keeps the event it was made for. */
    static class Recorder extends StatOperationFactory {
        @Override
        protected StatOperation createOperation(Context context, int statsType, StatEvent event, StatSettings settings) {
            StatOperation operation = new StatOperation(context, event, statsType, settings) {
                @Override protected Boolean process(String token) { return true; }
            };
            sent.add(operation.currentEvent);
            return operation;
        }
        @Override protected StatOperation createOperation(Context context, int statsType, HashMap<String, Object> restored) { return null; }
        @Override public int getStatType() { return TYPE; }
    }

    @After
    public void release() {
        StatsController.releaseInstance();
    }

    @Test
    public void pageViewsAndVideosReachTheRegisteredService() {
        UserData user = new UserData();
        user.setLogin("reader1");
        ReaderExtraOptions.getInstance().setUserData(user);
        StatOperationFactory.register(TYPE, new Recorder());
        StatsController controller = StatsController.getInstance(RuntimeEnvironment.getApplication());
        controller.register("issue-7", new Settings());

        controller.isAtPage("3", "page-%u", "Article one");
        controller.watchVideo("v1", 42, 1.5, "video");

        assertEquals(2, sent.size());
        StatEvent page = sent.get(0);
        assertEquals(StatEventType.READ, page.getType());
        assertEquals("page-reader1", page.getStatsInfo());
        assertEquals("3", page.getPageId());
        assertEquals("issue-7", page.getIssueId());
        assertEquals(StatEventType.VIDEO, sent.get(1).getType());
        assertEquals(42L, sent.get(1).getExtraInfos().get("dur"));
    }
}
