/*
 * Supplies the bookmark-related menu bar buttons and keeps the bookmark toggle's checked state in
 * line with the page being shown. createView, called through MenuBar.CreateMenuItemListener, maps
 * item types 11, 12 and 13 to a bookmark toggle, a bookmark note button and a button that opens
 * the bookmark list. The constructor registers three listeners: annotation loading and updates,
 * page changes inside an article, and the end of layout container animations. Each listener
 * re-reads isBookmarked into the toggle once the toggle exists. All button actions read the reader
 * view's current page at click time, not when the button was built.
 */
package com.ralvavan.dp.reader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController implements MenuBar.CreateMenuItemListener
{
    public static final int SHOW_BOOKMARK_BAR_DELAY = 1000;

    private static BookmarkController _instance;

    private AnnotationsManager _annotationsManager;
    private AVEReaderContext _aveReaderContext;
    /**
     * The toggle made for type 11. It stays null until createView builds it, and every listener
     * checks for null, so events that arrive before then change nothing. Building another toggle
     * replaces this reference, so only the newest toggle is kept in sync.
     */
    private ToggleButton _bookmarkButton;

    // Used to store all created views
    private List<View> _allButtons;

    // Used internally to receive events
    private ReaderView _readerView;
    private String _issueId;
    private ReaderGlobalListener _globalListener;

    public BookmarkController(AVEReaderContext aveReaderContext, final ReaderView readerView, String issueId)
    {
        _allButtons = new ArrayList<View>();
        _aveReaderContext = aveReaderContext;
        _readerView = readerView;
        _issueId = issueId;
        _globalListener = _readerView.getGlobalListener();

        // Get the annotationsManager object
        _annotationsManager = _readerView.getAveDocument().getAnnotationsManager();

        // Listen to modifications in annotationManager
        _annotationsManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener()
        {
            // Annotations have finished loading, so the toggle can now show the saved bookmark
            // state of the current page.
            @Override
            public void onLoaded()
            {
                if (_bookmarkButton != null)
                {
                    // Set the state of the button
                    _bookmarkButton.setChecked(isBookmarked());
                }
            }

            @Override
            public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type)
            {
                // Only bookmark-type changes can alter the toggle, so updates to other annotation
                // kinds skip the page lookup.
                if (annotation.getType() == AnnotationTypeEnum.BOOKMARK && _bookmarkButton != null)
                {
                    // Set the state of the button
                    _bookmarkButton.setChecked(isBookmarked());
                }

            }
        });

        // Listen to go to page in article events
        _globalListener.addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener()
        {
            // Moving to another page inside the same article changes which locations are current,
            // so the state is read again. The from and to indexes are not needed for that.
            @Override
            public void onGoToPageInArticle(LayoutContainer fromLayoutContainer, int fromPageIdx, int toPageIdx)
            {
                if (_bookmarkButton != null)
                {
                    // Set the state of the button
                    _bookmarkButton.setChecked(isBookmarked());
                }

            }
        });

        _readerView.getGlobalListener().addOnLayoutContainerAnimationEnded(new ReaderGlobalListener.OnLayoutContainerAnimationEndedListener()
        {
            // Refreshes the toggle each time a layout container animation ends, using whatever
            // page is current at that moment.
            @Override
            public void onAnimationEnded(LayoutContainer layoutContainer)
            {
                if (_bookmarkButton != null)
                {
                    // Set the state of the button
                    _bookmarkButton.setChecked(isBookmarked());
                }
            }
        });
    }

    public static void releaseInstance()
    {
        _instance = null;
    }

    /**
     * Asks the annotations manager whether the current page's locations carry a bookmark. It calls
     * getCurrentPage on every call, so it follows navigation, but a current page must exist.
     */
    private boolean isBookmarked()
    {
        return _annotationsManager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations());
    }

    @Override
    public View createView(int type)
    {
        // Types outside 11 to 13 are not handled here and yield null.
        switch (type)
        {
            case 11:
            case 12:
            case 13:
                return createBookmarkView(type);
            default:
                return null;
        }
    }

    private View createBookmarkView(int type)
    {
        View view = null;
        if (11 == type)
        {
            // Kept in _bookmarkButton so the constructor's listeners can update it. It is null
            // when no page is current.
            _bookmarkButton = createBookmarkButton();
            view = _bookmarkButton;
        }
        else if (12 == type)
        {
            view = createBookmarkNoteButton();
        }
        else if (13 == type)
        {
            view = createShowBookmarksButton();
        }

        // Every view built here is recorded in _allButtons, whatever its type.
        _allButtons.add(view);

        return view;
    }

    public ToggleButton createBookmarkButton()
    {
        // Without a current page there are no locations to check, so no toggle is built and
        // createView returns null for type 11.
        if (_readerView.getCurrentPage() == null)
        {
            return null;
        }

        ToggleButton btn = (ToggleButton) ((LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.afdpreader_bookmark_toggle,
                null);
        // Starts in the same state that isBookmarked would give.
        btn.setChecked(_annotationsManager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations()));
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the page that is current at click time, so a button built on one page still
                // acts on whichever page is shown. The checked state is then set by the annotation
                // listener when the manager reports the bookmark change.
                BookmarkUtil.toogleBookmarks(_annotationsManager, _readerView.getCurrentPage().getLocationList(), _aveReaderContext, _readerView);
            }
        });

        return btn;
    }

    public View createBookmarkNoteButton()
    {
        View btn = ((LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.afdpreader_bookmarknote_toggle, null);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the note screen for the current page with a null annotation, unlike
                // editAnnotation, which passes the annotation to edit. The metadata is built from
                // the reader view at click time.
                NotesActivity.startNoteActivity(_aveReaderContext, _annotationsManager, _readerView.getCurrentPage(), 0, null, AnnotationsUtils.createMetadata(_readerView));
            }
        });

        return btn;
    }

    public Button createShowBookmarksButton()
    {
        Button btn = (Button) ((LayoutInflater) _readerView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.afdpreader_show_bookmarks, null);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request is not sent to the glasspane directly. It is wrapped in an event
                // that DispatchListenersManager delivers to each registered
                // OnGlasspaneChangeRequest listener.
                DispatchEvent<OnGlasspaneChangeRequest> event = new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class)
                {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener)
                    {
                        listener.requestToggleFeatureWithAnimation(6, null);
                    }
                };
                DispatchListenersManager.getInstance().perform(event);
            }
        });
        return btn;
    }

    /**
     * Opens the same note screen as the note button, on the current page, but with an existing
     * annotation to edit.
     */
    public void editAnnotation(IAnnotation annotation)
    {
        NotesActivity.startNoteActivity(_aveReaderContext, _annotationsManager, _readerView.getCurrentPage(), 0, annotation, AnnotationsUtils.createMetadata(_readerView));
    }
}
