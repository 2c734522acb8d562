/*
 * Tests of the issues kept on the device, each run against a KioskServer that startServer brings
 * up before the test and stopServer ends after it. Several tests first lay out sources on disk
 * with downloaded, then open the home through KioskScreensMoreTest so the kiosk loads its issues,
 * and only then drive MemoryController, ZaveMemoryManager, the issue detail screen or the library.
 * The purchased helper edits the server's devices.json before the home opens, so the issue comes
 * in already bought. Waits go through StartHost.await with conditions read from the kiosk, the
 * file system or the shown button texts, and the assertions that follow check the same conditions
 * again.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDetailActivity;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatemodule.activities.HomeKioskActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.manager.memory.IssueFileDescriptionInterface;
import com.ralvavan.dp.kioskwidgets.manager.memory.ZaveMemoryManager;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryControllerListener;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.storekit.view.detailview.issue.SimpleButtonView;
import com.ralvavan.utils.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;


import server.KioskServer;

/**
 * The issues kept on the device: the memory cleaning of the downloads, their deletion from the issue
 * detail, the reading of their encrypted files, and the library's last-read strip.
 */
@RunWith(StartHost.DeviceRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class KioskStorageJobsTest {

    /**
     * The application that StartHost.startServer returns, used for folder paths, singletons and
     * views.
     */
    private Application _app;

    @Before
    public void startServer() throws Exception {
        // Each test gets the application from this call, so every field or path built from _app
        // belongs to the current run.
        _app = StartHost.startServer();
    }

    @After
    public void stopServer() {
        // Pairs with startServer above, so every test stops the server it started.
        KioskServer.stop();
    }

    /** An issue source downloaded as the downloads store it: in the folder named by its zave id. */
    private File downloaded(String issueId, String sourceId, int size) throws Exception {
        // The folder name is "_" + issueId + "_" + sourceId, so issue-1 and issue-1-zave give
        // _issue-1_issue-1-zave, the same form aComicSourceWithItsProjDescriptionIsListed builds
        // by hand.
        File folder = new File(KioskConstants.getIssuesFolderPath(_app, "_" + issueId + "_" + sourceId));
        // mkdirs also creates any missing parent folders under the issues path.
        folder.mkdirs();
        // The description file holds size zero bytes, and the sizes the tests assert later (1000,
        // 3000) are exactly these byte counts.
        Files.write(new File(folder, "documentInfo.xml").toPath(), new byte[size]);
        // An empty .downloaded marker file; the comic-source test leaves it out to show that a
        // source is listed without it.
        new File(folder, ".downloaded").createNewFile();
        return folder;
    }

    @Test
    public void memoryCleaningSizesEachDownloadedIssueAndDeletesTheOldest() throws Exception {
        // issue-1 (January) and issue-2 (February) downloaded
        File january = downloaded("issue-1", "issue-1-zave", 1000);
        File february = downloaded("issue-2", "issue-2-zave", 3000);
        // the home's store page brings the issues in
        KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, new Intent()));
        KioskKitController kiosk = KioskKitController.getInstance(_app);
        // Waits until the store page has brought both issues into the kiosk, because the size map
        // below is keyed by Issue objects.
        StartHost.await(() -> kiosk.getIssue("issue-1") != null && kiosk.getIssue("issue-2") != null);
        assertTrue(kiosk.getIssue("issue-1") != null && kiosk.getIssue("issue-2") != null);

        MemoryController memory = MemoryController.getInstance(_app);
        // A TreeMap sorts by issue id, so toString has a fixed order whatever order the returned
        // map has.
        Map<String, Long> sizes = new TreeMap<>();
        // The comparator orders issues by id, and each downloaded issue under PATH_DIR maps to its
        // size: issue-1 to the 1000 bytes that downloaded wrote.
        for (Map.Entry<Issue, Long> entry : memory.getDownloadedIssuesAndSizes(KioskConstants.PATH_DIR, (a, b) -> a.getId().compareTo(b.getId())).entrySet()) {
            sizes.put(entry.getKey().getId(), entry.getValue());
        }
        assertEquals("{issue-1=1000, issue-2=3000}", sizes.toString());

        // The AtomicReference carries the deleted list out of the listener callback so the test
        // can wait on it.
        AtomicReference<List<Issue>> deleted = new AtomicReference<>();
        memory.setMemoryControllerListener(new MemoryControllerListener() {
            // No issue is offered here as eligible, yet the test still expects cleanIssues to
            // delete issue-1, so that choice cannot come from this list.
            public List<Issue> eligibleIssuesForCleanup() { return new ArrayList<>(); }
            // Every issue may be suppressed, and the permission question is answered false.
            public boolean canSuppressIssue(Issue issue) { return true; }
            public boolean askPermissionToRemoveOldIssues() { return false; }
            public void askRemoveWithOwnDialog() { }
            public void onIssuesDeleted(List<Issue> issues) { deleted.set(issues); }
        });
        // room for the newest issue only
        memory.setMaxMemory(3500);
        // Stored are 1000 + 3000 = 4000 bytes against a limit of 3500; removing issue-1 leaves
        // 3000, under the limit, so exactly one issue goes and February stays.
        memory.cleanIssues(KioskConstants.PATH_DIR);
        StartHost.await(() -> deleted.get() != null);
        assertTrue(deleted.get() != null);
        assertEquals(1, deleted.get().size());
        assertEquals("issue-1", deleted.get().get(0).getId());
        // The deleted issue's folder is gone from disk, not merely reported to the listener.
        assertFalse(january.exists());
        assertTrue(february.exists());
    }

    @Test
    public void memoryCheckAfterADownloadPassesOverACandidateWithNoRecordedSize() throws Exception {
        File january = downloaded("issue-1", "issue-1-zave", 1000);
        File february = downloaded("issue-2", "issue-2-zave", 3000);
        KioskScreensMoreTest.open(KioskScreensMoreTest.splash(_app, new Intent()));
        KioskKitController kiosk = KioskKitController.getInstance(_app);
        // issue-3 also has to be in the kiosk, because the listener below names it.
        StartHost.await(() -> kiosk.getIssue("issue-1") != null && kiosk.getIssue("issue-2") != null && kiosk.getIssue("issue-3") != null);

        MemoryController memory = MemoryController.getInstance(_app);
        AtomicReference<List<Issue>> deleted = new AtomicReference<>();
        memory.setMemoryControllerListener(new MemoryControllerListener() {
            // the app's own order: issue-3, not downloaded and so of no recorded size, then issue-1
            public List<Issue> eligibleIssuesForCleanup() { return new ArrayList<>(List.of(kiosk.getIssue("issue-3"), kiosk.getIssue("issue-1"))); }
            public boolean canSuppressIssue(Issue issue) { return true; }
            public boolean askPermissionToRemoveOldIssues() { return false; }
            public void askRemoveWithOwnDialog() { }
            public void onIssuesDeleted(List<Issue> issues) { deleted.set(issues); }
        });
        memory.setMaxMemory(3500);
        // Again 4000 bytes against 3500; the listener's list is walked in its own order, and
        // removing issue-1 brings the total down to 3000.
        memory.checkMemoryAfterDownload();
        // Waits for both the callback and the removal of january's folder before asserting.
        StartHost.await(() -> deleted.get() != null && !january.exists());
        // Two entries in the listener's order: issue-3, which has no size, is still reported, and
        // issue-1 comes second.
        assertEquals(2, deleted.get().size());
        assertEquals("issue-1", deleted.get().get(1).getId());
        assertFalse(january.exists());
        assertTrue(february.exists());
    }

    @Test
    public void eachDownloadedSourceOfAnIssueHasItsOwnSize() throws Exception {
        // an issue of its own, so no other case has its size cached already
        downloaded("issue-7", "issue-7-zave", 1000);
        // Two sources of one issue in the folders _issue-7_issue-7-zave and
        // _issue-7_issue-7-preview; the map is keyed by source id, so each gets its own entry.
        downloaded("issue-7", "issue-7-preview", 3000);
        Map<String, Long> sizes = new TreeMap<>();
        // Scans the issues folder and records each description's source id and size; the assertion
        // expects exactly the two folders made above.
        for (IssueFileDescriptionInterface source : ZaveMemoryManager.getIssueFileDescriptionList(KioskConstants.getIssuesFolderPath(_app))) {
            sizes.put(source.getSourceId(), source.getFileSize());
        }
        // Sorted by source id: preview (3000) before zave (1000).
        assertEquals("{issue-7-preview=3000, issue-7-zave=1000}", sizes.toString());
    }

    @Test
    public void aComicSourceWithItsProjDescriptionIsListed() throws Exception {
        // a comic source with its description file and no download or read marker
        File folder = new File(KioskConstants.getIssuesFolderPath(_app, "_issue-8_issue-8-zave"));
        folder.mkdirs();
        // comicInfo.proj, 1000 bytes, is the folder's only file, and its size is what the listing
        // reports.
        Files.write(new File(folder, "comicInfo.proj").toPath(), new byte[1000]);
        Map<String, Long> sizes = new TreeMap<>();
        for (IssueFileDescriptionInterface source : ZaveMemoryManager.getIssueFileDescriptionList(KioskConstants.getIssuesFolderPath(_app))) {
            sizes.put(source.getSourceId(), source.getFileSize());
        }
        assertEquals("{issue-8-zave=1000}", sizes.toString());
    }

    /** The issue is bought on this device, as the stand-in server keeps it. */
    private void purchased(String issueId) throws Exception {
        // devices.json in the server's data directory holds one record per device, keyed by device
        // id.
        File devicesFile = new File(KioskServer.get().getDataDir(), "devices.json");
        JsonObject devices = JsonParser.parseString(new String(Files.readAllBytes(devicesFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // A new array with one entry, so any earlier purchases of the device are replaced rather
        // than added to.
        JsonArray purchases = new JsonArray();
        purchases.add(issueId);
        String uid = DeviceUtils.getOpenUDID(_app);
        // Reuses the device's existing object so its other fields stay, or starts an empty one for
        // a device not yet in the file.
        JsonObject device = devices.has(uid) ? devices.getAsJsonObject(uid) : new JsonObject();
        device.add("purchases", purchases);
        devices.add(uid, device);
        // Callers run this before opening the home, so the kiosk's first load already sees the
        // purchase.
        Files.write(devicesFile.toPath(), devices.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void deleteOnTheIssueDetailReturnsToTheNotDownloadedButtons() throws Exception {
        // The 1000 bytes downloaded for issue-2 make the detail open in the downloaded state.
        File folder = downloaded("issue-2", "issue-2-zave", 1000);
        Intent home = KioskScreensMoreTest.splash(_app, new Intent());
        purchased("issue-2");
        // the home's store page brings the issue in, bought
        KioskScreensMoreTest.open(home);
        KioskKitController kiosk = KioskKitController.getInstance(_app);
        // Also waits for isAcquired, so the detail opens with the bought issue and not the store
        // version.
        StartHost.await(() -> kiosk.getIssue("issue-2") != null && kiosk.getIssue("issue-2").isAcquired());
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        // The detail screen finds its item through these two extras, the id and the model class.
        intent.putExtra("EXTRA_ITEM_ID", "issue-2");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // buttons() joins the visible texts with "|", so "Read|Delete" means two buttons, Delete
        // being the second.
        StartHost.await(() -> buttons(root).equals("Read|Delete"));
        assertEquals("Read|Delete", buttons(root));

        ((SimpleButtonView) detail.findViewById(com.ralvavan.kiosk.R.id.sk_issue_button_sec_1)).performClick();
        // Clicking the sec_1 button, Delete, removes the folder, and the buttons turn back to the
        // single Download.
        StartHost.await(() -> !folder.exists() && buttons(root).equals("Download"));
        assertFalse(folder.exists());
        assertEquals("Download", buttons(root));
    }

    @Test
    public void anIssueWithNoPreviewOffersNoPreviewOnItsDetail() throws Exception {
        Intent home = KioskScreensMoreTest.splash(_app, new Intent());
        // the home's store page brings the issue in, not bought; it has a content source only
        KioskScreensMoreTest.open(home);
        KioskKitController kiosk = KioskKitController.getInstance(_app);
        // Only presence is awaited, since here the issue is not bought.
        StartHost.await(() -> kiosk.getIssue("issue-2") != null);
        Intent intent = StoreKit.getInstance().getIntentFactory().getDetailActivityIntent(_app);
        intent.putExtra("EXTRA_ITEM_ID", "issue-2");
        intent.putExtra("EXTRA_ITEM_CLASS", Issue.class);
        Activity detail = Robolectric.buildActivity(NextGenDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // The texts are passed as the assertion message, so a failure shows what the buttons said.
        StartHost.await(() -> buttons(root).startsWith("Buy"));
        assertTrue(buttons(root), buttons(root).startsWith("Buy"));
        assertFalse(buttons(root), buttons(root).contains("Preview"));
    }

    /** The texts of the issue buttons shown. */
    private static String buttons(View root) {
        // While the container is not yet in the layout this returns an empty string, so awaits can
        // poll without a null check.
        View container = root.findViewById(com.ralvavan.kiosk.R.id.sk_issue_button_container_top);
        return container == null ? "" : String.join("|", StartHost.visibleTexts(container));
    }

    @Test
    public void libraryShowsOneLastReadStrip() throws Exception {
        Intent home = KioskScreensMoreTest.splash(_app, new Intent());
        // the device bought issue-2 and has read it
        purchased("issue-2");
        // Saves issue-2 as read before the home opens, so the library has a history entry to show.
        NextGen.getInstance().getKioskKitServiceFactory().getReadingHistoryService().saveReadingHistory("issue-2");

        Activity main = KioskScreensMoreTest.open(home);
        // _drawerList is private in HomeKioskActivity, so it is read through reflection.
        Field drawerField = HomeKioskActivity.class.getDeclaredField("_drawerList");
        drawerField.setAccessible(true);
        ListView drawer = (ListView) drawerField.get(main);
        // Stays -1 if no entry shows "Library"; the loop stops at the first entry that does.
        int library = -1;
        for (int i = 0; i < drawer.getAdapter().getCount() && library < 0; i++) {
            // Each row is rendered through the adapter so its texts can be matched; the row views
            // are not yet children of the list.
            if (StartHost.visibleTexts(drawer.getAdapter().getView(i, null, drawer)).contains("Library")) {
                library = i;
            }
        }
        // Clicks the Library entry by position, the same value serving as position and id.
        drawer.performItemClick(null, library, library);
        View root = main.getWindow().getDecorView();
        // Waits until at least one LastReadListView is shown.
        StartHost.await(() -> KioskScreensMoreTest.find(root, LastReadListView.class).stream().anyMatch(View::isShown));
        // the library's lists come in
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 100 ms of main-looper time plus a 50 ms real sleep give the later lists
            // time to arrive, so a second strip would show too.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Exactly one strip is shown; the message lists every visible text to help with a failure.
        assertEquals(String.join("|", StartHost.visibleTexts(root)), 1,
                KioskScreensMoreTest.find(root, LastReadListView.class).stream().filter(View::isShown).count());
    }

    @Test
    public void aBackgroundBlurredAfterTheNextCoverCameIsCachedUnderItsOwnCover() {
        // The view is made directly on the application, outside any layout.
        PostProcessorCacheDraweeView background = new PostProcessorCacheDraweeView(_app);
        // process copies the source through the factory, so the copy is what gets cached; the
        // other two callbacks do nothing or return null.
        background.init("_blurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
            @Override
            public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory factory) {
                return factory.createBitmap(source);
            }

            @Override
            public void postProcess(Bitmap source, Bitmap dest) {
            }

            @Override
            public Bitmap postProcessBeforeDisplay(Bitmap source) {
                return null;
            }
        });
        background.setImageUrl("http://127.0.0.1:8765/covers/issue-1.jpg");
        // Keeps the postprocessor bound to issue-1's cover before the URL changes.
        PostProcessorCacheDraweeView.StoreKitBasePostProcessor firstLoad = background.getPostprocessor();
        // the strip shows another issue while the first cover is still being blurred
        background.setImageUrl("http://127.0.0.1:8765/covers/issue-2.jpg");
        // Runs that first processing late, after the view has moved on to issue-2, on a 4x4 ARGB
        // bitmap.
        firstLoad.process(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), FrescoSettings.getPlatformBitmapFactory());

        // The blurred result is cached under issue-1's post-process URL with the
        // _blurPostprocessor key, and nothing under issue-2's.
        assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(PostProcessorCacheDraweeView.getPostProcessUrl("http://127.0.0.1:8765/covers/issue-1.jpg", "_blurPostprocessor"))));
        assertFalse(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(PostProcessorCacheDraweeView.getPostProcessUrl("http://127.0.0.1:8765/covers/issue-2.jpg", "_blurPostprocessor"))));
    }
}
