package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEMagDocumentParser;
import com.ralvavan.utils.web.stream.ZaveStreamManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** Searching an issue through the search database that comes with it (search.db). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalIndexDBTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsThePagesHoldingAWordPrefix() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZaveStreamManager.initializePoorInstance(context);
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(issue, "search.db"), null);
        db.execSQL("CREATE TABLE Page (ID INTEGER PRIMARY KEY, ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER,"
                + " IndexInPdf INTEGER, PdfPath TEXT, PreviewPath TEXT, IssueId TEXT)");
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(PageId, Content)");
        String[] texts = {"The quick fox", "A lazy dog", "Quickly home"};
        int[][] places = {{0, 0}, {0, 1}, {1, 0}};
        for (int i = 0; i < texts.length; i++) {
            db.execSQL("INSERT INTO Page VALUES (?, ?, 'port', ?, 0, 0, NULL, NULL, 'issue')", new Object[]{i, places[i][0], places[i][1]});
            db.execSQL("INSERT INTO PageContent (PageId, Content) VALUES (?, ?)", new Object[]{i, texts[i]});
        }
        db.close();

        AVEDocument document = new AVEMagDocumentParser(context, new File(issue, "document.xml").getPath(), null).parseDocument();
        LocalIndexDB index = new LocalIndexDB(context, document);
        index.openDatabase();
        List<SearchResult> results = index.search("quick");
        index.closeDatabase();

        assertEquals(2, results.size());
        assertEquals(0, results.get(0).getArticleIndex());
        assertEquals(1, results.get(1).getArticleIndex());
        assertTrue(results.get(0).getSnippet().contains("<b>"));
    }
}
