package com.ralvavan.dp.reader.engine;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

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

        Intent toScreen = new ReaderIntent.Builder(app, screen.getPath()).build();
        assertEquals(PlayerScreenActivity.class.getName(), toScreen.getComponent().getClassName());
        assertEquals(screen.getPath(), toScreen.getStringExtra("AvePath"));
        Intent toGl = new ReaderIntent.Builder(app, gl.getPath()).build();
        assertEquals(MainPlayerGL.class.getName(), toGl.getComponent().getClassName());
    }
}
