/*
 * Device tests of the reader's SDK services. Each test writes an issue into a temporary folder
 * with ReaderTestIssues and opens it through the overridden open, which also waits for annotations
 * to load. The test then fetches a service from the activity by its AVEReaderContext key, casts it
 * to the service type and checks what it returns or calls back. Actions are followed by idle() so
 * that queued work runs before the assertions. The last two tests feed motion events straight into
 * the event well layout and record which gesture callbacks fire.
 */
package com.ralvavan.dp.reader.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.reader.ReaderActivityTestBase;
import com.ralvavan.dp.reader.ReaderTestIssues;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The reader's SDK services (table of contents, annotations, search, gestures), on issues the test writes. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderServicesTest extends ReaderActivityTestBase {

    /** Opens the issue and waits until its annotations are loaded. */
    @Override
    protected void open(File issue) throws Exception {
        super.open(issue);
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        // Polls for at most 30 idle rounds; if loading never finishes, open returns anyway and the
        // annotation assertions fail later instead of the test hanging.
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
    }

    @Test
    public void tocXmlIsServedByTheTocService() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // toc.json is deleted, and the next two lines remove the navigationDocument attribute that
        // points at it and write toc.xml, so the table of contents has to come from the XML file.
        new File(issue, "toc.json").delete();
        File info = new File(issue, "documentInfo.xml");
        // The document info is read and written back as UTF-8 so that only the removed attribute
        // changes.
        ReaderTestIssues.write(info, new String(Files.readAllBytes(info.toPath()), "UTF-8").replace(" navigationDocument=\"toc.json\"", ""));
        // The first entry has an author and the second has none; the second entry's location
        // begins with 1, and the last assertion expects section 1 from it.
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
    public void annotationServiceCreatesUpdatesListsAndDeletes() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        AnnotationService service = (AnnotationService) activity.getReaderService(AVEReaderContext.SERVICE_ANNOTATION);
        Location here = ((NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).getCurrentLocation();

        // Two annotations are created at the current location with different type codes; only the
        // first is kept, to be changed and deleted later.
        AnnotationService.Annotation note = service.createAnnotation(5, here, "Title", "First", 0, null);
        service.createAnnotation(4, here, "Mark", null, 0, null);
        idle();
        // Filtering by type 5 must find one of the two annotations, while filtering by location
        // must find both.
        assertEquals(1, service.getAnnotationsByTypes(new int[]{5}).size());
        assertEquals(2, service.getAnnotationsByLocation(here).size());
        assertTrue(service.isBookmarked(here));

        // The change is made on the returned object and then handed to updateAnnotation; the new
        // text is only read back after idle().
        note.setText("Changed");
        service.updateAnnotation(note);
        idle();
        assertEquals("Changed", service.getAnnotationsByTypes(new int[]{5}).iterator().next().getText());
        service.deleteAnnotation(note.getID());
        idle();
        assertEquals(0, service.getAnnotationsByTypes(new int[]{5}).size());
        // After the type-5 note is deleted, the annotations manager must still report one
        // bookmark.
        assertEquals(1, activity.getAveDocument().getAnnotationsManager().getBookmarks().size());
    }

    @Test
    public void aSearchWithAnUnbalancedQuoteFindsNothingInsteadOfFailing() throws Exception {
        open(ReaderTestIssues.searchIssue(tmp.newFolder("issue")));
        String readerId = ((ReaderManagerService) activity.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER)).getCurrentReader().getID();
        SearchService.SearchEngine engine = ((SearchService) activity.getReaderService(AVEReaderContext.SERVICE_SEARCH)).getSearchEngineForReader(readerId);

        // A query with an unbalanced quote must come back as null rather than throw, while the
        // same word without the quote finds exactly one hit in the search issue.
        assertNull(engine.search("harb\""));
        assertEquals(1, engine.search("harb").size());
    }

    @Test
    public void anAsyncSearchWhileTheIssueIsStillBeingIndexedCallsBack() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        String readerId = ((ReaderManagerService) activity.getReaderService(AVEReaderContext.SERVICE_READER_MANAGER)).getCurrentReader().getID();
        SearchService.SearchEngine engine = ((SearchService) activity.getReaderService(AVEReaderContext.SERVICE_SEARCH)).getSearchEngineForReader(readerId);
        final List<String> done = new ArrayList<>();

        // The callback records the query and the results as one string, so the expected "[harbour
        // null]" means it was called once, with null results.
        engine.asyncSearch("harbour", (searchEngine, query, results) -> done.add(query + " " + results));
        // Waits for at most 10 idle rounds for the callback before asserting.
        for (int i = 0; i < 10 && done.isEmpty(); i++) {
            idle();
        }
        assertEquals("[harbour null]", done.toString());
    }

    @Test
    public void aNavigationListenerThatRemovesItselfLetsTheNextListenerHearTheSameNewPage() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        final NavigatorService navigator = (NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR);
        final List<List<Location>> heard = new ArrayList<>();
        navigator.addNavigationListener(new NavigatorService.NavigationListener() {
            @Override
            public void onNewLocations(List<Location> locations) {
                heard.add(locations);
                // The listener removes itself during dispatch; the second listener must still be
                // notified of the same page change.
                navigator.removeNavigationListener(this);
            }
        });
        navigator.addNavigationListener(heard::add);

        reader.goToNextPage();
        idle();
        assertTrue(heard.size() >= 2);
        // assertSame requires both listeners to receive the same list object, not merely equal
        // contents.
        assertSame(heard.get(0), heard.get(1));
    }

    @Test
    public void aLongPressReachesTheGestureListenersAsALongPress() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        final List<String> seen = new ArrayList<>();
        ((NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).addGestureListener(new GestureListener() {
            @Override public void onSingleTapUp(MotionEvent event) { seen.add("singleTapUp"); }
            @Override public void onSingleTapConfirmed(MotionEvent event) { seen.add("singleTapConfirmed"); }
            @Override public void onDoubleTap(MotionEvent event) { seen.add("doubleTap"); }
            @Override public void onLongPress(MotionEvent event) { seen.add("longPress"); }
        });

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (100, 100) is passed straight to the layout's long-press
        // handler; the expected list allows no tap callbacks alongside the long press.
        reader.getEventWellLayout().onLongPress(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle();
        assertEquals("[longPress]", seen.toString());
    }

    @Test
    public void aDoubleTapReachesTheGestureListenersAsADoubleTap() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        final List<String> seen = new ArrayList<>();
        ((NavigatorService) activity.getReaderService(AVEReaderContext.SERVICE_NAVIGATOR)).addGestureListener(new GestureListener() {
            @Override public void onSingleTapUp(MotionEvent event) { seen.add("singleTapUp"); }
            @Override public void onSingleTapConfirmed(MotionEvent event) { seen.add("singleTapConfirmed"); }
            @Override public void onDoubleTap(MotionEvent event) { seen.add("doubleTap"); }
            @Override public void onLongPress(MotionEvent event) { seen.add("longPress"); }
        });

        long now = SystemClock.uptimeMillis();
        // The same down event is sent to the double-tap handler instead, and only the doubleTap
        // callback may be recorded.
        reader.getEventWellLayout().onDoubleTap(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle();
        assertEquals("[doubleTap]", seen.toString());
    }
}
