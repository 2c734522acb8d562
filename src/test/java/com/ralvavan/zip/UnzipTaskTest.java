package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnzipTaskTest {

    @Test
    public void unzipsAnIssueWithProgressAndReportsABrokenArchive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "issue.zip"),
                CoreTestSupport.zip("documentInfo.xml", "<document/>", "pages/p1.xml", "<page/>"));
        File target = new File(app.getFilesDir(), "issue");
        final List<Object> events = new CopyOnWriteArrayList<Object>();
        GenericEvent<String> complete = (sender, args) -> events.add("complete");
        GenericEvent<SimpleProgress> progress = (sender, args) -> events.add(args.getValue1().getProgress());
        GenericEvent<Exception> failure = (sender, args) -> events.add(args.getValue1());

        UnzipTask task = new UnzipTask(app, zip.getPath(), target.getPath(), true);
        task.addWeakCompleteListener(complete);
        task.addWeakProgressListener(progress);
        task.execute();
        CoreTestSupport.await(() -> events.contains("complete"), 10000);
        assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "documentInfo.xml").exists());
        assertFalse(zip.exists());
        assertTrue(events.contains(100));

        File broken = CoreTestSupport.write(new File(app.getCacheDir(), "broken.zip"), "not a zip".getBytes(StandardCharsets.UTF_8));
        UnzipTask failing = new UnzipTask(app, broken.getPath(), new File(app.getFilesDir(), "broken").getPath(), true);
        failing.addWeakExceptionListener(failure);
        failing.execute();
        CoreTestSupport.await(() -> events.get(events.size() - 1) instanceof Exception, 10000);
        assertTrue(events.get(events.size() - 1) instanceof java.io.IOException);
        assertTrue(broken.exists());
    }
}
