/*
 * Robolectric tests that open a test issue in ReaderActivity and drive its glasspane bars, toolbar
 * menu, quick actions and notes editor the way a user would. Each test calls activity entry
 * points, fakes touches or clicks views, and then checks bar visibility, the reader's current
 * article, saved annotations or the icons shown. The work these calls post runs later, so the
 * tests wait with idle() calls, often in loops capped at 30 or 50 rounds so that a stuck load
 * fails an assertion instead of hanging. The private helpers open the default issue, tap the page,
 * find a toolbar item by its title and wait for the annotations to load, and several tests share
 * them.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonView;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.MenuBar;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.ClearableEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.ralvavan.afdptemplatenextgen.StartHost;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/** The reader's bars and panels, driven through ReaderActivity on the test Mag issue. */
@RunWith(StartHost.DeviceRunner.class)
public class ReaderUiJobsTest extends ReaderActivityTestBase {

    /**
     * Opens the Mag test issue in a new temporary folder, so each test gets its own copy of the
     * files. TemporaryFolder.newFolder throws if the name already exists, so this can run only
     * once per test.
     */
    private void open() throws Exception {
        open(ReaderTestIssues.magIssue(tmp.newFolder("issue")));
    }

    private void tapPage() throws Exception {
        // A confirmed single tap at (100, 100) on the current layout container takes the same
        // gesture path as a finger tap. The idle() that follows lets the bars' toggle finish
        // before a test checks visibility.
        reader.getCurrentLayoutContainer().performCatchBeginGesture(ITouchEventWell.GestureType.SingleTapUpConfirmed,
                ITouchEventWell.GestureDirection.None, new Constants.Point(100, 100));
        idle();
    }

    @Test
    public void aTapOnThePageShowsAndHidesTheBars() throws Exception {
        open();
        Glasspane pane = activity.getGlasspane();
        // The glasspane starts hidden. The first tap must show it with the bar of feature ID 1 on
        // screen, and the second tap must hide it again, so the toggle is checked both ways.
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
        // _col is private, so reflection reads which column each thumbnail cell sits in. Column 1
        // is zero based, so it holds the second article, which is why the expected article index
        // is 1.
        Field col = DocumentThumbnailsBrowserView.AsyncThumbnail.class.getDeclaredField("_col");
        col.setAccessible(true);
        for (DocumentThumbnailsBrowserView.AsyncThumbnail cell : find(bar.getView(), DocumentThumbnailsBrowserView.AsyncThumbnail.class, new ArrayList<>())) {
            if (col.getInt(cell) == 1) {
                long now = SystemClock.uptimeMillis();
                // A down and an up at the same spot, 50 ms apart, make a tap that goes straight to
                // the cell's own onTouchEvent.
                cell.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                cell.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
                idle();
                assertEquals(1, reader.getCurrentArticleIndex());
                return;
            }
        }
        // This is reached only when no cell reported column 1.
        throw new AssertionError("no thumbnail of the second article");
    }

    /** The toolbar's item of that title, as the menu is prepared now. */
    private MenuItem menuItem(int title) {
        // The toolbar is looked up inside the view of bar 1, and each item's title is compared
        // with the localized string. String.valueOf turns a null title into "null" rather than
        // throwing.
        Menu menu = child(activity.getGlasspane().getBarByFeatureID(1).getView(), Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(title).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        // Throwing here instead of returning null makes a missing item fail with its title in the
        // message.
        throw new AssertionError("no item " + activity.getString(title));
    }

    /**
     * Polls up to 30 idle rounds until the manager reports that it is initialized. It returns the
     * manager either way, so a slower load leaves the caller with one that is not initialized yet.
     */
    private AnnotationsManager annotationsLoaded() throws InterruptedException {
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        return annotations;
    }

    @Test
    public void theToolbarsContentsAndSearchJumpToTheChosenEntryAndTheFoundPage() throws Exception {
        File issue = ReaderTestIssues.searchIssue(tmp.newFolder("issue"));
        // the publisher's toolbar lists Contents (the default one does for a PDF's outline only) and Search
        ReaderTestIssues.write(new File(issue, "gui.xml"), "<gui><toolbars><topToolbar><menuBar><item type=\"20\"/><item type=\"16\"/></menuBar></topToolbar></toolbars></gui>");
        open(kioskIntent(issue, "issue1", null, new HashMap<>()));
        // The chosen item is passed to onOptionsItemSelected, just as a tap on the toolbar would
        // pass it.
        activity.onOptionsItemSelected(menuItem(R.string.afdpreadermodel_menubar_item_show_toc));
        idle();
        // the second entry, "Chapter two"
        child(activity.getGlasspane().getBarByFeatureID(3).getView(), AdapterView.class).performItemClick(null, 1, 1);
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());

        // Moving back to article 0, page 0 means the later jump to article 1 can only come from
        // the search result. The check at the next assertion shows that opening search does not
        // move the reader.
        reader.goToPageInArticle(0, 0);
        activity.onOptionsItemSelected(menuItem(R.string.afdpreadermodel_menubar_item_search));
        idle();
        assertEquals(0, reader.getCurrentArticleIndex());
        View search = activity.getGlasspane().getBarByFeatureID(4).getView();
        // the field spans the panel and says what it is for
        ClearableEditText field = child(search, ClearableEditText.class);
        assertEquals("Search", String.valueOf(field.getHint()));
        // The field must be as wide as its parent, so it fills the panel.
        assertEquals(((View) field.getParent()).getWidth(), field.getWidth());
        // the beginning of a word finds it
        field.setText("harb");
        ListView results = child(search, ListView.class);
        // Search results arrive after the text changes. The loop waits, for up to 30 rounds, until
        // an adapter exists and has at least one row.
        for (int i = 0; i < 30 && (results.getAdapter() == null || results.getAdapter().getCount() == 0); i++) {
            idle();
        }
        // "harb" must match exactly one page of the search issue.
        assertEquals(1, results.getAdapter().getCount());
        // the row shows the page's text with the word found in bold
        Spanned shown = (Spanned) ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.afdpreaderengine_search_item_view_text)).getText();
        // The HTML is passed as the message, so a failure shows what the row rendered.
        assertTrue(Html.toHtml(shown), Html.toHtml(shown).contains("<b>"));
        results.performItemClick(null, 0, 0);
        idle();
        idle();
        assertEquals(1, reader.getCurrentArticleIndex());
    }

    @Test
    public void aClosedReaderLetsGoOfTheSearchIndexItsSearchOpened() throws Exception {
        open(ReaderTestIssues.searchIssue(tmp.newFolder("issue")));
        activity.onMenuAction(null, 16, null);
        idle();
        View search = activity.getGlasspane().getBarByFeatureID(4).getView();
        child(search, ClearableEditText.class).setText("harb");
        ListView results = child(search, ListView.class);
        for (int i = 0; i < 30 && (results.getAdapter() == null || results.getAdapter().getCount() == 0); i++) {
            idle();
        }
        assertEquals(1, results.getAdapter().getCount());
        // After close(), the index database singleton, looked up with the same cache path, must
        // report that its database is closed.
        close();
        controller = null;
        assertFalse(CentralizedIndexDB.getInstance(activity, activity.getCacheDir().getPath()).databaseIsOpen());
    }

    @Test
    public void theNoteItemOpensTheNoteEditorWhichSavesTheNoteOnItsPage() throws Exception {
        open();
        // This is the same bounded wait as annotationsLoaded, written out inline.
        AnnotationsManager annotations = activity.getAveDocument().getAnnotationsManager();
        for (int i = 0; i < 30 && !annotations.isInitialized(); i++) {
            idle();
        }
        activity.onMenuAction(null, 12, null);
        // Robolectric records the intent the reader started instead of launching the activity. The
        // test then builds NotesActivity from that recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, started).setup();
        ((EditText) notes.get().findViewById(R.id.note_text)).setText("See the map");
        // back closes the editor, which saves the note
        notes.get().onBackPressed();
        assertTrue(notes.get().isFinishing());
        // The note is read back only after the editor's lifecycle has been torn down and one idle
        // round has run.
        notes.pause().stop().destroy();
        idle();
        // The saved note is looked up by the current page's locations, and the first note found
        // must be the typed text.
        assertEquals("See the map", annotations.getNotes(reader.getCurrentPage().getLocations()).get(0).getNote());
    }

    @Test
    public void theNotesListsCreateItemWritesANoteThatTheListThenShows() throws Exception {
        open();
        AnnotationsManager annotations = annotationsLoaded();
        // Saving a note first gives the page a note, which is what the notes button then opens the
        // list for.
        annotations.save(annotations.createNote(reader.getCurrentPage().getLocationList().get(0), "Harbour", "Lights at night", null));
        idle();
        // the page has a note: the quick actions' notes button opens the list of notes, with its create item
        child(activity.getRootLayout(), ActionButtonsView.class).findViewById(R.id.button_show_notes).performClick();
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // This idles the main looper directly, for work that the notes activity itself posts.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = notes.get().findViewById(R.id.toolbar);
        assertEquals("List of notes", String.valueOf(toolbar.getTitle()));
        // performIdentifierAction returns true only when the create item is found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_create, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) notes.get().findViewById(R.id.note_text)).setText("See the map");
        // back saves the new note and goes back to the list, which shows it with the first
        notes.get().onBackPressed();
        idle();
        // Unlike the editor opened straight from the reader, back here returns to the list, so the
        // activity must not be finishing.
        assertFalse(notes.get().isFinishing());
        String shown = StartHost.visibleTexts(notes.get().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("See the map"));
        // The list must show the new note and the first one, which appears as title and text
        // joined by " : ".
        assertTrue(shown, shown.contains("Harbour : Lights at night"));
        // The activity is finished by hand because back did not finish it, and then its lifecycle
        // is torn down.
        notes.get().finish();
        notes.pause().stop().destroy();
    }

    @Test
    public void theNoteEditorOutlivesARotationAndItsCancelClosesIt() throws Exception {
        open();
        activity.onMenuAction(null, 12, null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, started).setup();
        // a rotation builds the screen again, once the reader's extras are used up
        notes.recreate();
        assertTrue(notes.get().findViewById(R.id.note_text).isShown());
        // clickMenuItem reports whether the cancel item was handled, and the editor must then be
        // finishing.
        assertTrue(shadowOf(notes.get()).clickMenuItem(R.id.action_cancel));
        assertTrue(notes.get().isFinishing());
        notes.pause().stop().destroy();
    }

    /** The drawable the add-bookmark item shows: the filled bookmark or its frame. */
    private int bookmarkIcon() {
        // Robolectric records the resource ID each drawable was created from. This lets the tests
        // tell the filled bookmark icon from the outlined one without comparing pixels.
        return shadowOf(menuItem(R.string.afdpreadermodel_menubar_item_addbookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    public void theAddBookmarkItemTitlesFromTheContentsAndFollowsThePageTurnAndTheQuickActionsToggle() throws Exception {
        open(kioskIntent(ReaderTestIssues.magIssue(tmp.newFolder("issue")), "issue1", null, new HashMap<>()));
        AnnotationsManager annotations = annotationsLoaded();
        // the second chapter (only the table's leaf entries name their pages)
        reader.goToPageInArticle(1, 0);
        idle();
        activity.onOptionsItemSelected(menuItem(R.string.afdpreadermodel_menubar_item_addbookmark));
        idle();
        // After the add, the item shows the filled icon, and the bookmark takes its title from the
        // contents entry "Chapter two".
        assertEquals(R.drawable.ic_bookmark_white_24dp, bookmarkIcon());
        assertEquals("Chapter two", annotations.getBookmarks().get(0).getTitle());
        // Turning to article 0, page 1, a page with no bookmark, must switch the item back to the
        // outlined icon. The loop waits until the article index really is 0.
        reader.goToPageInArticle(0, 1);
        for (int i = 0; i < 30 && reader.getCurrentArticleIndex() != 0; i++) {
            idle();
        }
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, bookmarkIcon());
        // The quick actions' bookmark button adds a bookmark for this page, which the menu item
        // must reflect by switching to the filled icon.
        child(activity.getRootLayout(), ActionButtonsView.class).findViewById(R.id.button_bookmark).performClick();
        idle();
        assertEquals(R.drawable.ic_bookmark_white_24dp, bookmarkIcon());
        // toggled again, the page's bookmark goes; the chapter's stays
        child(activity.getRootLayout(), ActionButtonsView.class).findViewById(R.id.button_bookmark).performClick();
        idle();
        assertEquals(R.drawable.ic_bookmark_border_white_24dp, bookmarkIcon());
        // Only the chapter's bookmark from the menu item remains.
        assertEquals(1, annotations.getBookmarks().size());
    }

    @Test
    public void thePublishersBookmarkButtonOpensWithTheReaderAtItsDeclaredSize() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        // The publisher's button declares a width of 40 and a height of 60. The assertions below
        // expect those values converted from dips to pixels.
        ReaderTestIssues.write(new File(issue, "gui.xml"), "<gui><bookmarkNote><bookmark>"
                + "<quickActionButton enableImage=\"on.png\" disableImage=\"off.png\" x=\"10\" y=\"10\" width=\"40\" height=\"60\" align=\"0\"/></bookmark></bookmarkNote></gui>");
        ReaderTestIssues.png(new File(issue, "on.png"));
        ReaderTestIssues.png(new File(issue, "off.png"));
        open(issue);
        QuickActionButtonView button = child(activity.getRootLayout(), QuickActionButtonView.class);
        assertEquals(Pixels.convertDipsToPixels(40), button.getLayoutParams().width);
        assertEquals(Pixels.convertDipsToPixels(60), button.getLayoutParams().height);
    }

    @Test
    public void aRecreatedReadersShowBookmarkActionOpensOneBookmarksDialog() throws Exception {
        File issue = ReaderTestIssues.magIssue(tmp.newFolder("issue"));
        ReaderTestIssues.write(new File(issue, "gui.xml"), "<gui><bookmarkNote><bookmark>"
                + "<quickActionButton enableImage=\"on.png\" disableImage=\"off.png\" x=\"10\" y=\"10\" width=\"40\" height=\"60\" align=\"0\"/></bookmark></bookmarkNote></gui>");
        ReaderTestIssues.png(new File(issue, "on.png"));
        ReaderTestIssues.png(new File(issue, "off.png"));
        open(issue);
        // recreate() swaps in a new activity instance, so the field is reassigned. The loop then
        // waits, for up to 50 rounds, until the new reader view and its layout container exist.
        activity = controller.recreate().get();
        for (int i = 0; i < 50 && (activity.getReaderView() == null || activity.getReaderView().getCurrentLayoutContainer() == null); i++) {
            idle();
        }
        // The show-bookmark action is fired straight through the action controller rather than
        // through the button.
        activity.getReaderView().getAveActionController().onAveActionHappened(null, new AveActionDescription(AveActionDescription.ACTION_TYPE_SHOW_BOOKMARK));
        for (int i = 0; i < 30 && ShadowDialog.getShownDialogs().isEmpty(); i++) {
            idle();
        }
        // One more idle round after the first dialog appears gives any second dialog the chance to
        // show before the count is checked.
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theMenuBarsContentsButtonHasAnIconOfItsOwn() throws Exception {
        open();
        // A separate MenuBar view is built and set up with the open document and reader, so its
        // buttons can be inspected directly.
        View bar = new MenuBar(activity.getGlasspane()).initView(activity, "issue1", activity.getAveDocument(), null, reader);
        ImageView contents = bar.findViewById(R.id.afdpreader_menubar_show_toc);
        ImageView clipping = bar.findViewById(R.id.afdpreader_menubar_clip);
        // Both icons load later, so the loop waits up to 30 rounds for both drawables.
        for (int i = 0; i < 30 && (contents.getDrawable() == null || clipping.getDrawable() == null); i++) {
            idle();
        }
        Bitmap contentsIcon = ((BitmapDrawable) contents.getDrawable()).getBitmap();
        // sameAs compares pixels, so the contents icon must not be the same image as the clipping
        // icon.
        assertFalse(contentsIcon.sameAs(((BitmapDrawable) clipping.getDrawable()).getBitmap()));
    }
}
