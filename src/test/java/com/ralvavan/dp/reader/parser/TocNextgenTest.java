package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The table of contents of a reader, read from the issue's JSON navigation document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TocNextgenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsNestedEntriesOfTheReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(context);
        AVEDocument document = new AVEDocumentController(context, ReaderTestIssues.magIssue(tmp.newFolder("issue")).getPath()).parseDocument();

        List<TocContent> chapters = document.getTocInformations("r1").getTocContent().getChildren();
        assertEquals(2, chapters.size());
        assertEquals("Chapter one", chapters.get(0).getTitle());
        assertEquals("t1", chapters.get(0).getTocId());
        TocContent part = chapters.get(0).getChildren().get(0);
        assertEquals("Part two", part.getTitle());
        assertEquals("0/1/0", part.getDefaultLocation().getLocation());
        assertEquals("Chapter two", chapters.get(1).getTitle());
    }
}
