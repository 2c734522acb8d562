package com.ralvavan.dp.reader.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.util.BookmarkUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The reader's SDK services (table of contents, search, annotations) and bookmark titles, on issues the test writes. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderServicesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;

    private void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private void open(File issue) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("ExtraDocumentPath", issue.getPath());
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        for (int i = 0; i < 30 && (activity.getReaderView() == null || activity.getReaderView().getCurrentLayoutContainer() == null); i++) {
            idle();
        }
        assertNotNull(activity.getReaderView().getCurrentLayoutContainer());
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
    }

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tocXmlIsServedByTheTocService() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        new File(issue, "toc.json").delete();
        File info = new File(issue, "documentInfo.xml");
        ReaderTestIssues.write(info, new String(Files.readAllBytes(info.toPath()), "UTF-8").replace(" navigationDocument=\"toc.json\"", ""));
        ReaderTestIssues.write(new File(issue, "toc.xml"), "<toc location=\"0/0/0\" locationType=\"0\">"
                + "<content location=\"0/0/0\" locationType=\"0\"><title>Opening</title><author>Ann</author></content>"
                + "<content location=\"1/0/0\" locationType=\"0\"><title>Closing</title></content></toc>");
        open(issue);

        List<TableOfContentsService.TableOfContentItem> items = ((TableOfContentsService) activity.getReaderService(AVEReaderContext.SERVICE_TOC)).getTocItems();
        assertEquals(2, items.size());
        assertEquals("Opening", items.get(0).getTitle());
        assertEquals("Ann", items.get(0).getAuthor());
        assertEquals("Closing", items.get(1).getTitle());
        assertEquals(1, ((Location.PagePositionLocation) items.get(1).getDefaultLocation()).getSection());
    }

    @Test
    public void searchServiceFindsTextInThePrebuiltDatabase() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(issue, "search.db"), null);
        db.execSQL("CREATE TABLE Page (ID INTEGER, ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, IndexInPdf INTEGER, PdfPath TEXT, PreviewPath TEXT, IssueId TEXT)");
        db.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(PageId, Content)");
        db.execSQL("INSERT INTO Page VALUES (2, 1, 'port', 0, 0, 0, NULL, NULL, 'issue1')");
        db.execSQL("INSERT INTO PageContent VALUES (2, 'the harbour lights at night')");
        db.close();
        open(issue);

        SearchService.SearchEngine engine = ((SearchService) activity.getReaderService(AVEReaderContext.SERVICE_SEARCH)).getSearchEngineForReader("r1");
        assertTrue(engine.isCompletelyIndexed());
        List<SearchService.SearchResult> results = engine.search("harbour");
        assertEquals(1, results.size());
        assertEquals(1, ((Location.PagePositionLocation) results.get(0).getLocation()).getSection());
    }

    @Test
    public void annotationServiceCreatesUpdatesListsAndDeletes() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        AnnotationService service = (AnnotationService) activity.getReaderService(AVEReaderContext.SERVICE_ANNOTATION);
        Location here = ((NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).getCurrentLocation();

        AnnotationService.Annotation note = service.createAnnotation(5, here, "Title", "First", 0, null);
        service.createAnnotation(4, here, "Mark", null, 0, null);
        idle();
        assertEquals(1, service.getAnnotationsByTypes(new int[]{5}).size());
        assertEquals(2, service.getAnnotationsByLocation(here).size());
        assertTrue(service.isBookmarked(here));

        note.setText("Changed");
        service.updateAnnotation(note);
        idle();
        assertEquals("Changed", service.getAnnotationsByTypes(new int[]{5}).iterator().next().getText());
        service.deleteAnnotation(note.getID());
        idle();
        assertEquals(0, service.getAnnotationsByTypes(new int[]{5}).size());
        assertEquals(1, activity.getAveDocument().getAnnotationsManager().getBookmarks().size());
    }

    @Test
    public void aBookmarkIsTitledFromTheTableOfContents() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        // the first chapter has parts: only leaf entries name their pages, so go to the second chapter
        ((NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).goTo(new Location.PagePositionLocation("r1", 1, 0, 0), false);
        idle();
        assertEquals(1, activity.getReaderView().getCurrentArticleIndex());
        BookmarkUtil.toogleBookmarks(annotations, activity.getReaderView().getCurrentPage().getLocationList(), activity, activity.getReaderView());
        idle();
        assertEquals(1, annotations.getBookmarks().size());
        assertEquals("Chapter two", annotations.getBookmarks().get(0).getTitle());
    }
}
