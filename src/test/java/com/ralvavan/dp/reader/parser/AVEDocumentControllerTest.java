package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Opening a Mag issue: articles, pages, their elements and actions, and the document description; an encrypted one with its key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AVEDocumentControllerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void opensMagIssue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(context);
        AVEDocument document = new AVEDocumentController(context, ReaderTestIssues.magIssue(tmp.newFolder("issue")).getPath()).parseDocument();

        assertEquals(2, document.getArticles().size());
        assertEquals("Test issue", document.getDocumentDescription().getTitle());
        assertEquals(2, document.getArticle(0).getLayouts().get(0).getPages().size());

        // The unknown <hologram> element is left out: only the image stays.
        Page first = document.getPage(context, 0, 0);
        List<LayoutElementDescription> elements = first.getLayoutElements();
        assertEquals(1, elements.size());
        assertTrue(elements.get(0) instanceof LEImageDescription);
        AveActionGoToWeb web = (AveActionGoToWeb) elements.get(0).getAllAveActions().get(0);
        assertEquals("http://example.invalid/more", web.getUrl());
    }

    @Test
    public void opensEncryptedIssueWithItsKey() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(context);
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        byte[] key = MessageDigest.getInstance("MD5").digest("issue-key".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        Files.write(new File(issue, "trailer.key").toPath(), cipher.doFinal("pages/p1.png;0;0;0\n".getBytes("UTF-8")));
        for (String name : new String[]{"documentInfo.xml", "document.xml"}) {
            File file = new File(issue, name);
            Files.write(file.toPath(), cipher.doFinal(Files.readAllBytes(file.toPath())));
        }

        InputStreamFactory.release();
        InputStreamFactory.getInstance(issue.getPath(), android.util.Base64.encodeToString(key, android.util.Base64.NO_WRAP));
        try {
            AVEDocument document = new AVEDocumentController(context, issue.getPath()).parseDocument();
            assertEquals("Test issue", document.getDocumentDescription().getTitle());
            assertEquals(2, document.getArticles().size());
            assertEquals("Chapter one", document.getTocInformations("r1").getTocContent().getChildren().get(0).getTitle());
        } finally {
            InputStreamFactory.release();
        }
    }
}
