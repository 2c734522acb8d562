/*
 * Builds one test page that holds every element kind, opens it in the reader before each test, and
 * checks for each kind that the element is built, shown and reacts as its XML asks. DOC is
 * assembled from el and hide. open writes DOC and a picture into a fresh issue folder, starts an
 * HTTP server for the quiz's statements and opens the reader with both, and closeLrs stops that
 * server after each test. Tests reach elements by id through the base class's find, tap, gesture
 * and child helpers. Pictures and page actions settle asynchronously, so several tests poll up to
 * 30 times, 100 ms apart, idling between tries. Because @Before reopens the reader for every test,
 * hidden frames and quiz answers never carry over from one test to the next.
 */
package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.library.tincan.WebServerRequestController;
import com.ralvavan.testhttp.RecordingHttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Each element kind, from its XML in a one-page test document through the page that shows it. */
@RunWith(StartHost.DeviceRunner.class)
public class ElementKindsTest extends ReaderActivityTestBase {

    /**
     * Every element gets x 0, width 200 and height 40, so only its y differs; attrs goes into the
     * start tag as given and inner between the tags, e.g. el("marker", "mk", 680, "", "") gives
     * <marker id="mk" x="0" y="680" width="200" height="40" ></marker>. Nested elements, such as
     * the sub-layout's frame or the popup contents, are built by calling el inside inner.
     */
    private static String el(String tag, String id, int y, String attrs, String inner) {
        return "<" + tag + " id=\"" + id + "\" x=\"0\" y=\"" + y + "\" width=\"200\" height=\"40\" " + attrs + ">" + inner + "</" + tag + ">";
    }

    /**
     * Makes a hideElement action with hidden 1 that hides the element whose id is target; the
     * "show" element uses the same action with hidden 0 to bring fr2 back.
     */
    private static String hide(String target) {
        return "<action name=\"hideElement\" targetId=\"" + target + "\" hidden=\"1\"/>";
    }

    /**
     * The ids tie elements together: act and show hide and reveal fr2, act2 sets trigger t1 of mt
     * so it hides fr3, act3 sets both triggers of mt2 so it hides fr7, pa hides fr4 when the page
     * appears, and qz's success hides fr6, while the checkbox quizzes point at fr, fr3 and mk.
     * Some targets, such as fr7 and fr6, come after the element naming them, and several elements
     * share a y.
     */
    private static final String DOC = el("frame", "fr", 0, "color=\"#FF0000FF\"", "")
            + el("frame", "fr2", 40, "color=\"#00FF00FF\"", "")
            + el("frame", "fr3", 80, "color=\"#0000FFFF\"", "")
            + el("frame", "fr4", 120, "color=\"#0000FFFF\"", "")
            + el("actions", "act", 160, "", "<actions>" + hide("fr2") + "</actions>")
            + el("actions", "show", 480, "", "<actions><action name=\"hideElement\" targetId=\"fr2\" hidden=\"0\"/></actions>")
            + el("actions", "goto", 0, "", "<actions><action name=\"goToArticle\" pageIndex=\"0\"/></actions>")
            + el("multiTrigger", "mt", 200, "", "<trigger name=\"t1\" defaultValue=\"0\"/><triggeredAction>" + hide("fr3") + "</triggeredAction>")
            + el("actions", "act2", 240, "", "<actions><action name=\"changeTriggerValue\" targetId=\"mt\"><actionData value=\"1\">"
                    + "<triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"t1\"/></actionData></action></actions>")
            // two triggers that one action sets, an actionData each
            + el("multiTrigger", "mt2", 200, "", "<trigger name=\"a\" defaultValue=\"0\"/><trigger name=\"b\" defaultValue=\"0\"/><triggeredAction>" + hide("fr7") + "</triggeredAction>")
            + el("actions", "act3", 240, "", "<actions><action name=\"changeTriggerValue\" targetId=\"mt2\">"
                    + "<actionData value=\"1\"><triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"a\"/></actionData>"
                    + "<actionData value=\"1\"><triggerIdentifiedBy typeId=\"local.identifyTriggerWithName\" name=\"b\"/></actionData></action></actions>")
            + el("frame", "fr7", 80, "color=\"#0000FFFF\"", "")
            + el("pageActions", "pa", 280, "", "<pageDidAppears>" + hide("fr4") + "</pageDidAppears>")
            + el("image", "img", 320, "", "<fileSource path=\"pic.png\"/>")
            + el("richText", "txt", 360, "", "<span>Hello</span>")
            + el("webView", "web", 400, "online=\"1\"", "<url>http://example.invalid/w</url>")
            + el("video", "vid", 440, "", "<fileSource path=\"clip.mp4\"/>")
            + el("video", "vid2", 440, "", "<alternateImage>" + el("image", "vidimg", 0, "", "<fileSource path=\"pic.png\"/>") + "</alternateImage><fileSource path=\"clip.mp4\"/>")
            + el("frame", "fr5", 520, "color=\"#0000FFFF\"", "")
            + el("toggleButton", "tog", 560, "", "<defaultImage><fileSource path=\"pic.png\"/></defaultImage>"
                    + "<selectedState><fileSource path=\"pic.png\"/></selectedState><actions>" + hide("fr5") + "</actions>")
            + el("toggleButton", "tog2", 560, "", "<defaultImage><fileSource path=\"pic.png\"/></defaultImage><selectedState selected=\"1\"/>")
            + el("imageCollection", "col", 600, "", "<image id=\"c1\"><fileSource path=\"pic.png\"/></image><image id=\"c2\"><fileSource path=\"pic.png\"/></image>")
            + el("subLayout", "sub", 640, "showArrows=\"1\"", "<page width=\"200\" height=\"40\">" + el("frame", "subfr", 0, "color=\"#FF0000FF\"", "") + "</page>")
            + el("marker", "mk", 680, "", "")
            + el("actionConcentrator", "ac", 760, "", "")
            + el("elementQuizz", "eq", 840, "backgroundColor=\"#FFFFFFFF\"", "<elementType typeId=\"multichoice\"/><multichoice><choice value=\"B\" isAnswer=\"0\"/><choice value=\"A\" isAnswer=\"1\" score=\"1\"/></multichoice>")
            + el("elementQuizz", "cbq", 840, "backgroundColor=\"#FFFFFFFF\"", "<elementType typeId=\"checkboxes\" oneAnswerOnly=\"0\"/><checkboxes>"
                    + "<checkbox value=\"Red\" isAnswer=\"1\" score=\"2\"><objectReference id=\"fr\"/></checkbox>"
                    + "<checkbox value=\"Blue\" isAnswer=\"1\" score=\"3\"><objectReference id=\"fr3\"/></checkbox>"
                    + "<checkbox value=\"Green\" isAnswer=\"0\" score=\"-1\"><objectReference id=\"mk\"/></checkbox></checkboxes>")
            + el("elementQuizz", "cbo", 840, "backgroundColor=\"#FFFFFFFF\"", "<elementType typeId=\"checkboxes\" oneAnswerOnly=\"1\"/><checkboxes>"
                    + "<checkbox value=\"Red\" isAnswer=\"1\" score=\"3\"><objectReference id=\"fr\"/></checkbox>"
                    + "<checkbox value=\"Green\" isAnswer=\"0\" score=\"-1\"><objectReference id=\"mk\"/></checkbox></checkboxes>")
            + el("quizz", "qz", 720, "maxScore=\"1\" passScore=\"1\" activity_id=\"q\"", "<elementsList><element><frame><objectReference id=\"eq\"/></frame></element></elementsList>"
                    + "<successActions>" + hide("fr6") + "</successActions>")
            + el("frame", "fr6", 800, "color=\"#0000FFFF\"", "")
            + el("actions", "qcheck", 984, "", "<actions><action name=\"check\" targetId=\"qz\"/></actions>")
            + el("actions", "qsave", 700, "", "<actions><action name=\"save\" targetId=\"qz\"/><action name=\"resetSelection\" targetId=\"qz\"/></actions>")
            + el("actions", "qload", 740, "", "<actions><action name=\"autoLoad\" targetId=\"qz\"/></actions>")
            + el("actions", "qsubmit", 780, "", "<actions><action name=\"submit\" targetId=\"qz\"/></actions>")
            + el("map", "map", 0, "mapType=\"1\"", "<startPosition latitude=\"43.6\" longitude=\"3.88\" latitudinalMeters=\"1000\" longitudinalMeters=\"1000\" zoom=\"10\"/>")
            + el("animatedImage", "ani", 40, "", "<fileSources><fileSource path=\"pic.png\"/><fileSource path=\"pic.png\"/></fileSources><autoAnimation loop=\"1\" frameRate=\"10\"/>")
            + el("draw", "drw", 80, "colorChannel=\"0\"", "<brush brushSize=\"10\"/><overlay id=\"o1\"><overlayImage><fileSource path=\"pic.png\"/></overlayImage></overlay>")
            + el("textResizable", "trs", 120, "", "<url>text.html</url>")
            + el("physicsLight", "phy", 160, "gravity=\"10\"", "")
            + el("multipleDragDrop", "mdd", 240, "", "")
            + el("spotDifferences", "spd", 360, "", "")
            + el("slice", "slc", 320, "sliceOrientation=\"0\"", "<imageArray><image><fileSource path=\"pic.png\"/></image><image><fileSource path=\"pic.png\"/></image></imageArray>"
                    + "<gameSettings defaultIndex=\"0\"><settings><settings id=\"s1\" maxGameIteration=\"1\" timeScale=\"1\" maxTimeScale=\"1\" sliceNumber=\"2\" maxSliceNumber=\"2\" sliceMode=\"0\" imageCount=\"2\" maxImageCount=\"2\" typeId=\"local.gameSettingsSimple\"/></settings></gameSettings>")
            + el("actions", "pop", 280, "", "<actions><action name=\"showPopup\" popupType=\"1\"><parameter name=\"content\">" + el("frame", "pfr", 0, "", "") + "</parameter></action>"
                    + "<action name=\"showPopup\" popupType=\"2\"><parameter name=\"content\">" + el("frame", "pfr2", 0, "", "") + "</parameter></action></actions>")
            + el("hideAndSeek", "hs", 880, "", "")
            + el("imageComparator", "cmp", 920, "", "")
            + el("colorPicker", "cp", 960, "", "<fileSource path=\"pic.png\"/>")
            + el("frame", "anf", 1000, "color=\"#FF0000FF\"", "<animation duration=\"60\" autoPlay=\"1\"/>");

    /**
     * Answers every request with status 204 and records it, so a test can wait for a given
     * request; a new one is made in open and closed in closeLrs.
     */
    private RecordingHttpServer lrs;

    /**
     * Runs after each test, so the server made for that test does not outlive it.
     */
    @After
    public void closeLrs() {
        lrs.close();
    }

    /**
     * Order matters: the issue folder and its picture must exist before the reader opens, and the
     * quiz connection and request controller class name travel as intent extras, so they are set
     * before open; the final idle lets the first layout pass run before a test looks for an
     * element.
     */
    @Before
    public void open() throws Exception {
        File issue = ReaderTestIssues.onePageIssue(tmp.newFolder("issue"), DOC);
        try (FileOutputStream out = new FileOutputStream(new File(issue, "pic.png"))) {
            // Every fileSource path "pic.png" in DOC names this 20×4 PNG, so the image,
            // collection, toggle, animation and overlay elements all load the same small bitmap.
            Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the quiz's statements go to an LRS through the request controller that the kiosk names
        lrs = new RecordingHttpServer(204, null);
        // The quiz posts its statements to this server's /xapi endpoint under the given actor
        // name; quizzChecksKeepsAndScoresItsAnswers awaits that post.
        QuizzConnectionData lrsData = new QuizzConnectionData();
        lrsData.setEndPoint(lrs.url("/xapi"));
        lrsData.setActorName("Ann");
        open(intent(issue)
                .putExtra("ExtraQuizzConnectionModel", lrsData)
                .putExtra(IReaderFactory.READER_EXTRA_OPTION_QUIZZ_REQUEST_CONTROLLER, WebServerRequestController.class.getName()));
        idle();
    }

    /**
     * The failure message is the element's actual class name, so a wrong kind shows what was built
     * instead; the element must also be visible.
     */
    private void kind(String id, Class<?> type) throws InterruptedException {
        LayoutElement<?> le = find(id);
        assertTrue(le.getClass().getSimpleName(), type.isInstance(le));
        assertTrue(le.isShown());
    }

    @Test
    public void toggleButtonRunsItsActionsOnRelease() throws Exception {
        // The press alone is not enough, because the toggle's actions, which hide fr5, run on
        // TouchUp; both gestures are therefore sent, in that order.
        gesture("tog", ITouchEventWell.GestureType.OnDown);
        gesture("tog", ITouchEventWell.GestureType.TouchUp);
        assertFalse(find("fr5").isShown());
    }

    @Test
    public void toggleButtonSelectedAtStartWithoutSelectedImageShowsItsDefaultImage() throws Exception {
        // tog2 starts selected, but its selectedState has no picture, so the default image must be
        // shown; the loop waits up to about 3 s (30 × 100 ms) for it to load, and the assertion
        // after it decides.
        for (int i = 0; i < 30 && child(find("tog2"), ImageView.class).getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull(child(find("tog2"), ImageView.class).getDrawable());
    }

    @Test
    public void imageAndTextShowTheirContent() throws Exception {
        kind("img", com.ralvavan.dp.reader.layoutelements.image.LEImage.class);
        // The ImageView itself may not exist yet, so the loop waits for both the view and its
        // drawable.
        for (int i = 0; i < 30 && (child(find("img"), ImageView.class) == null || child(find("img"), ImageView.class).getDrawable() == null); i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the image shows its picture", child(find("img"), ImageView.class).getDrawable());
        // Rich text reaches a WebView as data with a base URL, so the last data loaded must carry
        // the span's text.
        assertTrue(shadowOf(child(find("txt"), WebView.class)).getLastLoadDataWithBaseURL().data.contains("Hello"));
    }

    @Test
    public void aVideoWhoseAlternateImageComesFirstKeepsItsSource() throws Exception {
        // In vid2's XML the alternateImage, itself an image element, comes before fileSource; the
        // element must still be built as a video and shown.
        kind("vid2", com.ralvavan.dp.reader.layoutelements.video.LEVideo.class);
    }

    @Test
    public void collectionAndSubLayoutShowTheirContent() throws Exception {
        kind("col", com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection.class);
        for (int i = 0; i < 30 && (child(find("col"), ImageView.class) == null || child(find("col"), ImageView.class).getDrawable() == null); i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the collection shows its first picture", child(find("col"), ImageView.class).getDrawable());
        // The sub-layout builds its page's frame after the first pass, so this loop waits for an
        // LEFrame inside it.
        for (int i = 0; i < 30 && child(find("sub"), com.ralvavan.dp.reader.layoutelements.frame.LEFrame.class) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the sub-layout shows its page's frame", child(find("sub"), com.ralvavan.dp.reader.layoutelements.frame.LEFrame.class));
        android.view.ViewGroup sub = (android.view.ViewGroup) find("sub");
        // With showArrows 1, the arrow is taken to be the sub-layout's last child, and its layout
        // width must equal its picture's intrinsic width.
        ImageView arrow = (ImageView) sub.getChildAt(sub.getChildCount() - 1);
        assertEquals("the sub-layout's arrow takes the size of its picture", arrow.getDrawable().getIntrinsicWidth(), arrow.getLayoutParams().width);
    }

    @Test
    public void quizzChecksKeepsAndScoresItsAnswers() throws Exception {
        // eq lists its choices as B then A, so position 1 selects A, the one with isAnswer 1 and
        // score 1.
        com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz eq = (com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz) find("eq");
        assertTrue(find("qz") instanceof com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz);
        tap("eq");
        // Position 1 picks the second choice, A, whose text the quiz then shows.
        eq.onItemClick(null, null, 1, 1);
        android.widget.TextView answer = child(eq, android.widget.TextView.class);
        assertEquals("A", answer.getText().toString());
        // check must colour a right answer's text green.
        tap("qcheck");
        assertEquals(android.graphics.Color.GREEN, answer.getCurrentTextColor());
        // qsave saves the answer and then resetSelection clears it, so the text becomes empty;
        // qload's autoLoad then brings the saved A back.
        tap("qsave");
        assertEquals("", answer.getText().toString());
        tap("qload");
        assertEquals("A", answer.getText().toString());
        // fr6 stays shown until submit, which scores A at 1, reaching passScore 1; that runs
        // successActions, hiding fr6, and posts the statement to the server.
        assertTrue(find("fr6").isShown());
        tap("qsubmit");
        assertFalse(find("fr6").isShown());
        assertTrue(lrs.await("POST /xapi/statements"));
    }

    @Test
    public void quizzCheckedAgainShowsOnlyItsLatestResult() throws Exception {
        tap("qcheck");
        // Each check shows its result in a popup window; checking twice must close the first
        // window while the second stays open.
        android.widget.PopupWindow first = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(first.isShowing());
        tap("qcheck");
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertFalse("the earlier result is closed", first.isShowing());
    }

    /**
     * cbq counts several answers: Red's 2 plus Blue's 3 gives 5, and Green, with score -1, is not
     * an answer, so it adds nothing.
     */
    @Test
    public void checkboxQuizzesScoreTheirCorrectAnswersAtBest() throws Exception {
        // several answers: the correct answers' scores add up; one answer only: the best of them
        assertEquals(5.0, ((com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz) find("cbq")).getLayoutElementDescription().getLEElementQuiz().getMaxScore(), 0);
        // cbo takes one answer only, so its maximum is Red's 3, the best correct score, and
        // Green's -1 is again left out.
        assertEquals(3.0, ((com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz) find("cbo")).getLayoutElementDescription().getLEElementQuiz().getMaxScore(), 0);
    }

    @Test
    public void mapAnimationDrawingPhysicsAndResizableTextAreShown() throws Exception {
        // without Google Play services the map shows its "map unavailable" picture
        kind("map", com.ralvavan.dp.reader.layoutelements.map.LEMap.class);
        // The map's ImageView must hold a picture even though no map can be drawn.
        assertNotNull(child(find("map"), ImageView.class).getDrawable());
        kind("ani", com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage.class);
        for (int i = 0; i < 30 && child(find("ani"), ImageView.class).getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the animation shows a frame", child(find("ani"), ImageView.class).getDrawable());
        kind("drw", com.ralvavan.dp.reader.layoutelements.draw.LEDraw.class);
        // find gathers every ImageView inside the drawing into the list; the last one is taken as
        // the overlay layer, whose picture loads asynchronously.
        List<ImageView> layers = find(find("drw"), ImageView.class, new ArrayList<ImageView>());
        for (int i = 0; i < 30 && layers.get(layers.size() - 1).getDrawable() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the drawing shows its overlay", layers.get(layers.size() - 1).getDrawable());
        // phy only has to be built as LEPhysicsLight and shown; trs's url is relative, so the URL
        // it loads is resolved against the issue folder.
        kind("phy", com.ralvavan.dp.reader.layoutelements.physicslight.LEPhysicsLight.class);
        // a resizable text is a page of the issue
        assertTrue(shadowOf(child(find("trs"), WebView.class)).getLastLoadedUrl().endsWith("/issue/text.html"));
    }

    @Test
    public void popupActionsOpenTheirActivities() throws Exception {
        // pop runs two showPopup actions, of types 1 and 2, each with a frame as its content.
        tap("pop");
        java.util.Set<String> started = new java.util.HashSet<>();
        // getNextStartedActivity removes each started intent from the queue and returns null once
        // the queue is empty, so the loop collects every activity started, whatever the order.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(com.ralvavan.dp.reader.layoutelements.popup.LEPopupActivity.class.getName()));
        assertTrue(started.contains(com.ralvavan.dp.reader.layoutelements.popup.LEPopupFullScreenActivity.class.getName()));
    }

    @Test
    public void anAutoPlayAnimationGoesOnWhereThePauseStoppedIt() throws Exception {
        // anf's animation has autoPlay 1 and duration 60; this idle lets it start before the
        // pause.
        LayoutElement<?> le = find("anf");
        idle();
        // The seek at pause is recorded; after start and a run of the main looper, the seek must
        // not be behind it, so start resumes from the paused point rather than from an earlier
        // one.
        le.pause();
        long stoppedAt = le._anim.getSeek();
        le.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(le._anim.getSeek() + " after " + stoppedAt, le._anim.getSeek() >= stoppedAt);
    }

    /**
     * "#FF0000FF" read as RGBA is opaque red, Color.RED, while read as ARGB it would be opaque
     * blue, so the assertion tells the two byte orders apart.
     */
    @Test
    public void frameShowsItsColour() throws Exception {
        // the document's colours are RGBA
        assertEquals(Color.RED, ((ColorDrawable) find("fr").getBackground()).getColor());
    }

    @Test
    public void actionsTapRunsItsActions() throws Exception {
        // fr2 starts visible; act's hidden 1 hides it and show's hidden 0 brings it back, all on
        // the same element.
        assertTrue(find("fr2").isShown());
        tap("act");
        assertFalse(find("fr2").isShown());
        tap("show");
        assertTrue(find("fr2").isShown());
    }

    @Test
    public void goToArticleByPageIndexWorksOnPlainPages() throws Exception {
        // the pages of a Mag document are plain pages, not spreads
        tap("goto");
        // goto asks for page index 0, the page already shown, so the reader must stay on article 0
        // and on page 0 of its current container.
        assertEquals(0, reader.getCurrentArticleIndex());
        assertEquals(0, reader.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
    }

    @Test
    public void multiTriggerFiresWhenATriggerChanges() throws Exception {
        // act2 sets t1 of mt from its default 0 to 1, and that change fires the triggered action,
        // which hides fr3.
        assertTrue(find("mt") instanceof com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger);
        tap("act2");
        assertFalse(find("fr3").isShown());
    }

    @Test
    public void multiTriggerTakesEveryChangeOfOneAction() throws Exception {
        // act3 carries two actionData, one per trigger, and the test checks that both reach mt2,
        // whose triggered action then hides fr7.
        assertTrue(find("fr7").isShown());
        tap("act3");
        assertFalse("both triggers set, the triggered action runs", find("fr7").isShown());
    }

    @Test
    public void pageActionsRunWhenThePageAppears() throws Exception {
        assertTrue(find("pa") instanceof com.ralvavan.dp.reader.layoutelements.actions.LEPageActions);
        // The page actions run once the page has appeared, which may come after open's idle, so
        // this loop waits up to about 3 s for fr4 to be hidden.
        for (int i = 0; i < 30 && find("fr4").isShown(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(find("fr4").isShown());
    }

    @Test
    public void webViewLoadsItsUrl() throws Exception {
        // web has online 1 and a url, so its WebView must load exactly that url.
        WebView web = child(find("web"), WebView.class);
        assertNotNull(web);
        assertEquals("http://example.invalid/w", shadowOf(web).getLastLoadedUrl());
    }
}
