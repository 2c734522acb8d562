/*
 * Opens a reader on issue folders written by ReaderTestIssues, through the intent the kiosk's read
 * builds. It drives menu actions by numeric id through onMenuAction and checks their effect: the
 * page reached, the activity started, the clip saved, the web view shown or the zoom applied.
 * Helpers wrap the base class's kioskIntent with the kiosk's extras, wait for a given article and
 * page by idling, and edit an issue's XML before it is opened. The gallery strip and author-group
 * tests build their objects directly, with no reader. The reading-history test runs a whole read,
 * closes it, and reopens with the history the reader handed back.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingMenuBarLayout;
import com.ralvavan.dp.kioskwidgets.clippings.OnClippingActionListener;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.gallery.GalleryActivity;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsView;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryDescription;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenLayout;
import com.ralvavan.dp.reader.reflownextgen.ReflowNextGenServiceImpl;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.model.ReadingHistoryData;
import com.ralvavan.testhttp.RecordingHttpServer;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The reader's menu items, clipping, reopening, issue id and title, on issues opened as the kiosk's "read" opens them. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderMenuJobsTest extends ReaderActivityTestBase {

    /** The reader's intent that KioskUtils.startReader builds, with the extras the kiosk's read gives (its issue, the reading history). */
    private Intent kioskIntent(File folder, String issueId, ReadingHistoryData history) throws Exception {
        // The map is always passed, so the base class can put the issue into it; the history goes
        // in only when one is given.
        Map<String, Object> extras = new HashMap<>();
        if (history != null) {
            extras.put("ExtraOptionReadingHistoryData", history);
        }
        // No DRM key is set on the source.
        return kioskIntent(folder, issueId, null, extras);
    }

    private void openFromKiosk(File folder) throws Exception {
        // Every kiosk-opened issue in these tests uses the id issue1 and no history.
        open(kioskIntent(folder, "issue1", null));
        // open only waits for a layout container; one more idle lets pending frames and posted
        // work run.
        idle();
    }

    private void waitForPage(int article, int page) throws InterruptedException {
        // At most 30 idles; the asserts after the loop then report which index is still off.
        for (int i = 0; i < 30 && (reader.getCurrentArticleIndex() != article || reader.getCurrentPageIndex() != page); i++) {
            idle();
        }
        assertEquals(article, reader.getCurrentArticleIndex());
        assertEquals(page, reader.getCurrentPageIndex());
    }

    private static void replace(File file, String from, String to) throws Exception {
        // Read as UTF-8 and written back through ReaderTestIssues.write; String.replace changes
        // every occurrence, and a missing target leaves the text unchanged without any error.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        ReaderTestIssues.write(file, text.replace(from, to));
    }

    @Test
    public void aTurnedPageIsSentToTheCollectorTheIssueNames() throws Exception {
        // read from a reader that ends for it (a modal AVE's read): this one's statistics go through a StatController of its own
        openFromKiosk(ReaderTestIssues.magIssue(tmp.newFolder("before")));
        // A second copy of the same issue, in its own folder, gets the statistics settings written
        // below.
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // The recording server answers with status 200 and keeps the requests it gets;
        // try-with-resources closes it when the test ends.
        try (RecordingHttpServer collector = new RecordingHttpServer(200, null)) {
            // the issue's documentInfo.proj names its AT Internet collector
            String info = new String(Files.readAllBytes(new File(issue, "documentInfo.xml").toPath()), StandardCharsets.UTF_8);
            // The stats element is added just before the closing documentInfo tag and points the
            // collector at the recording server's /hit path.
            ReaderTestIssues.write(new File(issue, "documentInfo.proj"), info.replace("</documentInfo>",
                    "<stats type=\"2\" subDomain=\"" + collector.url("/hit") + "\" siteId=\"100\" subsiteId=\"2\" pagePattern=\"%n_%p\"/></documentInfo>"));
            // Opened in the modal AVE order: the reader on the "before" folder finishes and
            // pauses, this one starts, then the first is stopped and destroyed.
            openForModalAVE(kioskIntent(issue, "issue1", null));
            idle();
            reader.goToNextPage();
            waitForPage(0, 1);
            // Waits on the collector for a request holding that page parameter; on failure the
            // message lists every request recorded.
            assertTrue(collector.requests.toString(), collector.await("p=One_1-2-"));
        }
    }

    @Test
    public void theSummaryItemGoesToTheSummaryArticle() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // Marks article a2 as the summary, so the action has a summary article to reach;
        // waitForPage then expects article index 1, page 0.
        replace(new File(issue, "document.xml"), "<article id=\"a2\" title=\"Two\">", "<article id=\"a2\" title=\"Two\" summary=\"1\">");
        openFromKiosk(issue);
        // Menu actions are dispatched straight by id, with a null view and item.
        activity.onMenuAction(null, 7, null);
        waitForPage(1, 0);
        // Moving to the summary must leave the reader open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theScreenshotItemSavesAClipToTheKiosksClippings() throws Exception {
        openFromKiosk(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 24, null);
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(KioskClippingActivity.class.getName(), started.getComponent().getClassName());

        // The clipping screen is built from the very intent the reader started, so it gets the
        // reader's extras.
        KioskClippingActivity clipping = Robolectric.buildActivity(KioskClippingActivity.class, started).setup().get();
        clipping.onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);
        assertTrue(clipping.isFinishing());
        String folder = ClippingToolActivity.getOutputClippingMediaDirectory(clipping).getAbsolutePath();
        // The clip is read back through the clipping browser's controller for the output folder;
        // the first file there must be the clip, and both its jpg and its thumbnail must exist on
        // disk.
        ClippingClip clip = (ClippingClip) ClippingBrowserController.getControlerFormPath(clipping, folder).getMainDirectory().getFiles().get(0);
        assertTrue(new File(folder, clip.getFileName() + ".jpg").isFile());
        assertTrue(new File(clip.getThumbnailPath()).isFile());
    }

    @Test
    public void aClipRenamedInABrowserMadeAgainIsRenamedOnce() throws Exception {
        openFromKiosk(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 24, null);
        KioskClippingActivity clipping = Robolectric.buildActivity(KioskClippingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        clipping.onTakePicture(ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE);
        String folder = ClippingToolActivity.getOutputClippingMediaDirectory(clipping).getAbsolutePath();
        // the clippings screen leaves (ClippingFragment.onStop) and is shown again (onCreateView)
        ClippingBrowserController.getControlerFormPath(clipping, folder).destroyController();
        // A controller fetched again for the same path after destroyController stands for the
        // clippings screen made again.
        ClippingClip clip = (ClippingClip) ClippingBrowserController.getControlerFormPath(clipping, folder).getMainDirectory().getFiles().get(0);
        // a name typed on the clip's item, dispatched as ClippingFileItem does
        List<Boolean> renamed = new ArrayList<>();
        // perform delivers the event to each registered OnClippingActionListener, and each answer
        // is recorded, so a single true shows exactly one listener renamed the clip; a listener
        // left over from the first controller would add a second entry.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnClippingActionListener>(OnClippingActionListener.class) {
            @Override
            public void dispatch(OnClippingActionListener listener) {
                renamed.add(listener.renameFileTo(clip, "alps"));
            }
        });
        assertEquals(Collections.singletonList(true), renamed);
    }

    @Test
    public void theReflowNextGenItemShowsTheReflowApplication() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // Adds a webReflow reader entry and the page it serves, so the reflow reader has an
        // application to load.
        replace(new File(issue, "documentInfo.xml"), "</readers>", "<reader id=\"wr\" type=\"webReflow\" fileName=\"reflow.json\"/></readers>");
        ReaderTestIssues.write(new File(issue, "webReflow/index.html"), "<html>reflow app</html>");
        openFromKiosk(issue);
        activity.onMenuAction(null, 30, null);
        idle();
        // child returns the first match, depth first, or null; a null layout fails at the next
        // lookup.
        ReflowNextGenLayout layout = child(activity.getRootLayout(), ReflowNextGenLayout.class);
        WebView web = child(layout, WebView.class);
        // The shown web view must be the service's own instance, not a copy.
        assertSame(ReflowNextGenServiceImpl.getInstance().getWebView(), web);
        assertTrue(web.isShown());
        // the application is served on loopback
        String served = "http://localhost:8888/index.html#/" + Locale.getDefault().getLanguage() + "/";
        // The URL is loaded after some frames, so the loop idles up to 30 times before the assert.
        for (int i = 0; i < 30 && !served.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            idle();
        }
        assertEquals(served, shadowOf(web).getLastLoadedUrl());
        // Fetched over a real socket to prove that the served bytes are the file written above.
        try (InputStream in = new URL("http://localhost:8888/index.html").openStream()) {
            assertEquals("<html>reflow app</html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void theGalleryItemOpensTheGallery() throws Exception {
        // The gallery controller lives for the whole process, so one left by an issue opened
        // earlier is released before this issue's gallery is built.
        if (GalleryControler.getInstance() != null) {
            GalleryControler.release(); // the gallery of an issue opened before in this process
        }
        openFromKiosk(ReaderTestIssues.galleryIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 19, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        // The gallery screen must stay open once it is set up, so it accepted the issue's gallery.
        assertFalse(Robolectric.buildActivity(GalleryActivity.class, started).setup().get().isFinishing());
    }

    /** The gallery's strip, scrolled to its end, still shows its items once its list shrinks. */
    @Test
    public void theGalleryStripShowsItsItemsAfterItsListShrinks() {
        Context context = RuntimeEnvironment.getApplication();
        // Twenty items of 100 by 50 pixels in a 500-pixel strip: five fit at once, the 10000-pixel
        // scroll moves to the end, then indices 5 to 19 are removed, leaving five items.
        List<String> images = new ArrayList<>(Collections.nCopies(20, "image"));
        // Each call returns a new fixed-size view and ignores convertView, so the child count
        // depends only on how many items fit and exist.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = new View(context);
                item.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                return item;
            }
        };
        GalleryAbsSpinner strip = new GalleryAbsSpinner(context);
        strip.setGalleryType(GalleryAbsSpinner.HORIZONTAL_LIST_VIEW);
        strip.setCenterItemSelected(false);
        strip.setAdapter(adapter);
        strip.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 500, 100);
        strip.scrollByPixel(10000);
        images.subList(5, 20).clear();
        adapter.notifyDataSetChanged();
        strip.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 500, 100);
        // All five remaining items must be laid out, so the strip has pulled back from its
        // scrolled position.
        assertEquals(5, strip.getChildCount());
    }

    /** A gallery sorted by author gives each author the group of its place among the authors. */
    @Test
    public void theGalleryGivesTheThirdAuthorTheThirdGroup() {
        // Three empty groups and four images by authors C, A, B and A; sorted by author, the
        // distinct authors run A, B, C, so C is third and must map to the group at index 2.
        AVEGallery gallery = new AVEGallery("gallery");
        gallery.setGalleryDescription(new AVEGalleryDescription());
        for (int i = 0; i < 3; i++) {
            gallery.getGalleryDescription().addAveGroup(new AVEGalleryGroup());
        }
        for (String author : new String[] {"C", "A", "B", "A"}) {
            LEImageDescription image = new LEImageDescription();
            image.setDataAuthor(author);
            gallery.addImageDescription(image);
        }
        gallery.sortImagesBy("author");
        assertSame(gallery.getGalleryDescription().getGroups().get(2), gallery.getGroupOf("C"));
    }

    @Test
    public void theTextZoomItemsResizeTheResizableText() throws Exception {
        openFromKiosk(ReaderTestIssues.onePageIssue(tmp.newFolder("issue"),
                "<textResizable id=\"trs\" x=\"0\" y=\"0\" width=\"200\" height=\"40\"><url>http://example.invalid/t</url></textResizable>"));
        // find waits until the page has loaded the element on its background thread.
        LETextResizable text = (LETextResizable) find("trs");
        // Two presses of action 23 and one of 22 must leave the zoom at 1.1, checked to within
        // 0.001.
        activity.onMenuAction(null, 23, null);
        activity.onMenuAction(null, 23, null);
        activity.onMenuAction(null, 22, null);
        assertEquals(1.1f, text._currentZoom, 0.001f);
    }

    /** Reads the issue at its second page and quits: the kiosk logs the history the reader hands back, and gives it to the next read. */
    private Intent readTheSecondPage(File issue, String issueId) throws Exception {
        ReadingHistoryData history = new ReadingHistoryData();
        // The history is prepared as the kiosk prepares it before launching the reader, tied to
        // this issue id and source s1.
        history.prepareForReaderLaunch(issueId, "s1", 1000L, 0L, null, null);
        open(kioskIntent(issue, issueId, history));
        reader.goToNextPage();
        waitForPage(0, 1);
        // Action 11 runs only once annotations are initialized, and the reopen test reads its
        // effect back from the annotations.
        annotationsLoaded();
        activity.onMenuAction(null, 11, null);
        // finish sets the result intent; the history comes back under the same extra key it went
        // in with.
        activity.finish();
        ReadingHistoryData back = (ReadingHistoryData) shadowOf(activity).getResultIntent().getSerializableExtra("ExtraOptionReadingHistoryData");
        // close tears the activity down; controller is cleared so the base class's @After does not
        // close it a second time.
        close();
        controller = null;
        // A new kiosk intent carries the returned history into the next open.
        return kioskIntent(issue, issueId, back);
    }

    private AnnotationsManager annotationsLoaded() throws InterruptedException {
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        // Annotations load in the background; at most 30 idles, and the manager is returned
        // whether or not it finished.
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        return annotations;
    }

    @Test
    public void aReopenWithItsReadingHistoryLandsOnTheSavedPageWithItsQuickActionsAndTheIssuesBookmark() throws Exception {
        open(readTheSecondPage(ReaderTestIssues.magIssue(tmp.newFolder("issue")), "issue6"));
        // The reopened reader must land on article 0, page 1, the page the first read left.
        waitForPage(0, 1);
        assertNotNull(child(activity.getRootLayout(), ActionButtonsView.class));
        // the bookmark keeps the kiosk's issue id
        List<IAnnotation> bookmarks = annotationsLoaded().getBookmarks();
        assertEquals(1, bookmarks.size());
        // The bookmark carries the kiosk's id issue6, not the issue1 used elsewhere.
        assertEquals("issue6", bookmarks.get(0).getIssueId());
    }

    @Test
    public void theToolbarShowsTheDocumentsTitleAndTheArticle() throws Exception {
        openFromKiosk(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        // The toolbar is looked up in the glasspane; its title comes from the document and its
        // subtitle from the current article.
        Toolbar toolbar = child(activity.getGlasspane(), Toolbar.class);
        assertEquals("Test issue", String.valueOf(toolbar.getTitle()));
        assertEquals("One", String.valueOf(toolbar.getSubtitle()));
        // Jumping to the second article must change the subtitle once that page is reached.
        reader.goToPageInArticle(1, 0);
        waitForPage(1, 0);
        assertEquals("Two", String.valueOf(toolbar.getSubtitle()));
    }
}
