/*
 * Tests that start the app against the KioskServer and use the files it serves. One test reads a
 * streamed issue in the reader while its download is still queued, then lets the download finish.
 * Another downloads an open book and fetches its pages from the URL the web view loaded. A third
 * fetches covers by id through the image service and checks the memory cache. start resets the
 * kiosk singleton, runs the app to its home screen, fakes mounted storage and returns the issue
 * manager. The other tests use issue and await to fetch issues and to poll while driving the main
 * looper. stopServer clears the static streaming flag and stops the server after each test.
 */
package com.ralvavan.afdptemplatenextgen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.webkit.WebView;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.openbook.reader.OpenBookActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.tasks.TasksManagerService;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.image.CoverManager;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.ralvavan.utils.web.openbook.OpenBookDownloader;
import com.ralvavan.utils.web.openbook.UrlEntry;
import com.ralvavan.utils.widgets.AsyncAnimImageView;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.KioskServer;

/**
 * What the started app does with the stand-in server's files: an issue streamed by byte ranges while
 * it downloads, an open book served as its web folder, images fetched by id.
 */
@RunWith(StartHost.DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ServerFilesJobsTest {

    /** Starts the app up to its home screen, as a new process: the splash binds the kiosk only while it is not initialized. */
    private static IssueManagerImpl start() throws Exception {
        // The static sInstance is cleared by reflection, with null as the target, so the splash
        // finds the kiosk uninitialized and binds it again.
        Field kiosk = KioskKitController.class.getDeclaredField("sInstance");
        kiosk.setAccessible(true);
        kiosk.set(null, null);
        // Returns once the splash and then the home screen have started.
        StartHost.run(2, false);
        // a device's storage, where the kiosk downloads
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 total, free and available blocks for "/", so the storage stats the
        // kiosk reads report room to download.
        ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // The cast gives access to retrieveIssueKiosk and the cache methods the tests use.
        return (IssueManagerImpl) NextGen.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    @After
    public void stopServer() {
        // FORCE_STREAMING is static, so it is reset here or later tests would run with streaming
        // on.
        KioskKitController.FORCE_STREAMING = false;
        KioskServer.stop();
    }

    /**
     * Checks done before each round, so a condition that is already true returns at once. Each
     * round idles the main looper for 100 ms and sleeps 20 ms, and the assertion fails with "timed
     * out" once 30 s of real time have passed.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static IssueKiosk issue(IssueManagerImpl issues, String id) throws InterruptedException {
        AtomicReference<IssueKiosk> found = new AtomicReference<>();
        // The callback ignores null issues and their errors, so an issue that never arrives fails
        // only through await's timeout.
        issues.retrieveIssueKiosk(id, 259, (issue, flags, error) -> {
            if (issue != null) {
                found.set(issue);
            }
        });
        await(() -> found.get() != null);
        return found.get();
    }

    @Test
    public void aStreamedIssueOpensInTheReaderWhileItsDownloadGoesOn() throws Exception {
        // the kiosk kit's streaming switch (README: streamed reading)
        KioskKitController.FORCE_STREAMING = true;
        IssueManagerImpl issues = start();
        Application app = RuntimeEnvironment.getApplication();
        IssueKiosk issue = issue(issues, "issue-1");
        issues.download(app, issue, "issue-1-zave", null);
        ZaveDownloadManager downloads = ZaveDownloadManager.getInstance(app);
        String zaveId = IssueKioskUtils.getZaveId(issue, "issue-1-zave");
        // Waits until the queued download has a task, so the read below starts while the download
        // is still pending.
        await(() -> downloads.getTaskFromZaveId(zaveId) != null);

        // read while the download is queued: the reader opens on the issue's URL and reads its pages by ranges
        issues.read(Robolectric.buildActivity(Activity.class).setup().get(), issues.getIssueKioskFromCache("issue-1"), "issue-1-zave", null);
        Intent intent = StartHost.nextStartedActivity(app, 30_000);
        assertEquals(ReaderPrivateActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup();
        List<String> shown = new CopyOnWriteArrayList<>();
        // Each round collects the IDs of the current layout's elements, and repeated rounds add
        // duplicates, which contains does not mind. Polling ends when element "i1" has been shown.
        await(() -> {
            if (reader.get().getReaderView() != null && reader.get().getReaderView().getCurrentLayoutContainer() != null) {
                for (LayoutElement<?> element : reader.get().getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
                    shown.add(element.getLayoutElementDescription().getID());
                }
            }
            return shown.contains("i1");
        });
        // The task still existing proves the reader opened before the download finished.
        assertNotNull("the download ended before the reader opened", downloads.getTaskFromZaveId(zaveId));

        // the download goes on to its end
        Robolectric.buildService(TasksManagerService.class).create();
        // The ".downloaded" file in the final destination path marks a finished download, and page
        // p2's image must be there too.
        await(() -> new File(downloads.getFinalDestPath(zaveId), ".downloaded").exists());
        assertTrue(new File(downloads.getFinalDestPath(zaveId), "pages/p2.png").exists());
        // Takes the reader through pause, stop and destroy so it does not outlive the test.
        reader.pause().stop().destroy();
    }

    @Test
    public void anOpenBookShowsItsFirstPageInTheOpenBookReader() throws Exception {
        IssueManagerImpl issues = start();
        Application app = RuntimeEnvironment.getApplication();
        IssueKiosk issue = issue(issues, "issue-1");
        issues.download(app, issue, "issue-1-openbook", null);
        Robolectric.buildService(TasksManagerService.class).create();
        // Polls the cached issue's open-book source until it reports downloaded, which must happen
        // before read is called.
        await(() -> issues.getIssueKioskFromCache("issue-1").getSourceKiosk("issue-1-openbook").isDownloaded());

        issues.read(Robolectric.buildActivity(Activity.class).setup().get(), issues.getIssueKioskFromCache("issue-1"), "issue-1-openbook", null);
        Intent intent = StartHost.nextStartedActivity(app, 30_000);
        assertEquals(OpenBookActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OpenBookActivity> book = Robolectric.buildActivity(OpenBookActivity.class, intent).setup();
        try {
            // The web view's last loaded URL is the book's first page, and that page is fetched
            // over HTTP here to check its text.
            String page = shadowOf((WebView) book.get().findViewById(com.ralvavan.dp.reader.R.id._webview)).getLastLoadedUrl();
            assertTrue(get(page).contains("Welcome to the new year edition"));
            // Appending "pages/page-2.html" to the first page's URL resolves the second page
            // against the book's folder.
            assertTrue(get(page + "pages/page-2.html").contains("Local weather and city news"));
        } finally {
            // The finally block destroys the book activity even when an assertion fails.
            book.destroy();
        }
    }

    @Test
    public void anOpenBookRosterUrlRelativeToTheBookIsFetchedFromTheBooksHost() {
        OpenBookDownloader book = new OpenBookDownloader(RuntimeEnvironment.getApplication(), "https://books.example?openbook=b1");
        // The relative path is resolved against the host root, and the query part of the book URL
        // is dropped: "pages/page-2.html" becomes the host plus "/pages/page-2.html". The folder
        // is everything up to the last slash, and the name is what follows it.
        UrlEntry entry = book.parse("pages/page-2.html");
        assertEquals("https://books.example/pages/page-2.html", entry.getUrl());
        assertEquals("pages/", entry.getFolder());
        assertEquals("page-2.html", entry.getName());
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes the stream, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void coversAreFetchedByIdThenCachedAndAnUnknownIdShowsTheDefaultImage() throws Exception {
        IssueManagerImpl issues = start();
        Application app = RuntimeEnvironment.getApplication();
        List<AsyncAnimImageView> covers = new CopyOnWriteArrayList<>();
        List<String> events = new CopyOnWriteArrayList<>();
        List<String> urls = new CopyOnWriteArrayList<>();
        // Three id lists: the covers of issue-1, the covers of issue-2, and an id the server does
        // not know.
        for (List<String> ids : Arrays.asList(issue(issues, "issue-1").getCoverIdList(), issue(issues, "issue-2").getCoverIdList(),
                Collections.singletonList("issue-9-cover"))) {
            // as the issue pager's cell asks the kiosk's image service for its cover
            String url = ServiceLocator.getInstance().getService(ImageServiceInterface.class).getUrlProvider()
                    .setIds(ids).setSize(new Point(120, 160)).getImageUrl();
            AsyncAnimImageView cover = new AsyncAnimImageView(app);
            // Each view records "ended" or "failed" followed by its id list, so the events show
            // which cover had which outcome.
            cover.setOnImageViewLoadListener(new AsyncImageView.OnImageViewLoadListener() {
                public void onLoadingStarted(AsyncImageView view) { }
                public void onLoadingEnded(AsyncImageView view, Bitmap image) { events.add("ended " + ids); }
                public void onLoadingFailed(AsyncImageView view, Throwable error) { events.add("failed " + ids); }
                public void onImageAlreadyLoaded(AsyncImageView view) { }
            });
            cover.setUrl(url);
            covers.add(cover);
            urls.add(url);
        }
        // Waits until all three covers have reported an outcome, success or failure.
        await(() -> events.size() == 3);
        // The unknown id must fail, and its event text shows the list as "[issue-9-cover]".
        assertTrue(events.toString(), events.contains("failed [issue-9-cover]"));
        // The top-left pixels of the two loaded covers must be these exact ARGB values, which also
        // shows the two covers are different images.
        assertEquals(0xFFC0392B, pixel(covers.get(0)));
        assertEquals(0xFF2760B0, pixel(covers.get(1)));
        // the unknown id leaves the default image showing
        assertEquals(0, covers.get(2).getDisplayedChild());
        // a cover shown again (its cell back in view) comes at once from the memory cache
        AsyncAnimImageView again = new AsyncAnimImageView(app);
        again.setUrl(urls.get(0));
        // No wait comes between setUrl and the pixel read, so this passes only if the image is set
        // at once from the memory cache.
        assertEquals(0xFFC0392B, pixel(again));
    }

    @Test
    public void aCoverAskedWithoutASizeThenWithOneGetsAUrl() {
        // A CoverManager built on its own with a base images URL, independent of the started app.
        CoverManager covers = new CoverManager("http://127.0.0.1/images");
        List<String> ids = Collections.singletonList("issue-1-cover");
        // a provider that sets no size, then others for the same ids that ask for the closest or a cached url
        assertNotNull(covers.getUrlProvider().setIds(ids).getImageUrl(false));
        assertNotNull(covers.getUrlProvider().setIds(ids).setSize(new Point(120, 160)).getImageUrl());
        // A size different from the earlier one, asked through getCacheImageUrl, must still return
        // a URL.
        assertNotNull(covers.getUrlProvider().setIds(ids).setSize(new Point(240, 320)).getCacheImageUrl());
    }

    private static int pixel(AsyncAnimImageView cover) {
        // Child 1 showing means the loaded image replaced the default one, and the colour is read
        // from the bitmap's pixel at (0, 0).
        assertEquals(1, cover.getDisplayedChild());
        return ((BitmapDrawable) cover.getAsyncImageView().getDrawable()).getBitmap().getPixel(0, 0);
    }
}
