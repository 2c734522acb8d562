/*
 * More Robolectric tests of ReaderActivity. They cover opening an article in the reflow view and
 * sharing from it, the message shown after a request error, background indexing for search, a
 * wrong integrity hash, the help and settings panels, the gallery activities, PDF and image pages,
 * and the side toolbar. Most tests first write or change files of a generated test issue, open it,
 * trigger one feature, and then check the intent that was started, the views on screen or the
 * state of the reader and document. Each test works on its own temporary folder.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.dp.reader.gallery.GalleryControler;
import com.ralvavan.dp.reader.gallery.detail.GalleryDetailActivity;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.reflow.ReflowWebViewActivity;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.utils.share.ShareServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** More jobs of the reader UI: reflow, low connection, integrity check, quick actions. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderUiMoreJobsTest extends ReaderActivityTestBase {

    /** Adds readers (and their links from r1) to the test issue's documentInfo.xml. */
    private static void addReaders(File issue, String links, String readers) throws Exception {
        // The file is read as UTF-8, and the self-closing end of the reader that names toc.json is
        // replaced. The result opens that element, puts the links inside it, closes it and appends
        // the new readers. For example, `navigationDocument="toc.json"/>` becomes
        // `navigationDocument="toc.json"><link .../></reader><reader id="rf" .../>`. If the text
        // is not found, the file is written back unchanged.
        File info = new File(issue, "documentInfo.xml");
        String text = new String(Files.readAllBytes(info.toPath()), StandardCharsets.UTF_8);
        text = text.replace("navigationDocument=\"toc.json\"/>", "navigationDocument=\"toc.json\">" + links + "</reader>" + readers);
        ReaderTestIssues.write(info, text);
    }

    @Test
    public void aSceneOpensItsArticleInTheReflowView() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // This links scene s1 to article art7 in a reflowHTML reader whose engine folder is named
        // "engine".
        addReaders(issue, "<link target=\"rf\"><l source=\"s1\" target=\"art7\"/></link>",
                "<reader id=\"rf\" type=\"reflowHTML\" fileName=\"reflow.json\" templateName=\"templates\" engineName=\"engine\" engineType=\"1\"/>");
        ReaderTestIssues.write(new File(issue, "reflow.json"),
                "{\"sections\":[{\"articles\":[{\"id\":\"art7\",\"texts\":{\"title\":\"<b>Harbour</b> lights\"}}]}]}");
        open(intent(issue).putExtra("ExtraOptionReflowOuestFrance", true));

        // Titles lose their markup, so "<b>Harbour</b> lights" is listed as "Harbour lights".
        assertEquals("Harbour lights", activity.getReflowController().getTitles().get("art7"));
        activity.getReflowController().performGoToReflow("s1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReflowWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("art7", started.getStringExtra("ExtraTargetId"));
        // The intent carries the target article and the path of reflow.json.
        assertEquals(new File(issue, "reflow.json").getPath(), started.getStringExtra("ExtraIssueFilePath"));

        ReflowWebViewActivity reflow = Robolectric.buildActivity(ReflowWebViewActivity.class, started).setup().get();
        WebView web = find(reflow.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        // The web view loads from the app's reflow content provider, using the issue's path
        // followed by the engine folder name.
        assertEquals("content://" + reflow.getPackageName() + ".reflow_provider/" + issue.getPath() + "/engine",
                shadowOf(web).getLastLoadedUrl());

        // the article's share call from the reflow page goes to the mail app, or to its store page when it isn't installed
        reflow.shareContent("mail", "{\"subject\":\"Harbour lights\",\"body\":\"Read it\"}");
        Intent share = shadowOf(reflow).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        // The check accepts any VIEW intent whose data names the Gmail package.
        assertTrue(share.getDataString(), share.getDataString().contains(ShareServiceFactory.ShareServiceEnum.GMAIL.getPackageName()));
    }

    @Test
    public void aRequestErrorShowsTheTimeoutMessage() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        // This sends the request manager's error intent on the local broadcast bus.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RequestManager.INTENT_NAME_ERROR));
        idle();
        String message = activity.getString(com.ralvavan.framework.R.string.offline_loading_failed);
        boolean shown = false;
        // Every TextView is scanned. A match counts only if it has the exact message and is
        // actually shown.
        for (TextView text : find(activity.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            shown |= message.equals(String.valueOf(text.getText())) && text.isShown();
        }
        assertTrue(shown);
    }

    @Test
    public void anIssueWithoutASearchDatabaseIsIndexedInTheBackground() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        open(issue);
        Intent started;
        // Every started service is drained until the search service's intent turns up. If the
        // queue runs out first, started is null and the test fails on the next line.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !KioskSearchIntentService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(issue.getPath(), started.getStringExtra(KioskSearchIntentService.DOC_PATH));
        // The service must be given a result receiver to report back through.
        assertNotNull(started.getParcelableExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER));
    }

    @Test
    public void aWrongIntegrityHashClosesTheReader() throws Exception {
        // The activity is built directly instead of through open(), so the test can watch it
        // finish. The hash extra is one that the test expects the issue not to match.
        controller = Robolectric.buildActivity(ReaderActivity.class,
                intent(ReaderTestIssues.magIssue(tmp.newFolder("issue"))).putExtra("ExtraAndroidHash", "0123456789abcdef")).setup();
        activity = controller.get();
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            idle();
        }
        assertTrue(activity.isFinishing());
        // A reader that closes this way never creates its reader view.
        assertNull(activity.getReaderView());
    }

    @Test
    public void theHelpItemShowsTheGesturesPanel() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 3, null);
        idle();
        Glasspane.GlasspaneBar help = activity.getGlasspane().getBarByFeatureID(100);
        assertTrue(help.getBarState());
        // The gestures panel's table must have 5 rows.
        assertEquals(5, find(help.getView(), TableLayout.class, new ArrayList<>()).get(0).getChildCount());
    }

    @Test
    public void theSettingsPanelChangesThePageDisplay() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 2, null);
        idle();
        Glasspane.GlasspaneBar settings = activity.getGlasspane().getBarByFeatureID(101);
        assertTrue(settings.getBarState());
        Spinner mode = find(settings.getView(), Spinner.class, new ArrayList<>()).get(0);
        // Picking spinner position 2 must set the page display to SettingsBar.modeValues[2], so
        // the spinner positions follow the order of that array.
        mode.setSelection(2);
        idle();
        assertEquals(com.ralvavan.dp.reader.glasspane.SettingsBar.modeValues[2], activity.getAveDocument().getReaderSettings().getPageDisplay());
    }

    @Test
    public void theGalleryDetailPagerAndFullScreenPicturesOpen() throws Exception {
        File issue = ReaderTestIssues.galleryIssue(tmp.newFolder("issue"));
        // GalleryControler is used as a singleton here, through getInstance() and release(), so it
        // is cleared before the issue opens.
        if (GalleryControler.getInstance() != null) {
            GalleryControler.release(); // the gallery of an issue opened before in this process
        }
        open(issue);
        AveActionStartGallery detail = new AveActionStartGallery();
        // The test expects this action, with mode 2 and starter image g2, to start the detail
        // pager.
        detail.setMode(2);
        detail.setImageStarter("g2");
        reader.getAveActionController().onAveActionHappened(null, detail);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryDetailActivity.class.getName(), started.getComponent().getClassName());
        GalleryDetailActivity pager = Robolectric.buildActivity(GalleryDetailActivity.class, started).setup().get();
        assertFalse(pager.isFinishing());

        // The pager's full-screen button must start the full-screen list. Both activities must
        // still be running after setup.
        pager.onFullscreenButtonPressed();
        started = shadowOf(pager).getNextStartedActivity();
        assertEquals(LEImageListFullScreenActivity.class.getName(), started.getComponent().getClassName());
        LEImageListFullScreenActivity fullScreen = Robolectric.buildActivity(LEImageListFullScreenActivity.class, started).setup().get();
        assertFalse(fullScreen.isFinishing());
    }

    /**
     * Returns true when any element has the given type and a positive width. An element of the
     * right type that has not been laid out yet, with width 0, does not count.
     */
    private static boolean holds(List<LayoutElement<?>> elements, Class<?> type) {
        for (LayoutElement<?> element : elements) {
            if (type.isInstance(element) && element.getWidth() > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPdfPageIsLaidOutAndTheImagePageShows() throws Exception {
        // The test issue has a PDF first page and a PNG second page.
        open(ReaderTestIssues.pdfIssue(tmp.newFolder("pdf"), "p1.pdf", "p2.png"));
        idle();
        assertTrue(holds(reader.getCurrentLayoutContainer().getLayoutElements(), LEBackgroundPDF.class));

        reader.goToNextPage();
        // The page turn completes later, so the loop waits up to 30 rounds for global page index
        // 1.
        for (int i = 0; i < 30 && reader.getCurrentGlobalPageIndex() != 1; i++) {
            idle();
        }
        idle();
        assertTrue(holds(reader.getCurrentLayoutContainer().getLayoutElements(), LEImage.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSideToolbarShowsItsLayoutElement() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        ReaderTestIssues.png(new File(issue, "side.png"));
        // The side toolbar is given a size of 200, side 1, and content of one image element drawn
        // from side.png.
        ReaderTestIssues.write(new File(issue, "gui.xml"), "<gui><toolbars><sideToolbar size=\"200\" side=\"1\"><content>"
                + "<image id=\"side\" x=\"0\" y=\"0\" width=\"200\" height=\"400\"><fileSource path=\"side.png\"/></image>"
                + "</content></sideToolbar></toolbars></gui>");
        open(issue);
        // Feature 20 is toggled directly on the glasspane, and its bar must then be open with
        // exactly one image element inside.
        activity.getGlasspane().requestToggleFeatureWithAnimation(20, null);
        idle();
        Glasspane.GlasspaneBar side = activity.getGlasspane().getBarByFeatureID(20);
        assertTrue(side.getBarState());
        assertEquals(1, find(side.getView(), LEImage.class, new ArrayList<>()).size());
    }
}
