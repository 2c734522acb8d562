/*
 * Opens issues in ReaderActivity the way the kiosk does, through intents captured by kioskIntent.
 * The tests cover encrypted and plain issues opened in sequence, a reader restarted in a fresh
 * process, thumbnails of an encrypted issue, an integrity hash, and readers that replace or cover
 * one another. encrypt writes the issue files with AES under a key derived by MD5 and returns that
 * key in Base64; kioskIntent places it on the source as its DRM. Several tests open a further
 * reader after the first and check that it still works, so whatever one reader leaves behind must
 * not break the next.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.reader.engine.ReaderIntent;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Issues read as the kiosk opens them: an encrypted issue, then a plain one; an encrypted issue in a restarted reader; an encrypted issue's thumbnails; an issue with its integrity hash; an encrypted PDF-kind issue left at once for the next reader; a reader covered while another is read and closed. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderKioskIssuesJobsTest extends ReaderActivityTestBase {

    /** The Mag issue with its pages' pictures, encrypted as the publisher encrypts it; its DRM key, as the kiosk's source holds it. */
    private String encryptedIssue(File issue) throws Exception {
        // The pictures are written before encryption, so the page images are encrypted along with
        // the XML.
        ReaderTestIssues.magIssue(issue);
        for (String page : new String[] {"p1", "p2", "p3"}) {
            ReaderTestIssues.png(new File(issue, "pages/" + page + ".png"));
        }
        return encrypt(issue, "documentInfo.xml", "document.xml", "pages/p1.png", "pages/p2.png", "pages/p3.png");
    }

    /** The issue's files encrypted as the publisher encrypts them; its DRM key, as the kiosk's source holds it. */
    private static String encrypt(File issue, String... names) throws Exception {
        // The key is the 16-byte MD5 of a fixed phrase, so AES runs with a 128-bit key that is the
        // same on every run.
        byte[] key = MessageDigest.getInstance("MD5").digest("issue-key".getBytes(StandardCharsets.UTF_8));
        // ECB with PKCS5 padding turns each file into one ciphertext padded to a multiple of 16
        // bytes; for example, a 100-byte file becomes 112 bytes.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // trailer.key holds the encryption of zero bytes, which under PKCS5 is a single 16-byte
        // block of padding.
        Files.write(new File(issue, "trailer.key").toPath(), cipher.doFinal(new byte[0]));
        // the XML files whole; the pictures, shorter than the 512 bytes encrypted of each file, whole too
        for (String name : names) {
            File file = new File(issue, name);
            Files.write(file.toPath(), cipher.doFinal(Files.readAllBytes(file.toPath())));
        }
        // NO_WRAP keeps the Base64 key on a single line, since it is passed on as one DRM string.
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }

    @Test
    public void aPlainIssueOpensAfterAnEncryptedOne() throws Exception {
        File encrypted = tmp.newFolder("encrypted");
        // The encrypted issue opens first, so the plain issue is opened after a reader has already
        // handled a DRM key.
        open(kioskIntent(encrypted, "issue1", encryptedIssue(encrypted), new HashMap<>()));
        // Finished and closed before the next open, so only one reader exists when the plain issue
        // opens.
        activity.finish();
        close();
        // The plain issue reuses the id issue1, and the reader must not finish on it.
        open(kioskIntent(ReaderTestIssues.magIssue(tmp.newFolder("plain")), "issue1", "", new HashMap<>()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aReaderOpenedAsAnEncryptedPdfIssueEndsAtOnceShowsAndTurnsItsPagesAndKeepsItsLastPage() throws Exception {
        File pdf = ReaderTestIssues.pdfIssue(tmp.newFolder("pdf"), "p1.png", "p2.png", "p3.png");
        // The PDF-kind issue's XML and page pictures are encrypted with the same key.
        open(kioskIntent(pdf, "issue1", encrypt(pdf, "documentInfo.xml", "document.xml", "p1.png", "p2.png", "p3.png"), new HashMap<>()));
        File next = ReaderTestIssues.magIssue(tmp.newFolder("next"));
        Intent read = kioskIntent(next, "issue2", "", new HashMap<>());
        // the last page, left at once: its picture, read after the next reader set up its issue's streams, does not decode (no
        // bitmap, as on a device; the host's decoder makes one of anything), and its loading task waits on the readers' worker
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Moves to the last page, index 2 of three, just before leaving, so that page is still
        // loading when the next reader starts.
        reader.goToPageInArticle(2, 0);
        // The next reader replaces this one in modal-AVE order.
        openForModalAVE(read);
        find("ip1");
        reader.goToNextPage();
        find("ip2");
        close();
        // issue2 is reopened after its reader was closed on page ip2.
        open(kioskIntent(next, "issue2", "", new HashMap<>()));
        idle();
        // ip2 was reached with one goToNextPage from ip1, so restoring the last page means index
        // 1.
        assertEquals(1, reader.getCurrentPageIndex());
    }

    @Test
    public void aReaderCoveredWhileAnotherIsReadAndClosedTurnsItsPagesAndEndsThenTheNextReaderTurnsItsPages() throws Exception {
        open(kioskIntent(ReaderTestIssues.magIssue(tmp.newFolder("a")), "issue1", "", new HashMap<>()));
        // a kiosk screen comes over reader A: paused and stopped, not finished
        ActivityController<ReaderActivity> a = controller;
        a.pause().stop();
        open(kioskIntent(ReaderTestIssues.magIssue(tmp.newFolder("b")), "issue2", "", new HashMap<>()));
        reader.goToNextPage();
        // B reaches its second page before it is closed.
        find("ip2");
        // B closed by back, in Android's order: B finishes and pauses, A comes back on top, then B goes
        ActivityController<ReaderActivity> b = controller;
        activity.finish();
        b.pause();
        // The base fields are pointed back at A, so the page calls and close that follow act on A.
        controller = a;
        activity = a.get();
        reader = activity.getReaderView();
        // A stopped activity comes back through restart and then resume; B is stopped and
        // destroyed only after that.
        a.restart().resume();
        b.stop().destroy();
        reader.goToNextPage();
        find("ip2");
        // A is closed in turn; the third reader must then start on its first page and turn pages
        // after A and B are gone.
        close();
        open(kioskIntent(ReaderTestIssues.magIssue(tmp.newFolder("c")), "issue3", "", new HashMap<>()));
        find("ip1");
        reader.goToNextPage();
        find("ip2");
    }

    @Test
    public void anEncryptedIssueOpensInAReaderRestartedWithoutItsLauncher() throws Exception {
        File encrypted = tmp.newFolder("encrypted");
        Intent intent = kioskIntent(encrypted, "issue1", encryptedIssue(encrypted), new HashMap<>());
        // Android starts the reader again from its intent in a new process: no launcher set up the stream manager
        ReflectionHelpers.setStaticField(ZaveStreamManager.class, "_instance", null);
        open(intent);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEncryptedIssuesThumbnailsShow() throws Exception {
        File encrypted = tmp.newFolder("encrypted");
        open(kioskIntent(encrypted, "issue1", encryptedIssue(encrypted), new HashMap<>()));
        // The first AsyncThumbnail cell found in the bar's view is the one checked.
        activity.onMenuAction(null, 4, null);
        idle();
        DocumentThumbnailsBrowserView.AsyncThumbnail cell = child(activity.getGlasspane().getBarByFeatureID(2).getView(), DocumentThumbnailsBrowserView.AsyncThumbnail.class);
        // the picture the image library reads for the thumbnail, from the content provider (its decoding is native code, not on a host)
        Uri uri = ReflectionHelpers.callInstanceMethod(cell.getController(), "getMainUri");
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // the provider writes the picture on its transfer thread; a host's pipe is a file that does not wait for it
            for (Thread transfer : Thread.getAllStackTraces().keySet()) {
                if (transfer.getName().equals("ParcelFileDescriptor Transfer Thread")) {
                    transfer.join();
                }
            }
            // decodeStream returns null for bytes that are not a picture, so getting a width shows
            // that decrypted image data came through.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void anIssueWhoseDocumentIsOver40KbOpensWithItsIntegrityHash() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        File document = new File(issue, "document.xml");
        String text = new String(Files.readAllBytes(document.toPath()), StandardCharsets.UTF_8);
        // A comment of 50,000 spaces is inserted before <articles>, pushing document.xml past 40
        // KB without changing its articles.
        ReaderTestIssues.write(document, text.replace("<articles>", "<!--" + String.join("", Collections.nCopies(50_000, " ")) + "--><articles>"));
        // the hash a launcher gives (ReaderFactoryTask), as the publisher makes it: of the package, the issue and the files' whole contents
        StringBuilder files = new StringBuilder();
        // The three files' digests are appended in this order before being hashed again.
        for (String name : new String[] {"document.xml", "documentInfo.xml", "toc.json"}) {
            files.append(CryptoUtils.md5(Files.readAllBytes(new File(issue, name).toPath())));
        }
        // The outer hash covers the package name, then the issue id, then the hash of the file
        // digests.
        String hash = MD5.getHashString(RuntimeEnvironment.getApplication().getPackageName() + "issue1" + MD5.getHashString(files.toString()));
        // The builder attaches the hash and the issue id as integrity extras; the reader must not
        // finish on a document of this size.
        open(new ReaderIntent.Builder(RuntimeEnvironment.getApplication(), issue.getPath()).setExtraIntegrityInfo(hash, "issue1").build());
        assertFalse(activity.isFinishing());
    }
}
