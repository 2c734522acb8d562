package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.OnStartGuidedReadingListener;
import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToMarker;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.afdptemplatenextgen.StartHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Guided reading, paging modes and the remaining actions in the ReaderView the reader activity builds. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderEngineMoreJobsTest extends ReaderActivityTestBase {

    @Override
    protected void open(File issue) throws Exception {
        super.open(issue);
        idle();
    }

    /**
     * A PDF-reader issue of two image pages. Page 1 holds a smart reading motion ("711") over the scenes s1
     * (top left, two shots side by side) and s2 (bottom right); page 2 a smart zooming motion ("730") over
     * s3 in the middle.
     */
    private File guidedIssue(String extraDocumentAttributes) throws Exception {
        File issue = tmp.newFolder("guided");
        ReaderTestIssues.write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"PDF\" fileName=\"document.xml\" startReader=\"1\" orientations=\"V\"/>"
                + "</readers><document><title>Guided</title><author>Tester</author></document></documentInfo>");
        ReaderTestIssues.write(new File(issue, "document.xml"), "<document canZoom=\"1\" zoomMax=\"4\"" + extraDocumentAttributes + "><pages>"
                + "<page pageId=\"1\" id=\"p1\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>"
                + "<page pageId=\"2\" id=\"p2\" fileName=\"p2.png\" width=\"768\" height=\"1024\"/>"
                + "</pages><structure><page pageId=\"1\">"
                + "<scene id=\"s1\" x=\"0.02\" y=\"0.02\" width=\"0.7\" height=\"0.2\">"
                + "<shot id=\"h1\" type=\"610\" x=\"0\" y=\"0\" width=\"0.3\" height=\"0.3\"/>"
                + "<shot id=\"h2\" type=\"610\" x=\"0.7\" y=\"0.7\" width=\"0.3\" height=\"0.3\"/></scene>"
                + "<scene id=\"s2\" x=\"0.6\" y=\"0.8\" width=\"0.38\" height=\"0.18\">"
                + "<shot id=\"h3\" type=\"610\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></scene>"
                + "</page><page pageId=\"2\">"
                + "<scene id=\"s3\" x=\"0.4\" y=\"0.45\" width=\"0.2\" height=\"0.1\">"
                + "<shot id=\"h4\" type=\"600\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></scene>"
                + "</page>"
                + "<reader type=\"711\" scene_list=\"s1,s2\"><smartReading/></reader>"
                + "<reader type=\"730\" scene_list=\"s3\"><smartZooming/></reader>"
                + "</structure><structure_info/></document>");
        return issue;
    }

    private ReadingMotion motionOfType(LayoutContainer page, String type) {
        for (ReadingMotion motion : page.getPageModel().getReadingMotions()) {
            if (type.equals(motion.getType())) {
                return motion;
            }
        }
        return null;
    }

    @Test
    public void smartReadingMovesThroughThePageScenes() throws Exception {
        open(guidedIssue(""));
        LayoutContainer page = reader.getCurrentLayoutContainer();
        INavigationManager manager = reader.getNavigationManager();
        assertNotNull(motionOfType(page, "711"));

        // what the end of a scroll runs: the page finds the reading motion in view
        assertTrue(page.detectReadingMotion());
        assertEquals("711", manager.getDetectedReadingMotion().getType());

        final List<ReadingZone> zones = new ArrayList<>();
        SmartNavigator navigator = (SmartNavigator) manager.getNavigator();
        navigator.setOnReadingMotionChangedListener((zone, rect, zoom) -> zones.add(zone));
        manager.start("711", SmartNavigator.NavigationDirection.NONE, false);
        idle();
        assertTrue(manager.isRunning());
        assertTrue(page.getScale() > 1);
        navigator.next();
        idle();

        assertEquals(2, zones.size());
        assertTrue(zones.get(0).getZone().origin.y < 0.5);
        assertTrue(zones.get(1).getZone().origin.y > 0.5);
    }

    @Test
    public void everyGuidedReadingListenerHearsTheStartedReadingMotion() throws Exception {
        open(guidedIssue(""));
        final List<String> heard = new ArrayList<>();
        OnStartGuidedReadingListener first = motion -> heard.add("first " + motion.getType());
        OnStartGuidedReadingListener second = motion -> heard.add("second " + motion.getType());
        DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, first);
        DispatchListenersManager.getInstance().addListener(OnStartGuidedReadingListener.class, second);

        INavigationManager manager = reader.getNavigationManager();
        assertTrue(reader.getCurrentLayoutContainer().detectReadingMotion());
        // as smartReadingMovesThroughThePageScenes does: the shared navigator's zone listener is this test's, not a closed reader's page's
        ((SmartNavigator) manager.getNavigator()).setOnReadingMotionChangedListener((zone, rect, zoom) -> { });
        manager.start("711", SmartNavigator.NavigationDirection.NONE, false);
        idle();
        assertEquals("[first 711, second 711]", heard.toString());
    }

    @Test
    public void smartZoomingZoomsOnTheTouchedScene() throws Exception {
        open(guidedIssue(""));
        reader.goToNextArticle();
        idle();
        LayoutContainer page = reader.getCurrentLayoutContainer();
        INavigationManager manager = reader.getNavigationManager();
        Constants.Point middle = new Constants.Point(page.getWidth() / 2d, page.getHeight() / 2d);
        assertEquals("730", page.getReadingMotion(middle).getType());

        manager.start("730", page, middle);
        idle();
        assertTrue(manager.isRunning());
        Constants.Rect zone = manager.getNavigator().getCurrentRZ().getZone();
        assertEquals(0.5, zone.origin.x + zone.size.width / 2, 0.05);
        assertEquals(0.5, zone.origin.y + zone.size.height / 2, 0.05);
        assertTrue("scale " + page.getScale(), page.getScale() > 1);
    }

    @Test
    public void smartComicsMovesThroughTheShotsOfAScene() throws Exception {
        open(guidedIssue(""));
        LayoutContainer page = reader.getCurrentLayoutContainer();
        INavigationManager manager = reader.getNavigationManager();
        // comics reading motions come as "712" (as the paneling model makes them)
        motionOfType(page, "711").setType("712");

        assertTrue(page.detectReadingMotion());
        manager.start("712", SmartNavigator.NavigationDirection.FORWARD, false);
        idle();
        assertTrue(manager.isRunning());
        assertEquals("s1", manager.getNavigator().getCurrentRZ().getSceneID());
        double sceneScale = page.getScale();

        manager.getNavigator().next(); // first shot, on the left
        idle();
        double firstShotX = page.getBounds().origin.x;
        assertTrue("scale " + sceneScale + " -> " + page.getScale(), page.getScale() > sceneScale);
        manager.getNavigator().next(); // second shot, on the right
        idle();
        assertEquals("s1", manager.getNavigator().getCurrentRZ().getSceneID());
        assertTrue("x " + firstShotX + " -> " + page.getBounds().origin.x, page.getBounds().origin.x < firstShotX);
        manager.getNavigator().next(); // next scene
        idle();
        assertEquals("s2", manager.getNavigator().getCurrentRZ().getSceneID());
    }

    @Test
    public void actionsGoToPagesAndAnchors() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        AveActionController actions = reader.getAveActionController();

        AveActionGoToArticle goToPage = new AveActionGoToArticle();
        goToPage.setSinglePageId("p2");
        actions.onAveActionHappened(null, goToPage);
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(1, reader.getCurrentPageIndex());

        AveActionGoToAnchor goToAnchor = new AveActionGoToAnchor();
        goToAnchor.setAnchorName("p3");
        actions.onAveActionHappened(null, goToAnchor);
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
        assertEquals(0, reader.getCurrentPageIndex());
    }

    @Test
    public void actionsOpenElementsFullScreenAndTheWeb() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        AveActionController actions = reader.getAveActionController();
        LayoutElement<?> image = reader.getCurrentLayoutContainer().getLayoutElements().get(0);
        assertEquals("ip1", image.getLayoutElementDescription().getID());

        AveActionDescription fullscreen = AveActionDescription.createActionDescription("collectionShowFullScreen");
        fullscreen.setContentId("ip1");
        actions.onAveActionHappened(null, fullscreen);
        assertEquals(LEImageFullScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the image's own action, as the issue gives it
        actions.onAveActionHappened(image, image.getLayoutElementDescription().getAllAveActions().get(0));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(LEWebViewFullScreenActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://example.invalid/more", page.getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
    }

    /** A finger drag over the reader from one x to another (fractions of its width), in 10 moves of 20 ms. */
    private void drag(float fromX, float toX) throws InterruptedException {
        View well = EventWellLayout.getInstance(activity);
        float y = well.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        well.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * well.getWidth(), y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = (fromX + (toX - fromX) * i / 10f) * well.getWidth();
            well.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        well.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, toX * well.getWidth(), y, 0));
        idle();
    }

    @Test
    public void aSwipeTurnsThePageAndAShortDragSnapsBack() throws Exception {
        open(guidedIssue(""));
        LayoutContainer first = reader.getCurrentLayoutContainer();
        drag(0.5f, 0.45f);
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(first, reader.getCurrentLayoutContainer());
        drag(0.9f, 0.1f);
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    @Test
    public void rightToLeftDocumentsTurnTheOtherWay() throws Exception {
        open(guidedIssue(" rightToLeft=\"1\""));
        drag(0.9f, 0.1f);
        assertEquals(0, reader.getCurrentArticleIndex());
        drag(0.1f, 0.9f);
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    @Test
    public void pdfReaderPagesZoomAndScroll() throws Exception {
        open(guidedIssue(""));
        LayoutContainer page = reader.getCurrentLayoutContainer();
        page.setScaleFactor(2, page.getWidth() / 2d, page.getHeight() / 2d, false);
        idle();
        assertEquals(2, page.getScale(), 0.01);
        double x = page.getBounds().origin.x;
        drag(0.6f, 0.4f);
        assertTrue("x " + x + " -> " + page.getBounds().origin.x, page.getBounds().origin.x < x);
        assertEquals(0, reader.getCurrentArticleIndex());
    }

    /** A PDF-reader issue whose first article is a spread of two pages, then a single page. */
    private File spreadIssue() throws Exception {
        File issue = tmp.newFolder("spread");
        ReaderTestIssues.write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"PDF\" fileName=\"document.xml\" startReader=\"1\"/>"
                + "</readers><document><title>Spread</title><author>Tester</author></document></documentInfo>");
        ReaderTestIssues.write(new File(issue, "document.xml"), "<document canZoom=\"1\" zoomMax=\"4\"><pages>"
                + "<spread pageId=\"1\" id=\"sp1\" width=\"1536\" height=\"1024\">"
                + "<page pageId=\"1a\" id=\"p1\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>"
                + "<page pageId=\"1b\" id=\"p2\" fileName=\"p2.png\" width=\"768\" height=\"1024\"/></spread>"
                + "<page pageId=\"2\" id=\"p3\" fileName=\"p3.png\" width=\"768\" height=\"1024\"/>"
                + "</pages><structure_info/></document>");
        return issue;
    }

    @Test
    public void spreadsArePagedThroughInPortraitAndShownWholeInLandscape() throws Exception {
        open(spreadIssue());
        assertEquals(2, reader.getCurrentLayoutContainer().getNumberOfPagesInSpread());
        reader.goToNextPage();
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(1, reader.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        controller.pause().stop().destroy();

        RuntimeEnvironment.setQualifiers("+land");
        open(new File(tmp.getRoot(), "spread"));
        reader.goToPageInArticle(0, 0);
        idle();
        reader.goToNextPage();
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    /**
     * A Mag issue of one page: an image "ip1", a collection "ic1" of three images (full screen allowed), a sublayout "sl1" of two
     * pages (the marker "m2" on the second), and a label "t1".
     */
    private File elementsIssue() throws Exception {
        File issue = tmp.newFolder("elements");
        ReaderTestIssues.write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"Mag\" fileName=\"document.xml\" startReader=\"1\" orientations=\"V\"/>"
                + "</readers><document><title>Elements</title><author>Tester</author></document></documentInfo>");
        StringBuilder collection = new StringBuilder("<imageCollection id=\"ic1\" x=\"0\" y=\"0\" width=\"300\" height=\"200\" fullScreen=\"1\">");
        for (int i = 1; i <= 3; i++) {
            collection.append("<image id=\"c").append(i).append("\" x=\"0\" y=\"0\" width=\"300\" height=\"200\"><fileSource path=\"pages/c")
                    .append(i).append(".png\"/></image>");
        }
        collection.append("</imageCollection>");
        ReaderTestIssues.write(new File(issue, "document.xml"), "<document><infos><layouts><layout id=\"port\" width=\"768\" height=\"1024\"/></layouts></infos>"
                + "<articles><article id=\"a1\" title=\"One\"><layouts><layout id=\"port\"><page id=\"p1\" index=\"0\">"
                + "<image id=\"ip1\" x=\"0\" y=\"0\" width=\"768\" height=\"1024\"><fileSource path=\"pages/p1.png\"/></image>"
                + collection
                + "<subLayout id=\"sl1\" x=\"0\" y=\"400\" width=\"300\" height=\"200\">"
                + "<page width=\"300\" height=\"200\"><frame id=\"f1\" x=\"0\" y=\"0\" width=\"300\" height=\"200\"/></page>"
                + "<page width=\"300\" height=\"200\"><marker id=\"mk2\" name=\"m2\" x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></page>"
                + "</subLayout>"
                + "<label id=\"t1\" x=\"0\" y=\"650\" width=\"300\" height=\"50\">Old text</label>"
                + "</page></layout></layouts></article></articles></document>");
        return issue;
    }

    @Test
    public void actionsChangeTheContentIndexGoToMarkersReachGenericElementsAndCapturePhotos() throws Exception {
        open(elementsIssue());
        AveActionController actions = reader.getAveActionController();

        AveActionChangeContentIndex change = new AveActionChangeContentIndex();
        change.setContentId("ic1");
        change.setIndex(2);
        actions.onAveActionHappened(null, change);
        idle();
        assertEquals(2, find("ic1").getContentIndex());
        change.setDirection(AveActionChangeContentIndex.Direction.PREVIOUS);
        actions.onAveActionHappened(null, change);
        idle();
        assertEquals(1, find("ic1").getContentIndex());

        AveActionGoToMarker goToMarker = new AveActionGoToMarker();
        goToMarker.setContentId("sl1");
        goToMarker.setMarkerId("m2");
        actions.onAveActionHappened(null, goToMarker);
        idle();
        assertEquals(1, find("sl1").getContentIndex());

        // a generic action unknown to the controller is handed to its element
        AveGenAction setText = new AveGenAction("setText");
        setText.setContentId("t1");
        setText.setActionXml("<action name=\"setText\"><actionData text=\"Hello generic\"/></action>");
        actions.onAveActionHappened(null, setText);
        idle();
        WebView text = null;
        LayoutElement<?> label = find("t1");
        for (int i = 0; i < label.getChildCount(); i++) {
            if (label.getChildAt(i) instanceof WebView) {
                text = (WebView) label.getChildAt(i);
            }
        }
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Hello generic"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AveActionPhotoCapture capture = new AveActionPhotoCapture();
        capture.setContentId("ip1");
        actions.onAveActionHappened(null, capture);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraCaptureActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getFloatExtra("LayoutElementVRatio", 0) > 0);
    }

    @Test
    public void aCollectionOpensFullScreenAndTheShownPictureComesBackToThePage() throws Exception {
        open(elementsIssue());
        gesture("ic1", ITouchEventWell.GestureType.DoubleTap);
        ShadowActivity.IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LEImagesCollectionFullScreenActivity.class.getName(), full.intent.getComponent().getClassName());

        ActivityController<LEImagesCollectionFullScreenActivity> screen = Robolectric.buildActivity(LEImagesCollectionFullScreenActivity.class, full.intent).setup();
        idle();
        find(screen.get().getWindow().getDecorView(), Pager.class, new ArrayList<>()).get(0).goToArticle(2, false);
        idle();
        screen.get().onBackPressed();
        ShadowActivity back = shadowOf(screen.get());
        shadowOf(activity).receiveResult(full.intent, back.getResultCode(), back.getResultIntent());
        idle();
        assertEquals(2, find("ic1").getContentIndex());
    }

    @Test
    public void aDoubleTapOnAReadingMotionStartsGuidedReading() throws Exception {
        open(guidedIssue(""));
        INavigationManager manager = reader.getNavigationManager();
        assertFalse(manager.isRunning());
        View well = EventWellLayout.getInstance(activity);
        float x = 0.3f * well.getWidth();
        float y = 0.1f * well.getHeight(); // in the first scene of the page's reading motion
        long t = SystemClock.uptimeMillis();
        well.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        well.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        well.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        well.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(manager.isRunning());
        assertEquals("711", manager.getDetectedReadingMotion().getType());
    }

    @Test
    public void aPageCountsEachOfItsLoadedElementsOnce() throws Exception {
        File issue = ReaderTestIssues.onePageIssue(tmp.newFolder("issue"),
                "<frame id=\"f1\" x=\"0\" y=\"0\" width=\"200\" height=\"40\" color=\"#FF0000FF\"></frame>"
                + "<frame id=\"f2\" x=\"0\" y=\"40\" width=\"200\" height=\"40\" color=\"#00FF00FF\"></frame>"
                + "<image id=\"i1\" x=\"0\" y=\"80\" width=\"200\" height=\"40\"><fileSource path=\"pic.png\"/></image>");
        ReaderTestIssues.png(new File(issue, "pic.png"));
        open(issue);
        Page page = reader.getCurrentLayoutContainer().getPageModel();

        assertEquals(Status.LoadState.Loaded, page.getStatus().getState());
        assertEquals(3, page.getStatus().getNbLayoutElementLoaded());
    }
}
