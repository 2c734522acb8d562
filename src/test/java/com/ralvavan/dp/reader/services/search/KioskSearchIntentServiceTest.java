package com.ralvavan.dp.reader.services.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An issue without a search database is indexed into the ZaveIndex by the search service, as the IndexationManager asks it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskSearchIntentServiceTest {

    @Test
    public void indexesTheIssueAndReportsStartAndEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(app);
        File issue = ReaderTestIssues.magIssue(new File(app.getFilesDir(), "zaves/issue1"));
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        ResultReceiver receiver = receiverInto(codes);

        new IndexationManager(app, receiver).requestCentralization(issue.getPath(), false);
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(KioskSearchIntentService.class, request).create().startCommand(0, 1);
        CoreTestSupport.await(() -> codes.contains(KioskSearchIntentService.END_INDEXATION), 20000);

        assertEquals(KioskSearchIntentService.START_INDEXATION, (int) codes.get(0));
        ZaveIndex index = new ZaveIndex(app, issue.getPath());
        index.open();
        assertTrue(index.isAlreadyIndexed());
        index.close();
    }

    @Test
    public void anIssueThatFailsToParseDoesNotHoldUpTheNextOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(app);
        File broken = ReaderTestIssues.magIssue(new File(app.getFilesDir(), "zaves/issue2"));
        ReaderTestIssues.write(new File(broken, "document.xml"), "<document><articles>"); // a download cut short
        File issue = ReaderTestIssues.magIssue(new File(app.getFilesDir(), "zaves/issue3"));
        final List<Integer> codes = new CopyOnWriteArrayList<>();
        ResultReceiver receiver = receiverInto(codes);

        new IndexationManager(app, receiver).requestCentralization(broken.getPath(), false);
        new IndexationManager(app, receiver).requestCentralization(issue.getPath(), false);
        ServiceController<KioskSearchIntentService> service = Robolectric.buildService(KioskSearchIntentService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        CoreTestSupport.await(() -> codes.contains(KioskSearchIntentService.END_INDEXATION), 20000);

        ZaveIndex index = new ZaveIndex(app, issue.getPath());
        index.open();
        assertTrue(index.isAlreadyIndexed());
        index.close();
    }

    /** A receiver that keeps the result codes the service reports. */
    private static ResultReceiver receiverInto(final List<Integer> codes) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        };
    }
}
