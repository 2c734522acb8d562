package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZaveDownloadManagerTest {

    @Test
    public void downloadsIssueThroughTasksManagerServiceAndReportsFailures() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        final File root = new File(app.getFilesDir(), "zaves");
        final List<String> events = new CopyOnWriteArrayList<String>();
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            server.files.put("/issue-1.zip", CoreTestSupport.zip("documentInfo.xml", "<document/>", "pages/p1.xml", "<page/>"));

            ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
            manager.setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
                @Override
                public String buildPathFromId(Context context, String id) {
                    return new File(root, id).getPath();
                }
            });
            manager.addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
                public void onFirstPartCompleted(String id, HashMap<String, Object> tags, boolean multiple) {}
                public void onCompleted(String id, HashMap<String, Object> tags) { events.add("completed " + id); }
                public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception e) { events.add("failed " + id); }
                public void onProgressChanged(String id, HashMap<String, Object> tags, int global, int firstPart) { events.add("progress " + global); }
                public void onCanceled(String id, HashMap<String, Object> tags) { events.add("cancelled " + id); }
            });

            TaskInfo taskInfo = new TaskInfo();
            taskInfo.setImages(android.R.drawable.stat_sys_download_done, null, null, android.R.drawable.stat_sys_download);
            taskInfo.setSuccess("Issue 1", "Downloaded", null, "Issue 1", "ready", "1 issue");
            manager.getZave(new DownloadRequest.Builder("issue-1", server.url("/issue-1.zip"), ZaveDownloadManager.ZaveType.SINGLEPART)
                    .setTaskInfo(taskInfo).build());
            // the proxy asked for the service: the host creates it
            Robolectric.buildService(TasksManagerService.class).create();

            CoreTestSupport.await(() -> events.contains("completed issue-1"), 20000);
            File issue = new File(root, "issue-1");
            assertTrue(new File(issue, "documentInfo.xml").exists());
            assertTrue(new File(issue, "pages/p1.xml").exists());
            assertTrue(new File(issue, ".downloaded").exists());
            assertTrue(manager.isDownloaded("issue-1", issue.getPath(), null));
            assertTrue(events.contains("progress 100"));
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean completionShown = false;
            for (android.service.notification.StatusBarNotification n : notifications.getActiveNotifications()) {
                completionShown |= n.getId() == 11721613;
            }
            assertTrue(completionShown);

            // a missing file is reported as a failure and leaves no downloaded issue
            manager.getZave(new DownloadRequest.Builder("issue-2", server.url("/missing.zip"), ZaveDownloadManager.ZaveType.SINGLEPART).build());
            if (TasksManagerService.getInstance() == null) {
                Robolectric.buildService(TasksManagerService.class).create();
            }
            CoreTestSupport.await(() -> events.contains("failed issue-2"), 20000);
            assertTrue(!manager.isDownloaded("issue-2", new File(root, "issue-2").getPath(), null));
            assertEquals(-1L, manager.getDownloadTaskIdForZaveId("issue-2"));
        }
    }
}
