/*
 * Builds a small comic folder on disk and starts the GL player activity on it through Robolectric,
 * checking comic parsing, device and cinematic choice, picture loading on AFAveWorkQueue, mode
 * switches and shutdown of the loader thread. writeComic writes comicInfo.xml with a first page
 * and a cinematic for device type android-H whose first page has scenes s1 and s2, plus those two
 * PNG files copied from a test resource. Each test calls AFramework.init before building the
 * activity and passes the folder through the AvePath extra and a user id through UserID.
 */
package com.ralvavan.playeranime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.xml.zave.AFAveCinematic;
import com.ralvavan.xml.zave.AFAveComic;

import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.playeranime.textmode.AFAveArticleViewer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The GL player opens a comic folder as the reader starts it: reads its XML, picks its cinematic, loads its pictures on the work queue. */
@RunWith(StartHost.DeviceRunner.class)
public class MainPlayerGLTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Plain comic: one page and two scenes whose shots are empty.
     */
    public static void writeComic(File dir) throws Exception {
        writeComic(dir, "", "", "");
    }

    /** shot1 goes into the first scene's shot; pages and cinematicPages follow the first page. */
    static void writeComic(File dir, String shot1, String pages, String cinematicPages) throws Exception {
        // The first %s and %1$s both take argument 1 and the next %s takes argument 2, so
        // format(scene, "s1", x) yields id s1, fileName s1.png and shot content x.
        String scene = "<scene id=\"%s\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileName=\"%1$s.png\" widthFile=\"64\" heightFile=\"64\"><shot x=\"0\" y=\"0\" width=\"1\" height=\"1\">%s</shot></scene>";
        // Extra pages follow page 0 in the pages list and extra cinematic pages follow the
        // cinematic's page 0; only scene s1 gets the shot1 content.
        String xml = "<aveComicsXML version=\"1.0\"><comic id=\"g1\" title=\"GL comic\" editor=\"E\" cover=\"s1.png\" advicedOrientation=\"landscape\"/>"
                + "<pages><page pageId=\"0\" name=\"1\" fileName=\"p1.png\" width=\"64\" height=\"64\"/>" + pages + "</pages>"
                + "<cinematics><devices><device type=\"android-H\"><pages><page pageId=\"0\"><scenes>"
                + String.format(scene, "s1", shot1) + String.format(scene, "s2", "")
                + "</scenes></page>" + cinematicPages + "</pages></device></devices></cinematics></aveComicsXML>";
        Files.write(new File(dir, "comicInfo.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // Only s1.png and s2.png are written; the page images named in the XML are not.
        for (String name : new String[] {"s1", "s2"}) {
            try (InputStream png = MainPlayerGLTest.class.getClassLoader().getResourceAsStream("com/ralvavan/playeranime/ressources/play.png");
                 FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                byte[] b = new byte[4096];
                // Copies in 4096-byte chunks until read reports end of stream with -1.
                for (int n; (n = png.read(b)) > 0; ) out.write(b, 0, n);
            }
        }
    }

    @Test
    public void opensTheComicAndLoadsItsPictures() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AFramework.init(app);
        File dir = tmp.newFolder("glcomic");
        writeComic(dir);

        Intent intent = new Intent(app, MainPlayerGL.class).putExtra("AvePath", dir.getPath()).putExtra("UserID", "reader");

        // Parsing and device choice are checked through the static helpers first: the chosen
        // cinematic holds one page with the two scenes.
        AFAveComic comic = MainPlayerGL.readComic(dir.getPath());
        String device = MainPlayerGL.chooseDevice(comic, true);
        AFAveCinematic cinematic = comic.cinematicForDevice(device);
        assertEquals(1, cinematic.pageCount());
        assertEquals(2, cinematic.pageAtIndex(0).sceneCount());

        // setup runs the activity through create, start and resume, after which the renderer must
        // exist and the player must be on page 0.
        MainPlayerGL player = Robolectric.buildActivity(MainPlayerGL.class, intent).setup().get();
        assertNotNull(player._myRenderer);
        assertEquals(0, player.playerController.currentPageNumber);
        // Picture loading is asynchronous; polls up to 100 times at 50 ms for s1.png to appear in
        // the work queue's files map.
        for (int i = 0; i < 100 && AFAveWorkQueue.getInstance().files.get("s1.png") == null; i++) Thread.sleep(50);
        assertNotNull("the first scene's picture is read on the work queue", AFAveWorkQueue.getInstance().files.get("s1.png"));

        // switchPageScene enters page mode and leavePageMode leaves it, both read back through
        // pageMode.
        player.playerController.switchPageScene();
        assertTrue(player.playerController.pageMode);
        player.leavePageMode();
        assertTrue(!player.playerController.pageMode);
    }

    @Test
    public void closingThePlayerEndsItsPictureLoaderThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AFramework.init(app);
        File dir = tmp.newFolder("glcomic");
        writeComic(dir);
        Intent intent = new Intent(app, MainPlayerGL.class).putExtra("AvePath", dir.getPath()).putExtra("UserID", "reader");
        ActivityController<MainPlayerGL> controller = Robolectric.buildActivity(MainPlayerGL.class, intent).setup();
        // The renderer's _mytextManager is a Thread, and it must be running once the activity is
        // set up.
        Thread loader = controller.get()._myRenderer._mytextManager;
        assertTrue(loader.isAlive());

        // Pausing, stopping and destroying the activity must end the thread; join waits at most 5
        // seconds.
        controller.pause().stop().destroy();
        loader.join(5000);
        assertFalse("the loader thread ends with the player", loader.isAlive());
    }

    @Test
    public void playsToTheEndThroughAFirstShotThatMovesAndLastPagesWithoutScenes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AFramework.init(app);
        File dir = tmp.newFolder("glcomic");
        String page = "<page pageId=\"%s\" name=\"%1$s\" fileName=\"p%1$s.png\" width=\"64\" height=\"64\"/>";
        // The first shot holds a parallel zoom and move of 0.5 each, and pages 1 and 2 have empty
        // scene lists.
        writeComic(dir, "<parallel><zoom time=\"0.5\"/><move time=\"0.5\"/></parallel>",
                String.format(page, "1") + String.format(page, "2"), "<page pageId=\"1\"><scenes/></page><page pageId=\"2\"><scenes/></page>");
        Intent intent = new Intent(app, MainPlayerGL.class).putExtra("AvePath", dir.getPath()).putExtra("UserID", "reader");
        MainPlayerGL player = Robolectric.buildActivity(MainPlayerGL.class, intent).setup().get();
        AFAvePlayerRenderer renderer = player._myRenderer;

        // Calls go straight to the renderer instead of through rendering: start the shot, then
        // advance the scene twice.
        renderer.initShot();
        renderer.initScene();
        renderer.initScene();
        assertTrue("the comic ends", renderer._endReached);
        // The end is reached while the current page number is still 0.
        assertEquals(0, player.playerController.currentPageNumber);
    }

    @Test
    public void stepsBackFromAnArticleViewerShownWithoutAnArticle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AFramework.init(app);
        File dir = tmp.newFolder("glcomic");
        writeComic(dir);
        Intent intent = new Intent(app, MainPlayerGL.class).putExtra("AvePath", dir.getPath()).putExtra("UserID", "reader");
        MainPlayerGL player = Robolectric.buildActivity(MainPlayerGL.class, intent).setup().get();
        // An article viewer built with a null article is added to the content view and shown
        // before stepping back.
        player._articleViewer = new AFAveArticleViewer(player, null, false, "reader");
        ((ViewGroup) player.findViewById(android.R.id.content)).addView(player._articleViewer);
        player._articleViewer.setVisibility(View.VISIBLE);

        // Stepping back while that viewer is shown must set goToBarEvent and leave the page at 0.
        player.playerController.previousZone(false);
        assertTrue(player.playerController.goToBarEvent);
        assertEquals(0, player.playerController.currentPageNumber);
    }
}
