package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.widgets.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.ralvavan.afdptemplatenextgen.StartHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/** The reader's bars and panels, driven through ReaderActivity on the test Mag issue. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderUiJobsTest extends ReaderActivityTestBase {

    /** Opens the issue with the default bars and the table of contents (as an app adds it). */
    @Override
    protected void open(File issue) throws Exception {
        openWithBars(issue);
    }

    /** Opens the issue with the default bars, the table of contents and the given bars. */
    private void openWithBars(File issue, String... moreBars) throws Exception {
        String[] bars = Arrays.copyOf(Glasspane.defaultBars, Glasspane.defaultBars.length + 1 + moreBars.length);
        bars[Glasspane.defaultBars.length] = TocBar.class.getName();
        System.arraycopy(moreBars, 0, bars, Glasspane.defaultBars.length + 1, moreBars.length);
        open(intent(issue).putExtra("ExtraGlasspaneBars", bars));
    }

    private void open() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
    }

    private void tapPage() throws Exception {
        reader.getCurrentLayoutContainer().performCatchBeginGesture(ITouchEventWell.GestureType.SingleTapUpConfirmed,
                ITouchEventWell.GestureDirection.None, new Constants.Point(100, 100));
        idle();
    }

    @Test
    public void aTapOnThePageShowsAndHidesTheBars() throws Exception {
        open();
        Glasspane pane = activity.getGlasspane();
        assertEquals(View.GONE, pane.getVisibility());
        tapPage();
        assertEquals(View.VISIBLE, pane.getVisibility());
        assertTrue(pane.getBarByFeatureID(1).getView().isShown());
        tapPage();
        assertEquals(View.GONE, pane.getVisibility());
    }

    @Test
    public void theThumbnailsBrowserJumpsToAPage() throws Exception {
        open();
        activity.onMenuAction(null, 4, null);
        idle();
        Glasspane.GlasspaneBar bar = activity.getGlasspane().getBarByFeatureID(2);
        assertTrue(bar.getBarState());
        Field col = DocumentThumbnailsBrowserView.AsyncThumbnail.class.getDeclaredField("_col");
        col.setAccessible(true);
        for (DocumentThumbnailsBrowserView.AsyncThumbnail cell : find(bar.getView(), DocumentThumbnailsBrowserView.AsyncThumbnail.class, new ArrayList<>())) {
            if (col.getInt(cell) == 1) {
                long now = SystemClock.uptimeMillis();
                cell.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                cell.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
                idle();
                assertEquals(1, reader.getCurrentArticleIndex());
                return;
            }
        }
        throw new AssertionError("no thumbnail of the second article");
    }

    @Test
    public void theTableOfContentsJumpsToAChapter() throws Exception {
        open();
        activity.onMenuAction(null, 20, null);
        idle();
        Glasspane.GlasspaneBar bar = activity.getGlasspane().getBarByFeatureID(3);
        assertTrue(bar.getBarState());
        AdapterView<?> list = find(bar.getView(), AdapterView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Chapter two".equals(((TocContent) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    @Test
    public void aBookmarkIsAddedShownAndRemoved() throws Exception {
        open();
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        // the toolbar's "add bookmark" item
        Menu menu = find(activity.getGlasspane().getBarByFeatureID(1).getView(), Toolbar.class, new ArrayList<>()).get(0).getMenu();
        String title = activity.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                assertTrue(activity.onOptionsItemSelected(menu.getItem(i)));
            }
        }
        idle();
        assertEquals(1, annotations.getBookmarks().size());
        assertTrue(annotations.isBookmarkedLocations(reader.getCurrentPage().getLocations()));

        activity.onMenuAction(null, 13, null);
        idle();
        assertTrue(activity.getGlasspane().getBarByFeatureID(6).getBarState());

        activity.onMenuAction(null, 11, null);
        idle();
        assertEquals(0, annotations.getBookmarks().size());
    }

    @Test
    public void theNoteItemOpensTheNoteEditorWhichSavesTheNoteOnItsPage() throws Exception {
        open();
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        activity.onMenuAction(null, 12, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, started).setup();
        ((EditText) notes.get().findViewById(R.id.note_text)).setText("See the map");
        // back closes the editor, which saves the note
        notes.get().onBackPressed();
        assertTrue(notes.get().isFinishing());
        notes.pause().stop().destroy();
        idle();
        assertEquals("See the map", annotations.getNotes(reader.getCurrentPage().getLocations()).get(0).getNote());
    }

    @Test
    public void theSearchBarFindsTextAndJumpsToItsPage() throws Exception {
        File issue = ReaderTestIssues.searchIssue(tmp.newFolder("issue"));
        openWithBars(issue, SearchBar.class.getName());
        activity.onMenuAction(null, 16, null);
        idle();
        Glasspane.GlasspaneBar bar = activity.getGlasspane().getBarByFeatureID(4);
        assertTrue(bar.getBarState());
        find(bar.getView(), ClearableEditText.class, new ArrayList<>()).get(0).setText("harbour");
        ListView results = find(bar.getView(), ListView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < 30 && (results.getAdapter() == null || results.getAdapter().getCount() == 0); i++) {
            idle();
        }
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        idle();
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
    }
}
