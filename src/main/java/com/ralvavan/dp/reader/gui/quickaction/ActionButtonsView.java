package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.utils.ButtonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Quick action buttons: show the notes, create a note and toggle the bookmark
 * of the current page
 *
 */
public class ActionButtonsView extends LinearLayout implements IActionButtonsView {

    /** Button used to open the Note view */
    protected ImageView _notesButton;
    
    /** Button used to create a note */
    protected ImageView _createNoteButton;
    
    /** Button used to bookmark the current page */
    protected CheckBox _bookmarkToggleButton;
    
    /** Number of notes of the current page */
    protected int _numberOfNotes;
    
    /** Number of notes on the current page displayer */
    protected TextView _notesCounter;
    
    /** Theme for the reader **/
    protected UserInterfaceService.Theme _readerTheme;
    
	/** Max alpha of the view **/
	public float _maxAlpha = 1f;
    
	/** Container of {@link #_notesCounter} */
	protected View _notesCounterContainer;

	 /**
     * Current Listeners for interactions
     */
    protected CopyOnWriteArrayList<InteractionListener> _listeners =
            new CopyOnWriteArrayList<InteractionListener>();
	
    /**
     * Default constructor
     * @param context context
     */
    public ActionButtonsView(Context context) {
        super(context);
    }

    /**
     * Default constructor
     * @param context context
     * @param attrs attributes
     */
    public ActionButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Default constructor
     * @param context context
     * @param attrs attributes
     * @param defStyle defstyle
     */
    public ActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    	// Create button
        _createNoteButton = (ImageView) findViewById(R.id.button_create_note);
        
     // Show notes button
        _notesButton = (ImageView) findViewById(R.id.button_show_notes);
        
        _notesCounterContainer = findViewById(R.id.button_show_notes_container);
        
     // Bookmark toggle button
        _bookmarkToggleButton = (CheckBox) findViewById(R.id.button_bookmark);
        // Each button forces full opacity for this one show() call so a dimmed bar is fully
        // visible on tap, then restores the computed max alpha for later fades.
        _bookmarkToggleButton.setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View view) {
        		// set 'view' visible when user clicked on it
        		float cacheMaxAlpha = _maxAlpha;
        		// show() reads _maxAlpha when it starts the animation, so restoring it straight
        		// after leaves the tap at full opacity.
        		_maxAlpha = 1.f;
        		show();
        		_maxAlpha = cacheMaxAlpha;
        		
        		performToggleBookmark();
        	}
        });
        
        _notesCounter = (TextView) findViewById(R.id.notes_counter);
        
        // Add listeners
        _notesButton.setOnClickListener(new OnClickListener() {
            
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View view) {
            	
            	// set 'view' visible when user clicked on it
            	float cacheMaxAlpha = _maxAlpha;
        		_maxAlpha = 1.f;
        		show();
        		_maxAlpha = cacheMaxAlpha;
        		
                // Perform show notes
                performShowNotes();
            }
        });

        // Add listeners
        _createNoteButton.setOnClickListener(new OnClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(View view) {
            	// set 'view' visible when user clicked on it
            	float cacheMaxAlpha = _maxAlpha;
        		_maxAlpha = 1.f;
        		show();
        		_maxAlpha = cacheMaxAlpha;
        		
                // Perform create note
                performCreateNote();
            }
        });
        
    }

    /**
     * Notify the creation of a note listeners
     */
    void performCreateNote() {
        // CopyOnWriteArrayList lets listeners add or remove themselves during this loop without a
        // ConcurrentModificationException.
        for (InteractionListener listener : _listeners) {
            listener.onCreateNote();
        }
    }    

    /**
     * Notify the show notes listeners
     */
    void performShowNotes() {
        for (InteractionListener listener : _listeners) {
            listener.onShowNotes();
        }
    }
    
    /**
     * Notify listeners of a configuration change
     */
    void performOnConfigurationChanged() {
        for (InteractionListener listener : _listeners) {
            listener.onConfigurationChanged();
        }
    }
    
    /**
     * Notify the listeners that we toggle this bookmark.
     */
    void performToggleBookmark() {
        for (InteractionListener listener : _listeners) {
            listener.onToggleBookmark();
        }
    }

    /**
     * Compute the max alpha: dimmed when the page has no notes and no bookmark
     */
    private void computeMaxAlpha() {
        // The bar is dimmed to half alpha only when the page has neither notes nor a bookmark, so
        // an empty page fades in at 0.5 instead of 1.
        _maxAlpha = 1.f;
        if (_numberOfNotes == 0 && !_bookmarkToggleButton.isChecked()) {
            _maxAlpha = 0.5f;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNumberOfNotes(int count) {

        _numberOfNotes = count;

        // A count of zero hides the badge container entirely instead of showing "0".
        if (_numberOfNotes == 0) {
            _notesCounterContainer.setVisibility(GONE);

        } else {
            _notesCounterContainer.setVisibility(VISIBLE);
            _notesCounter.setText(Integer.toString(count));

        }

        // Must run after the count is stored, because the dimming rule reads _numberOfNotes.
        computeMaxAlpha();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void isBookmarked(boolean isChecked) {
        // setChecked does not fire the click listener, so syncing state here does not toggle the
        // bookmark again.
        _bookmarkToggleButton.setChecked(isChecked);
        computeMaxAlpha();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addInteractionListener(InteractionListener listener) {
        // Null and duplicate listeners are ignored, so a listener registered twice is still
        // notified once.
        if (listener != null && !_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeInteractionListener(InteractionListener listener) {
        if (listener != null) {
            _listeners.remove(listener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Any touch on the bar restarts the fade cycle, and the event is still passed to
    	// LinearLayout.
    	show();
    	return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // Cancels the running fade first so repeated calls restart from the current alpha instead
        // of stacking animations.
        animate().cancel();

        // Fades in to _maxAlpha over 800 ms, waits 1500 ms, then fades out to 0 over 1000 ms,
        // about 3.3 seconds in all.
        animate().alpha(_maxAlpha).setStartDelay(0).setDuration(800).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Chaining from onAnimationEnd uses the same ViewPropertyAnimator, so the fade-out
                // replaces the fade-in settings.
                animate().alpha(0).setStartDelay(1500).setDuration(1000);

                // Clearing the listener stops the fade-out end from starting another fade-out
                // loop.
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        performOnConfigurationChanged();
    }

    @Override
    public void hide() {
        // Fades out to transparent in 400 ms and leaves visibility alone.
        animate().alpha(0).setDuration(400);
    }

    @Override
    public void disable() {
        setVisibility(GONE);
    }

    @Override
    public void enable() {
        setVisibility(VISIBLE);
    }

    /**
     * Apply the reader theme
     * @param theme theme to apply
     */
    @Override
    public void applyReaderTheme(UserInterfaceService.Theme theme) {
    	// A fresh drawable is tinted each time so the text colour filter applies only to this
    	// button's icon.
    	Drawable bmDrawab = AQViewUtils.getDrawable(getContext(), R.drawable.afdpreader_toggle_button_bookmark);
    	_readerTheme = theme;
    	PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(_readerTheme.getUIBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
    	PorterDuffColorFilter porterDuffColorFilterContens = new PorterDuffColorFilter(_readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

        // Tinting is skipped before inflation has found the buttons, which is checked through
        // _createNoteButton alone.
        if (_createNoteButton != null) {
            _createNoteButton.getBackground().setColorFilter(porterDuffColorFilter);
            _notesButton.getBackground().setColorFilter(porterDuffColorFilter);
            _bookmarkToggleButton.getBackground().setColorFilter(porterDuffColorFilter);

            _notesCounter.setTextColor(_readerTheme.getTextPrimaryColor());
            _createNoteButton.setColorFilter(porterDuffColorFilterContens);
            _notesButton.setColorFilter(porterDuffColorFilterContens);
            bmDrawab.setColorFilter(porterDuffColorFilterContens);
            _bookmarkToggleButton.setButtonDrawable(bmDrawab);
        }

		// Touch listeners are set only once the buttons have been inflated.
		PorterDuffColorFilter porterDuffColorFilterPressed = new PorterDuffColorFilter(_readerTheme.getDarkPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
		if (_createNoteButton != null) {
			_notesButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(porterDuffColorFilter, porterDuffColorFilterPressed));
			_createNoteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(porterDuffColorFilter, porterDuffColorFilterPressed));
			_bookmarkToggleButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(porterDuffColorFilter, porterDuffColorFilterPressed));
		}
    }
}
