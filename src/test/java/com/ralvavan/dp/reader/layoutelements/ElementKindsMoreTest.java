package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEKaraoke;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.widgets.AnimatedImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The element kinds ElementKindsTest leaves out, from their XML in a one-page test document through the page that shows them. */
@RunWith(StartHost.DeviceRunner.class)
public class ElementKindsMoreTest extends ReaderActivityTestBase {

    private static String el(String tag, String id, int y, String attrs, String inner) {
        return "<" + tag + " id=\"" + id + "\" x=\"0\" y=\"" + y + "\" width=\"200\" height=\"40\" " + attrs + ">" + inner + "</" + tag + ">";
    }

    private static String at(String tag, String id, int x, int y, int w, int h, String attrs, String inner) {
        return "<" + tag + " id=\"" + id + "\" x=\"" + x + "\" y=\"" + y + "\" width=\"" + w + "\" height=\"" + h + "\" " + attrs + ">" + inner + "</" + tag + ">";
    }

    private static String hide(String target) {
        return "<action name=\"hideElement\" targetId=\"" + target + "\" hidden=\"1\"/>";
    }

    private static String run(String name, String target) {
        return "<actions><action name=\"" + name + "\" targetId=\"" + target + "\"/></actions>";
    }

    private static final String DOC = el("karaoke", "kar", 0, "channel=\"0\" autoPlay=\"0\" version=\"2.0\"", "<audio><fileSource path=\"sound.mp3\"/></audio>"
                    + el("pdf", "kpdf", 0, "pageIndex=\"0\"", "<fileSource path=\"doc.pdf\"/>")
                    + el("words", "kw", 0, "", "<word><rect x=\"0\" y=\"0\" width=\"10\" height=\"10\"/></word>")
                    + "<highlight><solidColor color=\"#FFFF00FF\"/></highlight>")
            + el("menubayard", "menu", 40, "type=\"0\"", "")
            + el("scroll", "scr", 80, "", "<page width=\"200\" height=\"40\">" + el("frame", "scrfr", 0, "color=\"#FF0000FF\"", "") + "</page>")
            + el("definition", "def", 120, "type=\"0\"", "<word>Word</word><definition>Meaning</definition>")
            + el("marker", "mk", 160, "name=\"m1\"", "<activateActions>" + hide("frm") + "</activateActions>")
            + el("frame", "frm", 200, "color=\"#0000FFFF\"", "")
            + el("motionComposer", "mc", 240, "online=\"1\"", "<url>http://example.invalid/m</url>")
            + el("label", "lbl", 280, "", "<span>Label</span>")
            + el("animatedImage", "ani", 320, "animDuration=\"1500\"", "<fileSources><fileSource path=\"pic.png\"/><fileSource path=\"pic.png\"/></fileSources>")
            + el("actions", "aniplay", 360, "", run("812", "ani"))
            + el("actions", "anipause", 400, "", run("814", "ani"))
            + el("actionConcentrator", "ac", 440, "", "<actionLists><actionList id=\"l1\">" + hide("frc") + "</actionList></actionLists>")
            + el("actions", "acrun", 480, "", "<actions><action name=\"run\" targetId=\"ac\"><actionData delay=\"3\"><actionId>l1</actionId></actionData></action></actions>")
            + el("frame", "frc", 520, "color=\"#0000FFFF\"", "")
            + el("pdf", "pdf", 560, "pageIndex=\"0\"", "<fileSource path=\"doc.pdf\"/>")
            + el("image", "imgfs", 600, "fullScreen=\"1\"", "<fileSource path=\"pic.png\"/>")
            + el("video", "vidfs", 640, "fullScreenOnly=\"1\" fullscreen=\"1\"", "<fileSource path=\"clip.mp4\"/>")
            + el("actions", "vidplay", 680, "", run("812", "vidfs"))
            + el("colorPicker", "cp", 720, "channel=\"3\"", "<fileSource path=\"pic.png\"/>")
            + el("hideAndSeek", "hs", 760, "", "<marker><fileSource path=\"pic.png\"/></marker>"
                    + "<model><objectReference id=\"hsimg\"/></model><spotTitle><objectReference id=\"hstitle\"/></spotTitle><spotCount><objectReference id=\"hscount\"/></spotCount>"
                    + "<items><item title=\"A\"><image><fileSource path=\"pic.png\"/></image><spots><spot><spot><objectReference id=\"spot1\"/></spot></spot></spots></item></items>"
                    + "<finishedActions>" + hide("frh") + "</finishedActions>")
            + el("actions", "spot1", 800, "", "<actions></actions>")
            + el("frame", "frh", 840, "color=\"#0000FFFF\"", "")
            + el("image", "hsimg", 880, "", "<fileSource path=\"pic.png\"/>")
            + el("richText", "hstitle", 920, "", "<span>title</span>")
            + el("richText", "hscount", 960, "", "<span>count</span>")
            + "<spotDifferences id=\"sd\" x=\"200\" y=\"0\" width=\"200\" height=\"80\">"
                    + "<marker><fileSource path=\"pic.png\"/></marker><diffCount><objectReference id=\"sdcount\"/></diffCount>"
                    + el("subLayout", "sda", 0, "", "<page width=\"200\" height=\"40\"></page>")
                    + el("subLayout", "sdb", 40, "", "<page width=\"200\" height=\"40\">"
                            + "<image id=\"d1\" x=\"0\" y=\"0\" width=\"50\" height=\"40\"><fileSource path=\"pic.png\"/></image></page>"
                            + "<spots><spot><spot><objectReference id=\"d1\"/></spot></spot></spots>")
                    + "<layout splitOrientation=\"0\"/><finishedActions>" + hide("frs") + "</finishedActions></spotDifferences>"
            + "<frame id=\"frs\" x=\"200\" y=\"80\" width=\"200\" height=\"40\" color=\"#0000FFFF\"></frame>"
            + el("richText", "sdcount", 1000, "", "<span>count</span>")
            // the comparator: two pictures before, so their strip of thumbnails is drawn
            + "<imageComparator id=\"cmp\" x=\"200\" y=\"200\" width=\"400\" height=\"200\" fullScreen=\"1\">"
                    + "<comparatorBefore><image><fileSource path=\"pic.png\"/><thumbSource path=\"pic.png\"/></image><image><fileSource path=\"pic.png\"/><thumbSource path=\"pic.png\"/></image></comparatorBefore>"
                    + "<comparatorAfter><image><fileSource path=\"pic.png\"/><thumbSource path=\"pic.png\"/></image></comparatorAfter></imageComparator>"
            // the slice game: its model image, chronometer (an animated image) and score, then the game
            + at("image", "slm", 600, 200, 160, 80, "", "<fileSource path=\"pic.png\"/>")
            + at("animatedImage", "slchr", 600, 280, 160, 40, "", "<fileSources><fileSource path=\"pic.png\"/><fileSource path=\"pic.png\"/></fileSources>")
            + at("richText", "slsc", 600, 320, 160, 40, "", "<span>0</span>")
            + at("slice", "sl", 400, 80, 360, 120, "sliceOrientation=\"0\"", "<imageArray><image><fileSource path=\"pic.png\"/></image><image><fileSource path=\"pic.png\"/></image></imageArray>"
                    + "<gameSettings defaultIndex=\"0\"><settings><settings id=\"g\" maxGameIteration=\"1\" timeScale=\"0.25\" maxTimeScale=\"0.25\" sliceNumber=\"2\""
                    + " maxSliceNumber=\"2\" sliceMode=\"1\" imageCount=\"2\" maxImageCount=\"2\" typeId=\"local.gameSettingsSimple\"/></settings></gameSettings>"
                    + "<chronometer><objectReference id=\"slchr\"/></chronometer><model><objectReference id=\"slm\"/></model><score><objectReference id=\"slsc\"/></score>"
                    + "<loseActions>" + hide("frl") + "</loseActions>")
            + at("frame", "frl", 600, 360, 160, 40, "color=\"#0000FFFF\"", "")
            + at("actions", "slstart", 600, 400, 160, 40, "", run("start", "sl"))
            // a drag and drop of two image items, each onto its own zone
            + at("image", "ia", 220, 440, 40, 40, "", "<fileSource path=\"pic.png\"/>")
            + at("image", "ib", 220, 520, 40, 40, "", "<fileSource path=\"pic.png\"/>")
            + at("frame", "za", 450, 440, 100, 100, "color=\"#00FF00FF\"", "")
            + at("frame", "zb", 450, 580, 100, 100, "color=\"#00FF00FF\"", "")
            + at("multipleDragDrop", "dd", 200, 420, 400, 300, "", "<dragItems>"
                    + "<dragItem title=\"A\"><cursor><objectReference id=\"ia\"/></cursor><actionZone score=\"1\" isCorrect=\"1\" mode=\"1\" title=\"ZA\">"
                    + "<objectReference id=\"za\"/><actions>" + hide("fra") + "</actions></actionZone>"
                    + "<actionZone score=\"0\" isCorrect=\"0\" mode=\"1\" title=\"ZB\" highlight=\"1\" highlightColor=\"#FF0000\"><objectReference id=\"zb\"/></actionZone></dragItem>"
                    + "<dragItem title=\"B\"><cursor><objectReference id=\"ib\"/></cursor><actionZone score=\"1\" isCorrect=\"1\" mode=\"1\" title=\"ZB\">"
                    + "<objectReference id=\"zb\"/><actions>" + hide("frb") + "</actions></actionZone></dragItem></dragItems>")
            + at("frame", "fra", 200, 740, 200, 40, "color=\"#0000FFFF\"", "")
            + at("frame", "frb", 200, 780, 200, 40, "color=\"#0000FFFF\"", "")
            + at("actions", "ddshow", 200, 820, 200, 40, "", run("show", "dd"))
            // an animation of the pictures of a folder, and a hide and seek with no item to reset
            + at("animatedImage", "anidir", 600, 460, 160, 40, "", "<fileSource path=\"frames\"/>")
            + at("hideAndSeek", "hs0", 600, 500, 160, 40, "", "<spotTitle><objectReference id=\"hstitle\"/></spotTitle>")
            + at("actions", "hs0reset", 600, 540, 160, 40, "", run("reset", "hs0"))
            // a portrait pan-zoom image taller than its max width
            + at("image", "imgpz", 600, 580, 160, 40, "fullScreen=\"1\" panZoom=\"1\" maxWidth=\"1500\" realWidth=\"1000\" realHeight=\"2000\"", "<fileSource path=\"pic.png\"/>")
            // a PDF read aloud: two zones of one audio track
            + at("pdfAudio", "pa", 600, 660, 160, 40, "pageIndex=\"0\"", "<fileSource path=\"doc.pdf\"/><audioFiles><fileSource path=\"sound.mp3\"/></audioFiles>"
                    + "<audioZone audioFileId=\"0\"><rect x=\"0\" y=\"0\" width=\"50\" height=\"40\"/></audioZone>"
                    + "<audioZone audioFileId=\"0\"><rect x=\"100\" y=\"0\" width=\"50\" height=\"40\"/></audioZone>");

    @Before
    public void open() throws Exception {
        File issue = ReaderTestIssues.onePageIssue(tmp.newFolder("issue"), DOC);
        Bitmap red = Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(issue, "pic.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ReaderTestIssues.write(new File(issue, "doc.pdf"), "%PDF-1.4\n%%EOF\n");
        File frames = new File(issue, "frames");
        frames.mkdirs();
        for (String name : new String[] {"f1.png", "f2.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(frames, name))) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        open(issue);
        idle();
    }

    private void kind(String id, Class<?> type) throws InterruptedException {
        LayoutElement<?> le = find(id);
        assertTrue(le.getClass().getSimpleName(), type.isInstance(le));
        assertTrue(id, le.isShown());
    }

    private List<String> started() {
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void scrollDefinitionAndMotionComposerShowTheirContent() throws Exception {
        kind("scr", com.ralvavan.dp.reader.layoutelements.specific.LEScroll.class);
        for (int i = 0; i < 30 && child(find("scr"), com.ralvavan.dp.reader.layoutelements.frame.LEFrame.class) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the scroll shows its page's frame", child(find("scr"), com.ralvavan.dp.reader.layoutelements.frame.LEFrame.class));
        kind("def", com.ralvavan.dp.reader.layoutelements.specific.LEDefinition.class);
        List<String> texts = new ArrayList<>();
        for (TextView t : find(find("def"), TextView.class, new ArrayList<TextView>())) {
            texts.add(t.getText().toString());
        }
        assertTrue(texts.toString(), texts.contains("Word") && texts.contains("Meaning"));
        kind("mc", com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer.class);
        assertEquals("http://example.invalid/m", shadowOf(child(find("mc"), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void karaokePausedBeforeItsDelayedStartPlaysOnlyAfterTheResume() throws Exception {
        LEKaraoke kar = (LEKaraoke) find("kar");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(kar.getSourceFile(0)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((LEKaraokeDescription) kar.getLayoutElementDescription()).setAutoPlayDelay(3000);
        kar.startMedia();
        idle();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse("not while the reader is paused", kar.isMediaPlaying());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(kar.isMediaPlaying());
    }

    @Test
    public void pdfAudioTapOnAnotherZoneOfThePlayingTrackHighlightsThatZone() throws Exception {
        LEKaraoke pa = (LEKaraoke) find("pa");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pa.getSourceFile(0)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        LEHighlight highlight = child(pa, LEHighlight.class);
        View first = highlight.getChildAt(0), second = highlight.getChildAt(1);
        pa.onSingleTapConfirmed(new Point(second.getLeft() + 1, second.getTop() + 1));
        idle();
        assertEquals(View.VISIBLE, second.getVisibility());
        pa.onSingleTapConfirmed(new Point(first.getLeft() + 1, first.getTop() + 1));
        idle();
        assertTrue(pa.isMediaPlaying());
        assertEquals("the tapped zone", View.VISIBLE, first.getVisibility());
    }

    @Test
    public void menuTapOpensItsPopup() throws Exception {
        kind("menu", com.ralvavan.dp.reader.layoutelements.specific.LEMenu.class);
        tap("menu");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void markerRunsItsActionsWhenShown() throws Exception {
        kind("mk", com.ralvavan.dp.reader.layoutelements.marker.LEMarker.class);
        for (int i = 0; i < 30 && find("frm").isShown(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(find("frm").isShown());
    }

    @Test
    public void actionConcentratorRunsItsListAfterTheDelay() throws Exception {
        kind("ac", com.ralvavan.dp.reader.layoutelements.actionconcentrator.LEActionConcentrator.class);
        tap("acrun");
        assertTrue("not before the delay", find("frc").isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertFalse(find("frc").isShown());
    }

    @Test
    public void mediaActionsStartAndPauseTheAnimation() throws Exception {
        kind("ani", com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage.class);
        final List<String> events = new ArrayList<>();
        ((LayoutElementMedia<?>) find("ani")).addMediaEventListener(new LayoutElementMedia.MediaEventListener() {
            public void onStart(LayoutElementMedia<?> layout, LESoundDescription le) { events.add("start"); }
            public void onCompletion(LayoutElementMedia<?> layout, LESoundDescription le) { events.add("end"); }
            public void onPause(LayoutElementMedia<?> layout, LESoundDescription le) { events.add("pause"); }
            public void onStop(LayoutElementMedia<?> layout, LESoundDescription le) { events.add("stop"); }
        });
        AnimatedImageView view = child(find("ani"), AnimatedImageView.class);
        tap("aniplay");
        assertTrue(view.isRunning());
        tap("anipause");
        assertFalse(view.isRunning());
        assertEquals("[start, pause]", events.toString());
    }

    @Test
    public void animatedImageKeepsItsDurationToTheMillisecond() throws Exception {
        assertEquals(1500, ((LEAnimatedImageDescription) find("ani").getLayoutElementDescription()).getDuration());
    }

    @Test
    public void animationOfAFolderPlaysTheFolderPictures() throws Exception {
        kind("anidir", com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage.class);
        List<String> paths = child(find("anidir"), AnimatedImageView.class).getFilePaths();
        assertEquals(2, paths.size());
        for (String path : paths) {
            assertTrue(path, new File(path).isFile());
        }
    }

    @Test
    public void imageAndVideoOpenTheirFullScreenActivities() throws Exception {
        gesture("imgfs", ITouchEventWell.GestureType.DoubleTap);
        assertTrue(started().contains(com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity.class.getName()));
        tap("vidplay");
        assertTrue(started().contains(com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity.class.getName()));
    }

    @Test
    public void portraitPanZoomImageOpensFullScreenScaledToItsMaxWidth() throws Exception {
        gesture("imgpz", ITouchEventWell.GestureType.DoubleTap);
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(750, full.getIntExtra("imgRealWidth", 0));
        assertEquals(1500, full.getIntExtra("imgRealH", 0));
    }

    @Test
    public void hideAndSeekEndsWhenEverySpotIsFound() throws Exception {
        kind("hs", com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek.class);
        assertTrue(find("frh").isShown());
        gesture("spot1", ITouchEventWell.GestureType.SingleTapUp);
        assertFalse(find("frh").isShown());
    }

    @Test
    public void hideAndSeekWithoutItemsTakesAReset() throws Exception {
        kind("hs0", com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek.class);
        tap("hs0reset");
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(find("hs0").isShown());
    }

    @Test
    public void spotTheDifferencesEndsWhenEveryDifferenceIsFound() throws Exception {
        kind("sd", com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences.class);
        assertTrue(find("frs").isShown());
        LayoutElement<?> spot = null;
        for (int i = 0; i < 30 && spot == null; i++) {
            for (LayoutElement<?> le : find(find("sd"), LayoutElement.class, new ArrayList<LayoutElement>())) {
                if ("d1".equals(le.getLayoutElementDescription().getID())) {
                    spot = le;
                }
            }
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the first half shows the difference", spot);
        Constants.Rect r = spot.getRectInScreenPhone();
        spot.getEventWellListener().beginGesture(ITouchEventWell.GestureType.SingleTapUp, null, new Constants.Point(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2));
        idle();
        assertFalse(find("frs").isShown());
    }

    @Test
    public void spotTheDifferencesPausedAndStartedAgainCountsAFoundDifferenceOnce() throws Exception {
        LayoutElement<?> sd = find("sd");
        LayoutElement<?> spot = null;
        for (int i = 0; i < 30 && spot == null; i++) {
            for (LayoutElement<?> le : find(sd, LayoutElement.class, new ArrayList<LayoutElement>())) {
                if ("d1".equals(le.getLayoutElementDescription().getID())) {
                    spot = le;
                }
            }
            idle();
        }
        Constants.Rect r = spot.getRectInScreenPhone();
        Constants.Point center = new Constants.Point(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
        spot.getEventWellListener().beginGesture(ITouchEventWell.GestureType.SingleTapUp, null, center);
        idle();
        sd.pause();
        sd.start();
        idle();
        spot.getEventWellListener().beginGesture(ITouchEventWell.GestureType.SingleTapUp, null, center);
        idle();
        String shown = shadowOf(child(find("sdcount"), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.endsWith(">0</body></html>"));
    }

    @Test
    public void imageComparatorKeepsItsCursorThroughFullScreen() throws Exception {
        kind("cmp", com.ralvavan.dp.reader.layoutelements.imagecomparator.LEImageComparator.class);
        LayoutElement<?> cmp = find("cmp");
        int half = ((com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState) cmp.saveInstanceState()).getCursorPosition();
        Constants.Rect r = cmp.getRectInScreenPhone();
        for (int i = 0; i < 30 && ((com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState) cmp.saveInstanceState()).getCursorPosition() == half; i++) {
            cmp.getEventWellListener().beginGesture(ITouchEventWell.GestureType.SingleTapUpConfirmed, null, new Constants.Point(r.origin.x + r.size.width / 4, r.origin.y + r.size.height / 2));
            Thread.sleep(100);
            idle();
        }
        int moved = ((com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState) cmp.saveInstanceState()).getCursorPosition();
        assertTrue("a tap moves the cursor: " + half + " -> " + moved, moved != half);
        gesture("cmp", ITouchEventWell.GestureType.DoubleTap);
        Intent full = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(FullscreenLEActivity.class.getName())) {
                full = i;
            }
        }
        assertNotNull("double tap opens the full screen", full);
        FullscreenLEActivity fullscreen = Robolectric.buildActivity(FullscreenLEActivity.class, full).setup().get();
        LayoutElement<?> big = child(fullscreen.getWindow().getDecorView(), LayoutElement.class);
        for (int i = 0; i < 30 && ((com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState) big.saveInstanceState()).getCursorPosition() != moved; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(moved, ((com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState) big.saveInstanceState()).getCursorPosition());
    }

    @Test
    public void colorPickerSendsThePickedColourOnItsChannel() throws Exception {
        final List<String> picked = new ArrayList<>();
        OnColorChannelModified listener = new OnColorChannelModified() {
            @Override
            public void onColorChannelModified(int channel, int color) {
                picked.add(channel + ":" + Integer.toHexString(color));
            }
        };
        DispatchListenersManager.getInstance().addListener(OnColorChannelModified.class, listener);
        try {
            for (int i = 0; i < 30 && child(find("cp"), android.widget.ImageView.class).getDrawable() == null; i++) {
                Thread.sleep(100);
                idle();
            }
            tap("cp");
            assertEquals("[3:ffff0000]", picked.toString());
        } finally {
            DispatchListenersManager.getInstance().removeListener(OnColorChannelModified.class, listener);
        }
    }

    @Test
    public void sliceGameRunsItsLoseActionsWhenItsChronometerRunsOut() throws Exception {
        kind("sl", com.ralvavan.dp.reader.layoutelements.slice.LESlice.class);
        kind("slchr", com.ralvavan.dp.reader.layoutelements.animatedimage.LEAnimatedImage.class);
        tap("slstart");
        for (int i = 0; i < 30 && child(find("sl"), com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView.class) == null; i++) {
            Thread.sleep(100);
            idle();
        }
        assertNotNull("the game view swapped in", child(find("sl"), com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView.class));
        assertTrue("not before the chronometer ran out", find("frl").isShown());
        for (int i = 0; i < 30 && find("frl").isShown(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertFalse(find("frl").isShown());
    }

    /** Drags an item of the drag and drop onto a zone and lifts the finger there. */
    private void drop(String item, String zone) throws InterruptedException {
        com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDropEventWellListener well =
                (com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDropEventWellListener) find("dd").getEventWellListener();
        Constants.Point from = find(item).getRectInScreenPhone().getCenter();
        Constants.Point to = find(zone).getRectInScreenPhone().getCenter();
        assertTrue("picks " + item, well.beginGesture(ITouchEventWell.GestureType.OnDown, null, from));
        long t = SystemClock.uptimeMillis();
        MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (float) to.x, (float) to.y, 0);
        well.scrollHorizontal(move, 0);
        well.scrollVertical(move, 0);
        well.beginGesture(ITouchEventWell.GestureType.TouchUp, null, to);
        idle();
    }

    @Test
    public void multipleDragDropRunsTheActionsOfEachItemDroppedOnItsZone() throws Exception {
        kind("dd", com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop.class);
        drop("ia", "za");
        assertFalse(find("fra").isShown());
        assertTrue(find("frb").isShown());
        drop("ib", "zb");
        assertFalse(find("frb").isShown());
    }

    @Test
    public void multipleDragDropShowMovesAWronglyPlacedItemOutOfItsZone() throws Exception {
        kind("dd", com.ralvavan.dp.reader.layoutelements.multipledragdrop.LEMultipleDragDrop.class);
        android.view.ViewGroup zb = (android.view.ViewGroup) find("zb");
        int empty = zb.getChildCount();
        drop("ia", "zb");
        assertEquals("the wrong zone is highlighted", empty + 1, zb.getChildCount());
        tap("ddshow");
        assertEquals("the answer leaves the wrong zone", empty, zb.getChildCount());
    }
}
