package com.ralvavan.dp.kioskwidgets;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDAO;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskWidgetsJobsTest {

    @Test
    public void clipIsSavedAndListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String folder = new File(app.getFilesDir(), "clips").getPath();
        File clip = new File(folder, "clip-1.png");
        clip.getParentFile().mkdirs();
        clip.createNewFile();
        ClippingDAO.saveFile(app, new ClippingClip(clip), folder);
        List<ClippingFile> files = ClippingDAO.readPersistance(app, folder);
        assertEquals(1, files.size());
        assertEquals(clip.getAbsolutePath(), files.get(0).getFilePath());
    }
}
