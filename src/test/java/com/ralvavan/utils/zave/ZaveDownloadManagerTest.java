/*
 * Runs ZaveDownloadManager against a local CoreTestSupport.Server that serves byte arrays by path,
 * then checks what the manager leaves under the KioskConstants issues folder for each id. The
 * download helper registers a listener that records "first", "completed" and "failed" strings
 * tagged with the id. It then submits a DownloadRequest for the server URL, makes sure a
 * TasksManagerService exists, and waits until a completed or failed entry appears. The multi-part
 * tests serve an issue zip whose documentInfo.proj lists resources, with each resource served
 * beside it. The failure test serves nothing at the requested path.
 */
package com.ralvavan.utils.zave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.tasks.TasksManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads through the ZaveDownloadManager into the folder the program's application gives it (a multi-part issue,
 * parts listed in documentInfo.proj, and a missing file). A process of its own: the program's application is created.
 */
@RunWith(StartHost.DeviceRunner.class)
public class ZaveDownloadManagerTest {

    /** Downloads the file at the server's path and returns the events the manager reported until it ended. */
    private static List<String> download(String id, String path, ZaveDownloadManager.ZaveType type,
                                         CoreTestSupport.Server server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers 1000000 total, free and available blocks for "/" with Robolectric's StatFs
        // shadow, so space queries made during the download see room on that path.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // The listener adds entries from whatever thread the manager calls it on while the wait
        // below reads the list, so a copy-on-write list is used.
        List<String> events = new CopyOnWriteArrayList<String>();
        ZaveDownloadManager manager = ZaveDownloadManager.getInstance(app);
        manager.addListener(new ZaveDownloadManager.ZaveDownloadManagerListener() {
            public void onFirstPartCompleted(String id, HashMap<String, Object> tags, boolean multiple) { events.add("first " + id); }
            public void onCompleted(String id, HashMap<String, Object> tags) { events.add("completed " + id); }
            public void onExceptionOccurred(String id, HashMap<String, Object> tags, Exception e) { events.add("failed " + id); }
            // Progress and cancel callbacks are ignored; only the first part, completion and
            // failure are recorded.
            public void onProgressChanged(String id, HashMap<String, Object> tags, int global, int firstPart) {}
            public void onCanceled(String id, HashMap<String, Object> tags) {}
        });
        manager.getZave(new DownloadRequest.Builder(id, server.url(path), type).build());
        // the proxy asked for the service: the host creates it
        if (TasksManagerService.getInstance() == null) {
            // Building and creating the service runs its onCreate; the null check means a service
            // that already exists is reused rather than created a second time.
            Robolectric.buildService(TasksManagerService.class).create();
        }
        // Either outcome ends the wait, so the list is returned whatever happened and the caller
        // asserts which entry it holds.
        CoreTestSupport.await(() -> events.contains("completed " + id) || events.contains("failed " + id), 20000);
        return events;
    }

    @Test
    public void downloadsAMultiPartIssue() throws Exception {
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            // The proj names one resource, part1, with the relative path part1.zip, and the part
            // is served beside the issue at /multi/part1.zip.
            server.files.put("/multi/issue.zip", CoreTestSupport.zip("documentInfo.proj",
                    "<documentInfo><readers/><resources><resource id=\"part1\" path=\"part1.zip\"/></resources></documentInfo>"));
            server.files.put("/multi/part1.zip", CoreTestSupport.zip("pages/p2.xml", "<page id=\"2\"/>"));
            List<String> events = download("multi", "/multi/issue.zip", ZaveDownloadManager.ZaveType.MULTIPART, server);
            // Passing the event list as the message shows what was recorded if completion never
            // came.
            assertTrue(events.toString(), events.contains("completed multi"));
            assertTrue(events.contains("first multi"));
            File multi = new File(KioskConstants.getIssuesFolderPath(RuntimeEnvironment.getApplication(), "multi"));
            // The part is unpacked under .zavePart/ followed by its resource id: entry
            // pages/p2.xml of resource part1 ends up at .zavePart/part1/pages/p2.xml.
            assertEquals("<page id=\"2\"/>", new String(Files.readAllBytes(new File(multi, ".zavePart/part1/pages/p2.xml").toPath()), StandardCharsets.UTF_8));
            assertTrue(ZaveDownloadManager.getInstance(RuntimeEnvironment.getApplication()).isDownloaded("multi", multi.getPath(), null));
            // The issue folder must also carry a .downloaded marker file once the issue is
            // complete.
            assertTrue(new File(multi, ".downloaded").exists());
        }
    }

    @Test
    public void aPartThatIsNoZipIsSavedWhole() throws Exception {
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            server.files.put("/plain/issue.zip", CoreTestSupport.zip("documentInfo.proj",
                    "<documentInfo><readers/><resources><resource id=\"cover\" path=\"cover.svg\"/></resources></documentInfo>"));
            String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"10\" height=\"10\"/>";
            // This part is raw SVG bytes rather than a zip archive.
            server.files.put("/plain/cover.svg", svg.getBytes(StandardCharsets.UTF_8));
            assertTrue(download("plain", "/plain/issue.zip", ZaveDownloadManager.ZaveType.MULTIPART, server).contains("completed plain"));
            File plain = new File(KioskConstants.getIssuesFolderPath(RuntimeEnvironment.getApplication(), "plain"));
            // A part that is not a zip is kept as one file named by its resource id, cover, with
            // no extension, under .zavePart.
            assertEquals(svg, new String(Files.readAllBytes(new File(plain, ".zavePart/cover").toPath()), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aMissingFileIsReportedAsAFailureAndLeavesNoDownloadedIssue() throws Exception {
        try (CoreTestSupport.Server server = new CoreTestSupport.Server()) {
            // Nothing is stored at /missing.zip, so the request for it fails and the listener
            // records "failed issue-2".
            assertTrue(download("issue-2", "/missing.zip", ZaveDownloadManager.ZaveType.SINGLEPART, server).contains("failed issue-2"));
            ZaveDownloadManager manager = ZaveDownloadManager.getInstance(RuntimeEnvironment.getApplication());
            assertTrue(!manager.isDownloaded("issue-2", KioskConstants.getIssuesFolderPath(RuntimeEnvironment.getApplication(), "issue-2"), null));
            // The manager must report -1 as the download task id for the failed issue.
            assertEquals(-1L, manager.getDownloadTaskIdForZaveId("issue-2"));
        }
    }
}
