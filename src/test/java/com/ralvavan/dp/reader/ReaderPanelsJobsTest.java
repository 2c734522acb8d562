package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.clipping.KioskClippingActivity;
import com.ralvavan.afdptemplatenextgen.StartHost;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.OldAnnotationBar;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.layoutelements.draw.ColorPickerCellItem;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The reader's page grid, drawing screen and annotations panel, on issues opened as the kiosk opens them. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderPanelsJobsTest extends ReaderActivityTestBase {

    /** The kiosk's "read": KioskUtils.startReader builds the reader's intent for the downloaded issue folder. */
    @Override
    protected void open(File folder) throws Exception {
        open(kioskIntent(folder, "issue1", null, null));
    }

    /** A PDF-reader issue of the given pages and spreads. */
    private File pdfIssue(String pages) throws Exception {
        File issue = tmp.newFolder("pdf");
        ReaderTestIssues.write(new File(issue, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"r1\" type=\"PDF\" fileName=\"document.xml\" startReader=\"1\"/>"
                + "</readers><document><title>Pdf</title></document></documentInfo>");
        ReaderTestIssues.write(new File(issue, "document.xml"), "<document><pages>" + pages + "</pages><structure_info/></document>");
        return issue;
    }

    /** A lone page then two spreads of two pages. */
    private File spreadsIssue() throws Exception {
        StringBuilder pages = new StringBuilder("<page pageId=\"1\" id=\"p1\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>");
        for (int spread = 2; spread <= 3; spread++) {
            pages.append("<spread pageId=\"" + spread + "\" id=\"sp" + spread + "\" width=\"1536\" height=\"1024\">");
            for (String side : new String[] {"a", "b"}) {
                pages.append("<page pageId=\"" + spread + side + "\" id=\"p" + spread + side + "\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>");
            }
            pages.append("</spread>");
        }
        return pdfIssue(pages.toString());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        for (TextView text : find(view, TextView.class, new ArrayList<>())) {
            texts.add(String.valueOf(text.getText()));
        }
        return texts;
    }

    @Test
    public void theDrawingActionOpensTheDrawingScreenWithItsColours() throws Exception {
        File issue = ReaderTestIssues.onePageIssue(tmp.newFolder("issue"), "<image id=\"d1\" x=\"0\" y=\"0\" width=\"768\" height=\"1024\">"
                + "<actions><action name=\"809\"><simpleDraw><overlayPath><fileSource path=\"overlay.png\"/></overlayPath><item>#FF0000FF</item><item>#0000FFFF</item></simpleDraw></action></actions></image>");
        ReaderTestIssues.png(new File(issue, "overlay.png"));
        open(issue);
        tap("d1");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleDrawActivity.class.getName(), started.getComponent().getClassName());

        SimpleDrawActivity draw = Robolectric.buildActivity(SimpleDrawActivity.class, started).setup().get();
        ListView colours = child(draw.getWindow().getDecorView(), ListView.class);
        colours.measure(0, 0);
        colours.layout(0, 0, 200, 1000);
        List<ColorPickerCellItem> cells = find(colours, ColorPickerCellItem.class, new ArrayList<>());
        assertEquals(2, cells.size());
        int[] expected = {0xFFFF0000, 0xFF0000FF};
        for (int i = 0; i < 2; i++) {
            LayerDrawable layers = (LayerDrawable) child(cells.get(i), Button.class).getBackground();
            assertEquals(expected[i], ((ShapeDrawable) layers.getDrawable(1)).getPaint().getColor());
        }
        assertFalse(draw.isFinishing());
    }

    @Test
    public void theAnnotationsPanelListsTheBookmarkAndTheNoteWithTheirPages() throws Exception {
        open(pdfIssue("<page pageId=\"1\" id=\"p1\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>"
                + "<page pageId=\"2\" id=\"p2\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>"));
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        reader.goToPageInArticle(1, 0);
        idle();
        activity.onMenuAction(null, 11, null);
        annotations.save(annotations.createNote(reader.getCurrentPage().getLocationList().get(0), "Harbour", "Lights at night", null));
        idle();

        activity.onMenuAction(null, 13, null);
        idle();
        View panel = activity.getGlasspane().getBarByFeatureID(6).getView();
        List<String> bookmarks = texts(panel.findViewById(R.id.bookmarksTab));
        List<String> notes = texts(panel.findViewById(R.id.notesTab));
        assertTrue(bookmarks.toString(), bookmarks.contains("Page 2"));
        assertTrue(notes.toString(), notes.contains("Page 2"));
        assertTrue(notes.toString(), notes.contains("Harbour: Lights at night"));
    }

    /** The shown reader's annotations, once loaded. */
    private AnnotationsManager loadedAnnotations() throws InterruptedException {
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        return annotations;
    }

    /**
     * Bookmarks the page in a reader with those glasspane bars, has the system recreate the reader, then deletes the
     * bookmark with its row's delete button in the new reader's annotations panel: the gone reader's annotations.
     */
    private AnnotationsManager bookmarkThenDeleteItInTheRecreatedReader(String[] bars) throws Exception {
        open(kioskIntent(pdfIssue("<page pageId=\"1\" id=\"p1\" fileName=\"p1.png\" width=\"768\" height=\"1024\"/>"), "issue1", null, new HashMap<>())
                .putExtra("ExtraGlasspaneBars", bars));
        AnnotationsManager gone = loadedAnnotations();
        activity.onMenuAction(null, 11, null);
        idle();
        activity = controller.recreate().get();
        AnnotationsManager shown = loadedAnnotations();
        assertEquals(1, shown.getBookmarks().size());
        activity.onMenuAction(null, 13, null);
        idle();
        BookmarkItemView row = child(activity.getGlasspane().getBarByFeatureID(6).getView(), BookmarkItemView.class);
        row.findViewById(R.id.afdpreaderengine_annotations_item_view_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shown.getBookmarks().isEmpty());
        return gone;
    }

    @Test
    public void aRecreatedReadersAnnotationsPanelLeavesTheGoneReadersAnnotationsAlone() throws Exception {
        assertEquals(1, bookmarkThenDeleteItInTheRecreatedReader(Glasspane.defaultBars).getBookmarks().size());
    }

    @Test
    public void aRecreatedReadersOldAnnotationsPanelLeavesTheGoneReadersAnnotationsAlone() throws Exception {
        String[] bars = Glasspane.defaultBars.clone();
        bars[Arrays.asList(bars).indexOf(AnnotationBar.class.getName())] = OldAnnotationBar.class.getName();
        assertEquals(1, bookmarkThenDeleteItInTheRecreatedReader(bars).getBookmarks().size());
    }

    private void waitForPage(int article, int pageInSpread) throws InterruptedException {
        for (int i = 0; i < 30 && (reader.getCurrentArticleIndex() != article || reader.getCurrentLayoutContainer().getCurrentPageIndexInSpread() != pageInSpread); i++) {
            idle();
        }
        assertEquals(article, reader.getCurrentArticleIndex());
        assertEquals(pageInSpread, reader.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
    }

    @Test
    public void thePageLabelFollowsASpreadsSecondPage() throws Exception {
        open(spreadsIssue());
        reader.goToPageInArticle(1, 0);
        waitForPage(1, 0);
        Toolbar toolbar = child(activity.getGlasspane(), Toolbar.class);
        reader.goToNextPage();
        for (int i = 0; i < 30 && !"Page 3 of 5".equals(String.valueOf(toolbar.getTitle())); i++) {
            idle();
        }
        assertEquals("Page 3 of 5", String.valueOf(toolbar.getTitle()));
    }

    @Test
    public void theGridShowsThePagesAndOpensASpreadBeforeTheCurrentPageAtItsFirstPage() throws Exception {
        open(spreadsIssue());
        reader.goToPageInArticle(2, 0);
        waitForPage(2, 0);
        activity.onMenuAction(null, -10, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        MatriceViewActivity grid = Robolectric.buildActivity(MatriceViewActivity.class, started).setup().get();
        GridView pages = child(grid.getWindow().getDecorView(), GridView.class);
        assertTrue(pages.getBackground() instanceof BitmapDrawable);
        assertEquals(3, pages.getAdapter().getCount());

        // the grid's second cell: the first spread
        pages.performItemClick(null, 1, 1);
        assertTrue(grid.isFinishing());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        waitForPage(1, 0);
    }

    /** Two fingers held on the page (on the reader's event well: the start's fade can leave the reader view hidden). */
    private Intent clippingGesture() throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[0].y = 200;
        at[1].x = 300;
        at[1].y = 500;
        reader.getEventWellLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        reader.getEventWellLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theClippingGestureOpensTheClippingToolOnItsRectangle() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
        Intent started = clippingGesture();
        assertEquals(KioskClippingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(new Rect(100, 200, 300, 500), started.getParcelableExtra(ClippingToolActivity.EXTRA_DEFAULT_SELECTION_RECT));
        // closed, the tool gives the page its events back: the gesture opens it again
        Robolectric.buildActivity(KioskClippingActivity.class, started).setup().pause().stop().destroy();
        assertEquals(KioskClippingActivity.class.getName(), clippingGesture().getComponent().getClassName());
    }
}
