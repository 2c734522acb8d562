package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

/**
 * Fragment to edit note
 */
public class AnnotationDetailsFragment extends Fragment {

    /**
     * The title of the note
     */
    private EditText _noteTitleView;

    /**
     * The text of the note
     */
    private EditText _noteTextView;
    /**
     * The annotation that is attached to this note
     */
    private IAnnotation _annotation;

    /**
     * The view of the fragment
     */
    private View _detailView;

    /**
     * The current page
     */
    private Page _currentPage;

    /**
     * The annotation manager
     */
    private AnnotationsManager _annotationsManager;

    /**
     * The readerTheme
     */
    private UserInterfaceService.Theme _readerTheme;

    /**
     * Set by onCancelRequested; when true, onDestroy skips saving the note.
     */
    private boolean _cancel = false;

    /**
     * A JSON object which contains some additional information (page name, global page index)
     */
    private String _metadata;

    /**
     * Creates a new instance of {@link AnnotationDetailsFragment}
     * @return the instance
     */
    public static AnnotationDetailsFragment newInstance() {
        AnnotationDetailsFragment annotationDetailsFragment = new AnnotationDetailsFragment();
        Bundle args = new Bundle();
        annotationDetailsFragment.setArguments(args);
        return annotationDetailsFragment;
    }


    /**
     * Gets the annotation currently edited
     * @return the current annotation
     */
    public IAnnotation getAnnotation() {
        return _annotation;
    }

    /**
     * Sets the current annotation
     * @param annotation the current annotation
     */
    public void setAnnotation(IAnnotation annotation) {
        _annotation = annotation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _detailView = inflater.inflate(R.layout.afdpreader_fragment_annotation_details, container, false);

        _noteTitleView = (EditText) _detailView.findViewById(R.id.note_title);
        _noteTextView = (EditText) _detailView.findViewById(R.id.note_text);
        _noteTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // On a new note, with no annotation yet, both fields are left empty.
        if (_annotation != null && _detailView != null) {
            _noteTitleView.setText(_annotation.getTitle());
            if (_annotation.getNote() != null) {
                _noteTextView.setText(_annotation.getNote());
            }

        }

        // Without a theme, as when the activity was recreated after its extras were consumed, the
        // title keeps its untinted background.
        Drawable drawableWrap = DrawableCompat.wrap(_noteTitleView.getBackground());
        // Mutating first gives this view its own drawable, so the tint does not change other views
        // that share the background.
        if (_readerTheme != null) {
            DrawableCompat.setTint(drawableWrap.mutate(), _readerTheme.getUIBackgroundColor());
        }
        _noteTitleView.setBackgroundDrawable(drawableWrap);

        return _detailView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds a JSON object which contains some additional information (page name, global page index)
     * @param metadata The JSON object which contains some additional information (page name, global page index)
     */
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    /**
     * Gets the current page
     * @return the current page
     */
    public Page getCurrentPage() {
        return _currentPage;
    }

    /**
     * Sets the current page
     * @param currentPage the current page
     */
    public void setCurrentPage(Page currentPage) {
        _currentPage = currentPage;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotation_details, menu);
        //the cancel action is shown as a text button built in code, forwarding clicks to the menu item
        final int dp8 = Pixels.convertDipsToPixels(8);
        final MenuItem item = menu.findItem(R.id.action_cancel);
        item.setActionView(new Button(getActivity()) {
            {
                setText(item.getTitle());
                // Without a theme the button keeps its default text color.
                if (_readerTheme != null) {
                    setTextColor(_readerTheme.getTextPrimaryColor());
                }
                setAllCaps(true);
                setTypeface(getTypeface(), Typeface.BOLD);
                setPadding(dp8, dp8, dp8, dp8);
                setBackgroundColor(Color.TRANSPARENT);
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click is forwarded as a selection of the cancel menu item, so the
                        // activity handles it like any other menu choice.
                        getActivity().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    }
                });
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Create and save the current note
     */
    private void save() {
        // Does nothing when no manager was set; a note with an empty title and an empty text is
        // never saved.
        if (_annotationsManager != null) {
            String title = _noteTitleView.getText().toString();
            String note = _noteTextView.getText().toString();
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(note)) {
                if (title == null) {
                    title = "";
                }

                if (_annotation == null) {
                    // A new note is anchored at the first location of the current page;
                    // _currentPage must be set and have at least one location.
                    _annotation = _annotationsManager.createNote(_currentPage.getLocations()[0], title, note, _metadata);
                } else {
                    // An existing note gets a new modification date in local time before its
                    // fields are replaced.
                    _annotation.setModificationDate(_annotationsManager.getDateWithLocalOffset());
                    _annotation.setNote(note);
                    _annotation.setTitle(title);
                }
                _annotationsManager.save(_annotation);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The note is saved when the fragment is destroyed unless a cancel was requested, so
        // leaving without cancelling keeps the edits.
        if (!_cancel) {
            save();
        }
    }

    /**
     * Gets the {@link AnnotationsManager}
     * @return the {@link AnnotationsManager}
     */
    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    /**
     * Sets the {@link AnnotationsManager}
     * @param annotationsManager the {@link AnnotationsManager}
     */
    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    /**
     * Call when the user ask for the cancellation of the current note creation
     */
    public void onCancelRequested() {
        _cancel = true;
    }

    /**
     * Sets the current reader theme
     * @param readerTheme the current reader theme
     */
    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        _readerTheme = readerTheme;
    }
}
