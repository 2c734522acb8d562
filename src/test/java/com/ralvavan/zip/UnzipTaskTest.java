/*
 * Exercises two extraction paths on archives written into the app's cache folder. The first is
 * UnzipTask, run with execute and observed through its complete, progress and exception listeners.
 * The second is UnzipService, started through an Intent carrying the archive and target paths and
 * observed through static UnzipListener registrations. Every test records callbacks in a
 * copy-on-write list, polls with CoreTestSupport.await until the expected callback appears, then
 * reads the extracted bytes from the files folder. The cases cover progress reaching 100, a broken
 * archive, a directory entry whose parent has no entry, entries with and without sizes in their
 * local headers, and cancelling into a folder that already held a file.
 */
package com.ralvavan.zip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralvavan.coretest.CoreTestSupport;
import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.tasks.SimpleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Config swaps in the plain android.app.Application, so these tests run without the program's
 * own application class being created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UnzipTaskTest {

    @Test
    public void unzipsAnIssueWithProgressAndReportsABrokenArchive() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives "/" 1000000 total, free and available blocks in Robolectric's StatFs shadow, so
        // space queries made while unzipping see room.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        // CoreTestSupport.zip takes entry names and contents in pairs; here they are
        // documentInfo.xml and pages/p1.xml.
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "issue.zip"),
                CoreTestSupport.zip("documentInfo.xml", "<document/>", "pages/p1.xml", "<page/>"));
        File target = new File(app.getFilesDir(), "issue");
        final List<Object> events = new CopyOnWriteArrayList<Object>();
        // The listeners live in locals for the whole test; the task is only given them through its
        // addWeak... methods.
        GenericEvent<String> complete = (sender, args) -> events.add("complete");
        // Records the progress value itself, so the check for 100 below compares it with a boxed
        // Integer and matches only a value that boxes to Integer 100.
        GenericEvent<SimpleProgress> progress = (sender, args) -> events.add(args.getValue1().getProgress());
        GenericEvent<Exception> failure = (sender, args) -> events.add(args.getValue1());

        // With true as the last argument, the asserts below expect the archive to be removed after
        // a successful extraction and left in place after a failed one.
        UnzipTask task = new UnzipTask(app, zip.getPath(), target.getPath(), true);
        task.addWeakCompleteListener(complete);
        task.addWeakProgressListener(progress);
        task.execute();
        CoreTestSupport.await(() -> events.contains("complete"), 10000);
        assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(target, "documentInfo.xml").exists());
        assertFalse(zip.exists());
        assertTrue(events.contains(100));

        // Nine bytes of text with no zip structure, so reading the file as an archive fails.
        File broken = CoreTestSupport.write(new File(app.getCacheDir(), "broken.zip"), "not a zip".getBytes(StandardCharsets.UTF_8));
        UnzipTask failing = new UnzipTask(app, broken.getPath(), new File(app.getFilesDir(), "broken").getPath(), true);
        failing.addWeakExceptionListener(failure);
        failing.execute();
        // The list still holds the first task's entries, so the wait looks only at the newest
        // entry and ends once it is an exception.
        CoreTestSupport.await(() -> events.get(events.size() - 1) instanceof Exception, 10000);
        assertTrue(events.get(events.size() - 1) instanceof java.io.IOException);
        assertTrue(broken.exists());
    }

    @Test
    public void unzipsANestedFolderListedWithoutItsParent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "nested.zip"),
                CoreTestSupport.zip("pages/images/", "", "pages/images/p1.png", "png"));
        File target = new File(app.getFilesDir(), "nested");
        final List<Object> events = new CopyOnWriteArrayList<Object>();
        GenericEvent<String> complete = (sender, args) -> events.add("complete");
        GenericEvent<Exception> failure = (sender, args) -> events.add(args.getValue1());

        UnzipTask task = new UnzipTask(app, zip.getPath(), target.getPath(), true);
        task.addWeakCompleteListener(complete);
        task.addWeakExceptionListener(failure);
        task.execute();
        // Waits for the first callback of either kind, so a failure shows up as the exception in
        // the equality check rather than as a timeout.
        CoreTestSupport.await(() -> !events.isEmpty(), 10000);
        assertEquals("complete", events.get(0));
        assertEquals("png", new String(Files.readAllBytes(new File(target, "pages/images/p1.png").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipServiceExtractsAnArchiveItIsStartedWith() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // entries stored with their sizes in the local headers, as the service reads them
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] page = "<page/>".getBytes(StandardCharsets.UTF_8);
            ZipEntry entry = new ZipEntry("pages/p1.xml");
            CRC32 crc = new CRC32();
            crc.update(page);
            // A STORED entry needs its size and CRC-32 set before putNextEntry, which lets
            // ZipOutputStream write them in the local header instead of after the data; without
            // them putNextEntry throws a ZipException.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(page.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(page);
            zip.closeEntry();
        }
        // The bytes are taken only after the ZipOutputStream has closed, which writes the central
        // directory.
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "service.zip"), bytes.toByteArray());
        File target = new File(app.getFilesDir(), "service-issue");
        final List<String> events = new CopyOnWriteArrayList<String>();
        // The listener is registered on UnzipService statically; it records the start with its
        // file count and the end with its target path and message.
        UnzipService.addListener(new UnzipService.UnzipListener() {
            public void onExtractionStartPrepare(String zipFilePath) {}
            public void onExtractionStart(String zipPath, int nOfFiles) { events.add("start " + nOfFiles); }
            public void onExtractionProgress(String zipPath, int cProgress, int nOfFiles) {}
            public void onExtractionCancelled(String zipPath, String message) { events.add("cancelled"); }
            public void onExtractionEnd(String targetPath, String message) { events.add("end " + targetPath + " " + message); }
        });

        startUnzipService(app, zip, target);
        CoreTestSupport.await(() -> events.stream().anyMatch(e -> e.startsWith("end")), 10000);

        // A successful end carries a null message, which concatenation renders as "null"; the
        // single stored entry gives "start 1".
        assertTrue(events.toString(), events.contains("start 1") && events.contains("end " + target.getPath() + " null"));
        assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipServiceWritesEntriesWhoseSizeTheLocalHeadersLeaveOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // written as a stream: the local headers give no size, the data descriptors after the data do
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "streamed.zip"), CoreTestSupport.zip("pages/p1.xml", "<page/>"));
        File target = new File(app.getFilesDir(), "streamed-issue");
        final List<String> events = new CopyOnWriteArrayList<String>();
        UnzipService.addListener(new UnzipService.UnzipListener() {
            public void onExtractionStartPrepare(String zipFilePath) {}
            public void onExtractionStart(String zipPath, int nOfFiles) {}
            public void onExtractionProgress(String zipPath, int cProgress, int nOfFiles) {}
            public void onExtractionCancelled(String zipPath, String message) { events.add("cancelled"); }
            public void onExtractionEnd(String targetPath, String message) { events.add("end " + message); }
        });

        startUnzipService(app, zip, target);
        CoreTestSupport.await(() -> !events.isEmpty(), 10000);

        // The first recorded callback must be a successful end rather than a cancel, so an archive
        // whose local headers lack sizes is still written out.
        assertEquals("end null", events.get(0));
        assertEquals("<page/>", new String(Files.readAllBytes(new File(target, "pages/p1.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cancellingTheServiceKeepsTheFilesTheTargetFolderHeld() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = CoreTestSupport.write(new File(app.getCacheDir(), "cancelled.zip"), CoreTestSupport.zip("pages/p1.xml", "<page/>"));
        File target = new File(app.getFilesDir(), "kept");
        // The target folder holds notes.txt before extraction starts.
        File kept = CoreTestSupport.write(new File(target, "notes.txt"), "mine".getBytes(StandardCharsets.UTF_8));
        final List<String> events = new CopyOnWriteArrayList<String>();
        UnzipService.addListener(new UnzipService.UnzipListener() {
            public void onExtractionStartPrepare(String zipFilePath) {}
            // the user cancels as the extraction starts
            public void onExtractionStart(String zipPath, int nOfFiles) { if (zip.getPath().equals(zipPath)) UnzipService.cancel(); }
            public void onExtractionProgress(String zipPath, int cProgress, int nOfFiles) {}
            public void onExtractionCancelled(String zipPath, String message) { events.add("cancelled " + zipPath); }
            public void onExtractionEnd(String targetPath, String message) {}
        });

        startUnzipService(app, zip, target);
        CoreTestSupport.await(() -> events.contains("cancelled " + zip.getPath()), 10000);

        // The cancelled extraction must leave the file that was already in the target folder
        // untouched.
        assertEquals("mine", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }

    private static void startUnzipService(Application app, File zip, File target) {
        Intent intent = new Intent(app, UnzipService.class)
                .putExtra(UnzipService.EXTRA_TO_UNZIP_FILE_PATH, zip.getPath())
                .putExtra(UnzipService.EXTRA_TARGET_PATH, target.getPath());
        // Builds the service with the Intent, runs onCreate, then onStartCommand with flags 0 and
        // start id 1; callers wait on their listeners afterwards, so the tests hold whether
        // extraction ends inside this call or later.
        Robolectric.buildService(UnzipService.class, intent).create().startCommand(0, 1);
    }
}
