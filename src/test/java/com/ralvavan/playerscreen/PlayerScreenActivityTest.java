package com.ralvavan.playerscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.ralvavan.framework.utils.AFramework;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The screen player opens a comic folder as the reader starts it, shows its first page, moves and keeps where the reader stopped. */
@RunWith(StartHost.DeviceRunner.class)
public class PlayerScreenActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String SCENE = "<scene id=\"%s\" type=\"1\" backgroundColor=\"#000000\" backgroundColorActive=\"#000000\" x=\"0\" y=\"%s\" width=\"64\" height=\"32\">"
            + "<shots><shot id=\"sh%1$s\" type=\"0\" x=\"0\" y=\"%2$s\" width=\"64\" height=\"32\"/></shots></scene>";

    public static void writeComic(File dir) throws Exception {
        StringBuilder xml = new StringBuilder("<aveComicsXML><comic id=\"c1\" title=\"Test comic\" author=\"A\" cover=\"p1.png\" advicedOrientation=\"portrait\"/><pages>");
        for (String p : new String[] {"p1", "p2"}) {
            xml.append("<page pageId=\"").append(p).append("\" name=\"").append(p).append("\" fileName=\"").append(p)
                    .append(".png\" thumbnail=\"").append(p).append(".png\" width=\"64\" height=\"64\" backgroundColor=\"#000000\"/>");
            try (InputStream png = PlayerScreenActivityTest.class.getClassLoader().getResourceAsStream("com/ralvavan/playerscreen/ressources/af_no_thumb.png");
                 FileOutputStream out = new FileOutputStream(new File(dir, p + ".png"))) {
                byte[] b = new byte[4096];
                for (int n; (n = png.read(b)) > 0; ) out.write(b, 0, n);
            }
        }
        xml.append("</pages><cinematics><devices><device name=\"Screen\" type=\"Screen\" width=\"64\" height=\"64\" scaleText=\"1\" version=\"1\"><pages>");
        xml.append("<page pageId=\"p1\"><scenes>").append(String.format(SCENE, "s1", "0")).append(String.format(SCENE, "s2", "32")).append("</scenes></page>");
        xml.append("<page pageId=\"p2\"><scenes>").append(String.format(SCENE, "s3", "0")).append("</scenes></page>");
        xml.append("</pages></device></devices></cinematics></aveComicsXML>");
        Files.write(new File(dir, "comicInfo.xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void opensTheComicMovesAndKeepsThePlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AFramework.init(app);
        File dir = tmp.newFolder("comic");
        writeComic(dir);

        Intent intent = new Intent(app, PlayerScreenActivity.class).putExtra("AvePath", dir.getPath()).putExtra("UserID", "reader");

        ActivityController<PlayerScreenActivity> controller = Robolectric.buildActivity(PlayerScreenActivity.class, intent).setup();
        AFPlayerMainFrame frame = (AFPlayerMainFrame) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(frame.isPlayerReady());
        assertEquals("Test comic", frame.getCurrentComicTitle());
        assertEquals("p1", frame.getCurrentPageID());

        frame.onPageSelectionChanged("p2", "s3");
        assertEquals("p2", frame.getCurrentPageID());
        controller.pause();

        AFPlayerState state = AFPlayerState.getInstance(app);
        state.load("Test comic");
        assertEquals("Test comic", state.getComicName());
        assertEquals(AFPlayerState.PlayerScreenMode.GuidedNavigation, state.getPlayerMode());
        assertEquals("p2", state.getPageIDForGuidedNavigation());
    }

    @Test
    public void readingByShotsGoesOnPastAPageWithoutScenes() throws Exception {
        File dir = tmp.newFolder("comic");
        writeComic(dir);
        File xml = new File(dir, "comicInfo.xml");
        Files.write(xml.toPath(), new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("<page pageId=\"p1\"><scenes>.*?</scenes></page>", "<page pageId=\"p1\"><scenes></scenes></page>").getBytes(StandardCharsets.UTF_8));
        AFComicNavigationModel reading = new AFComicNavigationModel(PlayerScreenActivity.readComic(xml));

        // The reader zoomed in on the shots of p2, then went back to p1 from the page list.
        reading.setPositionInComic("p2", "s3");
        reading.setShotNavigation(true);
        reading.setPositionInComic("p1", null);
        reading.forwardOneScene();
        assertEquals("p2", reading.getCurrentPage().getPageID());
    }

    @Test
    public void showsAStillPictureThatIsNoGif() throws Exception {
        AFGifView gif = new AFGifView();
        gif.setGif(PlayerScreenActivityTest.class.getClassLoader().getResourceAsStream("com/ralvavan/playerscreen/ressources/af_no_thumb.png"));

        assertEquals(AFGifView.GifListener.DECODE_ERROR, gif.isDecoding());
        assertEquals(64, gif.width());
        assertEquals(64, gif.height());
    }

    @Test
    public void aSecondGifPlaysFromItsFirstFrameToItsEnd() throws Exception {
        byte[] twoFrames = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAAAAAAALAAAAAABAAEAAAICRAEAIfkEAAAAAAAsAAAAAAEAAQAAAgJEAQA7");
        Canvas canvas = new Canvas(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        List<Integer> statuses = new ArrayList<>();
        AFGifView gif = new AFGifView();
        gif.setListener(statuses::add);
        gif.setInterval(400);
        gif.setGif(new ByteArrayInputStream(twoFrames));
        gif.draw(canvas, 0, 0, null);
        Thread.sleep(400);

        // Two frames of 400 ms each: the second gif ends 800 to 1200 ms after its first draw.
        gif.setGif(new ByteArrayInputStream(twoFrames));
        gif.draw(canvas, 0, 0, null);
        Thread.sleep(1000);
        gif.draw(canvas, 0, 0, null);
        assertEquals(Integer.valueOf(AFGifView.GifListener.PLAY_END), statuses.get(statuses.size() - 1));
    }
}
