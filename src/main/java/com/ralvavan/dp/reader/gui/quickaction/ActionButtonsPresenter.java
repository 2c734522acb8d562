package com.ralvavan.dp.reader.gui.quickaction;

import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.SelectionCustomiser;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.events.reader.PageChangedEvent;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchListenersManager;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Presenter for the {@link ActionButtonsView} that allows :
 *
 * <ul>
 * <li>Show the number of notes of current page</li>
 * <li>Allow to create note with a single tap</li>
 * <li>Allow to open note dialog for the current page</li>
 * <li>Allow to toggle the bookmark of the current page</li>
 * </ul>
 *
 */
public class ActionButtonsPresenter {
	/**
	 * Callback fired through DispatchListenersManager when quick actions are switched on or off;
	 * the presenter registers one in its constructor and removes it in clearListeners.
	 */
	public interface OnQuickActionActivatedResquest {
		void onQuickActionActivated(boolean enable);
	}

    /** user interface view */
    private IActionButtonsView _view;
    
    /** context */
    private AVEReaderContext _context;
    
    /** Reader view */
   	private ReaderView _readerView;
   	
   	/** AVE document */
   	private AVEDocument _aveDocument;
   	
   	/** Notes description manager */
   	private AnnotationsManager _manager;

    /** Shows or hides the buttons when quick actions are switched on or off */
	OnQuickActionActivatedResquest _onQuickActionActivatedResquest = new OnQuickActionActivatedResquest() {

		@Override
		public void onQuickActionActivated(boolean enable) {
            // Enabling makes the view visible again and starts the fade cycle, while disabling
            // only sets it GONE and leaves any running fade alone.
            if (enable) {
                _view.enable();
                _view.show();
            } else _view.disable();
		}
	};

    /**
     * Request the creation of a note
     */
    SelectionCustomiser.OnCreateNoteRequest _onCreateNoteRequest = new SelectionCustomiser.OnCreateNoteRequest() {

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onCreateNote(IAnnotation annotation) {

            // start new note activity
            NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), 0, annotation, AnnotationsUtils.createMetadata(_readerView));

            // Returning true reports the request as handled after the note activity opens in mode
            // 0 with the selected annotation.
            return true;
        }
    };

    /**
     * Listener that listens to annotations modifications
     */
    AnnotationsManager.AnnotationsModificationListener _annotationsModificationListener = new AnnotationsManager.AnnotationsModificationListener() {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoaded() {
            // computeNotes also refreshes _numberOfNotes, which onShowNotes later uses to choose
            // the dialog mode.
            List<IAnnotation> notes = computeNotes();
            _view.setNumberOfNotes(notes != null ? notes.size() : 0);
            // Throws if the reader has no current page yet, since this line does no null check,
            // unlike computeNotes.
            _view.isBookmarked(_manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations()));
            _view.show();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modiftype) {

            // A null list leaves the counter unchanged rather than resetting it to zero, which is
            // unlike onLoaded.
            List<IAnnotation> notes = computeNotes();

            // Bookmark changes only touch the bookmark state, and every other annotation type only
            // updates the note count.
            if (notes != null && annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                _view.setNumberOfNotes(notes.size());
                _view.show();
            } else if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                boolean isBookmarked = _manager.isBookmarkedLocations(_readerView.getCurrentPage().getLocations());
                _view.isBookmarked(isBookmarked);
                _view.show();
            }

            // -1 means no toast; only new or deleted NOTE annotations show one, and bookmark
            // toasts come from BookmarkActionButtonPresenter.
            int message = -1;
            if (annotation.getType()  == AnnotationTypeEnum.NOTE ) {
                if (modiftype == AnnotationsManager.ModificationType.Deleted) {
                    message = R.string.note_deleted;
                }
                else if (modiftype == AnnotationsManager.ModificationType.New) {
                    message = R.string.note_added;
                }
            }

            if (message != -1)
                Toast.makeText(_readerView.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    };
    
    /**
     * Number of notes on the current page
     */
    private int _numberOfNotes;
    
    /**
     * Interaction listener on the action buttons
     */
    IActionButtonsView.InteractionListener _interactionListener = new IActionButtonsView.InteractionListener() {

        /**
         * Open the notes dialog
         */
        @Override
        public void onShowNotes() {

            // mode 0 when the page has no notes, 1 otherwise
            int initialMode = (_numberOfNotes == 0) ? 0 : 1;
            // Relies on _numberOfNotes from the last computeNotes call, so it can be stale if no
            // refresh ran since the page changed.
            NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), initialMode, null, AnnotationsUtils.createMetadata(_readerView));
        }

        /**
         * Create a new note
         */
        @Override
        public void onCreateNote() {
            // Mode 0 with no annotation opens an empty new note for the current page.
            NotesActivity.startNoteActivity(_context, _manager, _readerView.getCurrentPage(), 0, null, AnnotationsUtils.createMetadata(_readerView));
        }

        /**
         * Toggle the bookmark of the current page
         */
        @Override
        public void onToggleBookmark() {
            // Toggles over every location of the current page; the resulting change reaches the
            // view through the modification listener.
            BookmarkUtil.toogleBookmarks(_manager, _readerView.getCurrentPage().getLocationList(), _context, _readerView);
        }
        
        /**
         * Configuration changed listener
         */
        @Override
        public void onConfigurationChanged() {}
        
    };

    /**
     * Default constructor
     * @param context reader context
     * @param manager annotations manager
     * @param readerView reader view
     * @param view action buttons view
     */
    public ActionButtonsPresenter(AVEReaderContext context, AnnotationsManager manager, ReaderView readerView, IActionButtonsView view) {
        _context = context;
        _view = view;
        _readerView = readerView;
        _manager = manager;
        // The view is shown before the persisted setting is read, so when quick actions are off it
        // is then hidden straight away with disable.
        _view.show();
        _aveDocument = _readerView.getAveDocument();
        if (!ReaderPersistance.getInstance().isQuickActionButtonActivated()) {
        	_view.disable();
        }
        // Listen to modifications
        _manager.addModificationListener(_annotationsModificationListener);
        // Listen to user interactions
        _view.addInteractionListener(_interactionListener);
        // Listen for note creation
        DispatchListenersManager.getInstance().addListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
        DispatchListenersManager.getInstance().addListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);
    }
    
    /**
     * Listens to location changes
     * @param event page change event
     */
    @Subscribe
    public void onNewLocation(PageChangedEvent event) {
        List<IAnnotation> notes = computeNotes();
        _view.setNumberOfNotes(notes != null ? notes.size() : 0);
        // Uses the page carried by the event for the bookmark state, but computeNotes reads the
        // reader's current page, and the two are assumed to match.
        _view.isBookmarked(_manager.isBookmarkedLocations(event.getCurrentPage().getLocations()));
        _view.show();
    }

    /**
     * Returns null when there is no reader view or current page, or when the manager returns null;
     * _numberOfNotes only changes for a non-null list.
     */
    private List<IAnnotation> computeNotes() {
        List<IAnnotation> notes = null;

        if ( _readerView != null && _readerView.getCurrentPage() != null) {

            notes = _manager.getNotes(_readerView.getCurrentPage().getLocations());

            if (notes != null) {
                _numberOfNotes = notes.size();
            }

        }

        return notes;
    }

    /**
     * Undoes every registration made in the constructor; the Otto subscription for onNewLocation
     * is not handled here.
     */
    public void clearListeners() {
        _manager.removeModificationListener(_annotationsModificationListener);
        _view.removeInteractionListener(_interactionListener);
        // Stop listening for note creation
        DispatchListenersManager.getInstance().removeListener(SelectionCustomiser.OnCreateNoteRequest.class, _onCreateNoteRequest);
        DispatchListenersManager.getInstance().removeListener(OnQuickActionActivatedResquest.class, _onQuickActionActivatedResquest);
    }
}
