/*
 * Checks how the reader decides which player opens a comics issue, based on the comic files that
 * the player tests' writeComic helpers put in a folder. ReaderIntent.Builder is checked directly,
 * with its result read at once. ReaderFactory reports its result through a listener callback, so
 * the test waits on a latch for it.
 */
package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.MainPlayerGLTest;
import com.ralvavan.playerscreen.PlayerScreenActivity;
import com.ralvavan.playerscreen.PlayerScreenActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The reader opens a comics issue in the player its comicInfo.xml calls for, with the folder and user. */
@RunWith(StartHost.DeviceRunner.class)
public class ComicsReaderIntentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void screenComicGoesToTheScreenPlayerAndOthersToTheGlPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File screen = tmp.newFolder("screen");
        PlayerScreenActivityTest.writeComic(screen);
        File gl = tmp.newFolder("gl");
        MainPlayerGLTest.writeComic(gl);

        // The screen comic must resolve to PlayerScreenActivity, with the folder path under the
        // "AvePath" extra. The comic for the GL player must resolve to MainPlayerGL.
        Intent toScreen = new ReaderIntent.Builder(app, screen.getPath()).build();
        assertEquals(PlayerScreenActivity.class.getName(), toScreen.getComponent().getClassName());
        assertEquals(screen.getPath(), toScreen.getStringExtra("AvePath"));
        Intent toGl = new ReaderIntent.Builder(app, gl.getPath()).build();
        assertEquals(MainPlayerGL.class.getName(), toGl.getComponent().getClassName());
    }

    @Test
    public void theKiosksLauncherSendsAComicForOtherDevicesToTheGlPlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File gl = tmp.newFolder("gl");
        MainPlayerGLTest.writeComic(gl);

        // The one-slot array and the latch let the anonymous listener hand the intent back to the
        // test thread. Both callbacks count down, so an error ends the wait early, and resolved[0]
        // stays null, which fails the last assertion.
        final Intent[] resolved = new Intent[1];
        final CountDownLatch done = new CountDownLatch(1);
        new ReaderFactory(app, gl.getPath()).start(new IReaderFactory.EventsListener<Intent>() {
            @Override
            public void onDocTypeDetermined(Intent intent) {
                resolved[0] = intent;
                done.countDown();
            }

            @Override
            public void onDocTypeDeterminationException(Exception e) {
                done.countDown();
            }
        });
        // await returns false if 10 seconds pass without a callback, and the test fails here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(MainPlayerGL.class.getName(), resolved[0].getComponent().getClassName());
    }
}
