package com.ralvavan.dp.reader.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.framework.utils.security.CipherUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The document key is kept, encrypted, in the issue's .readerpersistence and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderPersistanceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keyIsKeptEncryptedInTheIssueFolder() throws Exception {
        CipherUtils.initGlobalCipher(RuntimeEnvironment.getApplication());
        File issue = tmp.newFolder("issue");
        Persistor.getInstance().initialize(issue.getPath());
        ReaderPersistance.setKey("document-key-42");
        Persistor.releaseInstance();

        String stored = new String(Files.readAllBytes(new File(issue, ".readerpersistence").toPath()), StandardCharsets.UTF_8);
        assertFalse(stored.contains("document-key-42"));
        Persistor.getInstance().initialize(issue.getPath());
        assertEquals("document-key-42", ReaderPersistance.getKey());
        Persistor.releaseInstance();
    }

    @Test
    public void groupHiddenStateIsReadBackWhicheverGroupOfTheElementKeepsIt() throws Exception {
        CipherUtils.initGlobalCipher(RuntimeEnvironment.getApplication());
        File issue = tmp.newFolder("issue");
        Persistor.getInstance().initialize(issue.getPath());
        LEPersistance.releaseInstance();
        LEPersistance.getInstance().addGroupIDEntry("g1", "hidden", true);
        LEPersistance.releaseInstance();
        Persistor.releaseInstance();

        Persistor.getInstance().initialize(issue.getPath());
        assertTrue(LEPersistance.getInstance().getGroupIDEntry(Arrays.asList("g1", "g2"), "hidden", false));
        LEPersistance.releaseInstance();
        Persistor.releaseInstance();
    }
}
