package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.tasks.TasksManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A multi-part issue (parts listed in documentInfo.proj) downloaded through the ZaveDownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ZaveDownloadKindsTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the end of the download, either way, and checks it completed. */
    private static void await(List<String> events, String id) throws Exception {
        CoreTestSupport.await(() -> events.contains("completed " + id) || events.stream().anyMatch(e -> e.startsWith("failed " + id)), 20000);
        assertTrue(events.toString(), events.contains("completed " + id));
    }

    @Test
    public void downloadsAMultiPartIssue() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        final File root = new File(app.getFilesDir(), "zaves");
        root.mkdirs();
        final List<String> events = new CopyOnWriteArrayList<String>();
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            server.files.put("/multi/issue.zip", CoreTestSupport.zip("documentInfo.proj",
                    "<documentInfo><readers/><resources><resource id=\"part1\" path=\"part1.zip\"/></resources></documentInfo>"));
            server.files.put("/multi/part1.zip", CoreTestSupport.zip("pages/p2.xml", "<page id=\"2\"/>"));

            ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
            manager.setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
                @Override
                public String buildPathFromId(Context context, String id) {
                    return new File(root, id).getPath();
                }
            });
            manager.addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
                public void onFirstPartCompleted(String id, HashMap<String, Object> tags, boolean multiple) { events.add("first " + id); }
                public void onCompleted(String id, HashMap<String, Object> tags) { events.add("completed " + id); }
                public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception e) { events.add("failed " + id + " " + e); }
                public void onProgressChanged(String id, HashMap<String, Object> tags, int global, int firstPart) {}
                public void onCanceled(String id, HashMap<String, Object> tags) {}
            });

            manager.getZave(new DownloadRequest.Builder("multi", server.url("/multi/issue.zip"), ZaveDownloadManager.ZaveType.MULTIPART).build());
            Robolectric.buildService(TasksManagerService.class).create();
            await(events, "multi");
            File multi = new File(root, "multi");
            assertTrue(events.contains("first multi"));
            assertEquals("<page id=\"2\"/>", read(new File(multi, ".zavePart/part1/pages/p2.xml")));
            assertTrue(manager.isDownloaded("multi", multi.getPath(), null));
            assertTrue(new File(multi, ".downloaded").exists());
        }
    }
}
