/*
 * Hosts the notes screen as a dimmed popup window over the reader, switching between a list of
 * notes and a details editor. startNoteActivity stores the manager, page, mode, annotation,
 * metadata and reader theme in ActivityExtraReference, keyed by this class rather than carried in
 * the Intent. onCreate reads them back before building its fragments. In listing mode the list
 * fragment appears first, and choosing or creating a note pushes the details fragment onto the
 * back stack; in creation mode the details fragment is shown directly. Back navigation returns to
 * the list only in listing mode and otherwise closes the activity.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationsFragment;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

/**
 * Implements the list fragment's interaction callback so that a tapped annotation opens its
 * details view.
 */
public class NotesActivity extends AppCompatActivity implements AnnotationsFragment.OnFragmentInteractionListener {

    /**
     * Constant to describe the creation of a note
     */
    public static final int CREATE_NOTE = 0;

    /**
     * Constant to describe the listing of all notes
     */
    public static final int LISTING_NOTES = 1;

    /**
     * Filled from the stored extras in onCreate and handed to each fragment created here; _mode
     * decides the starting fragment and how back navigation behaves.
     */
    protected AnnotationsManager _manager;
    protected Page _currentPage;
    protected int _mode;
    protected AnnotationDetailsFragment _detailsFragment;
    protected UserInterfaceService.Theme _readerTheme;
    private String _metadata;

    /**
     * Static method to start the {NoteActivity}
     *
     * @param context           The launching context
     * @param manager           The {AnnotationManager} used for the current Activity
     * @param page              The current reading page
     * @param type              The type of the Activity LISTING_NOTES or CREATE_NOTE
     * @param annotation        The annotation if a creation or an edition launch
     * @param annotationsReader The metadata passed to the details view
     */
    public static void startNoteActivity(Context context, AnnotationsManager manager, Page page, int type, IAnnotation annotation, String annotationsReader) {
        UserInterfaceService.Theme readerTheme = null;
        if (context instanceof ReaderActivity) {
            ReaderActivity readerActivity = (ReaderActivity) context;
            readerTheme = readerActivity.getReaderTheme();
        }

        // Objects travel through ActivityExtraReference instead of Intent extras, so they need not
        // be Parcelable. The order here (manager, page, type, annotation, metadata, theme) must
        // match the indexes read back in onCreate.
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, manager, page, type, annotation, annotationsReader, readerTheme);
        Intent intent = new Intent(context, NotesActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window setup happens before super.onCreate and setContentView; FLAG_DIM_BEHIND together
        // with the dimAmount of 0.5 set below darkens the reader behind the popup.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        //Check the size of the screen and get the height and width to adapt the popup's size
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // The usable limits are the display size minus a 20-dip margin in each direction.
        int convertDipsToPixelsWidth = outSize.x - Pixels.convertDipsToPixels(20);
        int convertDipsToPixelsHeight = outSize.y - Pixels.convertDipsToPixels(20);
        int width = Pixels.convertDipsToPixels(480);
        int height = Pixels.convertDipsToPixels(550);

        // The preferred popup is 480 by 550 dips, and each dimension falls back to MATCH_PARENT on
        // any phone or when it does not fit inside the limit. For example, at 2 px per dip on a
        // display 900 px tall, the limit is 860 px, so the 1100 px height becomes MATCH_PARENT.
        if (height >= convertDipsToPixelsHeight || DeviceUtils.isPhone(this)) {
            height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = height;

        if (width >= convertDipsToPixelsWidth || DeviceUtils.isPhone(this)) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.width = width;
        // Alpha 1.0 keeps the popup itself fully opaque while only the window behind it is dimmed.
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = .5f;

        Object[] extras = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);
        IAnnotation annotation = null;

        // Fields are only filled when exactly six extras are present; otherwise they keep their
        // defaults and _readerTheme stays null, so the theme calls below are skipped.
        if (extras != null && extras.length == 6) {
            _manager = (AnnotationsManager) extras[0];
            _currentPage = (Page) extras[1];
            _mode = (int) extras[2];
            annotation = (IAnnotation) extras[3];
            _metadata = (String) extras[4];
            _readerTheme = (UserInterfaceService.Theme) extras[5];
        }
        // Extras are read before super.onCreate, so the fields are already set when the fragments
        // below are created.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.afdpreader_activity_notes);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // The title starts as the list title; showDetailsView and onBackPressed switch it between
        // the edit and list titles.
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));

        // On recreation the fragment manager restores the existing fragments, so new ones are only
        // created on a first launch.
        if (savedInstanceState == null) {
            AnnotationsFragment fragment = AnnotationsFragment.newInstance();
            fragment.setReaderTheme(_readerTheme);
            fragment.setAnnotationsManager(_manager);
            fragment.setCurrentPage(_currentPage);

            // Listing mode puts the list in place without a back stack entry; any other mode opens
            // the details view at once for the annotation that was passed in.
            if (_mode == LISTING_NOTES) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.annotations_fragment_container, fragment)
                        .commit();
            } else {
                showDetailsView(annotation);
            }
        }

        // Skipped if the theme is null, as when launched from a context other than ReaderActivity.
        if (_readerTheme != null) {
            // Logs the alpha channel of the theme's UI background color at verbose level.
            Log.v("Note Activity", " alpha = " + Color.alpha(_readerTheme.getUIBackgroundColor()));

            ToolbarBar.setUpHomeButtonColor(this, _readerTheme.getTextPrimaryColor());
            toolbar.setTitleTextColor(_readerTheme.getTextPrimaryColor());
            toolbar.setSubtitleTextColor(_readerTheme.getTextSecondaryColor());
            toolbar.setBackgroundColor(_readerTheme.getUIBackgroundColor());
        }
    }

    /**
     * Called by AnnotationsFragment when an annotation is chosen from the list.
     */
    @Override
    public void onFragmentInteraction(IAnnotation annotation) {
        //Replace the Annotations Fragment

        showDetailsView(annotation);

    }

    /**
     * Each call builds a fresh details fragment with the same shared state as the list and keeps a
     * reference for the cancel action. The replace is added to the back stack so that a pop
     * returns to the previous fragment; the four animators cover enter, exit, and the reverse pair
     * used on pop.
     */
    private void showDetailsView(final IAnnotation annotation) {
        _detailsFragment = AnnotationDetailsFragment.newInstance();
        _detailsFragment.setReaderTheme(_readerTheme);
        _detailsFragment.setCurrentPage(_currentPage);
        _detailsFragment.setMetadata(_metadata);
        _detailsFragment.setAnnotationsManager(this._manager);
        _detailsFragment.setAnnotation(annotation);
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_edit_note));
        getFragmentManager().beginTransaction().setCustomAnimations(
                R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit)
                .addToBackStack(null)
                .replace(R.id.annotations_fragment_container, _detailsFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take appropriate action for each action item click
        if (item.getItemId() == android.R.id.home) {
            // The home arrow takes the same path as the system back key, including the keyboard
            // hiding.
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create) {
            // Create opens the details view with no annotation.
            showDetailsView(null);
        } else if (item.getItemId() == R.id.action_cancel) {
            // Before the details view has been shown _detailsFragment is null.
            if (_detailsFragment != null) {
                _detailsFragment.onCancelRequested();
            }
            // Cancel closes the whole activity whatever the mode.
            finish();

        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Hides the soft keyboard using the focused view's window token; with nothing focused there is
     * no token and nothing is done.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {

        hideKeyboard();

        // Only in listing mode does back return from details to the list and restore the list
        // title. In creation mode the details fragment also sits on the back stack, yet back
        // finishes the activity.
        if (getFragmentManager().getBackStackEntryCount() > 0 && _mode == LISTING_NOTES) {
            getFragmentManager().popBackStackImmediate();
            getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));
        } else {
            finish();
        }
    }
}
