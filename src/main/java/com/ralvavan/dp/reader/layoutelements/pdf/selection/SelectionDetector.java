/*
 * Turns touch input on a PDF page into a text selection by running a small state machine keyed by
 * SelectingState. onTouch hands each MotionEvent first to the handler of the current state and
 * then to a GestureDetector, whose scroll, show-press and long-press callbacks are also forwarded
 * to whichever state is current when they arrive. States pick text through PDFTextSelector (a word
 * on long press, a strict extension while scrolling), check candidates against the
 * SelectionValidator list, publish them through OnPDFTextSelectionListener and switch state with
 * changeState, which appends each state it leaves to _history. Context-loaded callbacks are routed
 * to the current state as well, so an event held during loading can be replayed once loading
 * finishes.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the touch listener and the gesture listener it feeds: the GestureDetector only
 * receives events through onTouch, so this object must be installed as the view's touch listener
 * for any gesture callback to arrive.
 */
public class SelectionDetector implements GestureDetector.OnGestureListener, View.OnTouchListener, GestureDetectorContextLoadedListener
{
    /**
     * Keys of _states; _state holds the current one, and changeState is the only method in this
     * class that reassigns it.
     */
    public enum SelectingState
    {
        WAITING, LONGPRESSED, SELECTED, EXPANDING, LOADING_CONTEXT, IDLE, EDITING
    }
    
    private PDFTextSelector _selectionHelper;
    
    private GestureDetector _gestureScanner;
    
    /**
     * Behaviour of one SelectingState; the detector calls these methods only on the instance
     * mapped to _state when each callback arrives, so a handler that calls changeState redirects
     * every later callback, including the rest of the same onTouch call.
     */
    public abstract class SelectionState implements GestureDetectorContextLoadedListener
    {

        public abstract boolean onTouchEvent(MotionEvent event);

        public abstract boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        public abstract void onShowPress(MotionEvent e);

        public abstract void onLongPress(MotionEvent e);

    }
    
    private OnPDFTextSelectionListener _onSelectionListener;
    
    /**
     * Filled once by initStates with a handler for every SelectingState value.
     */
    private Map<SelectingState, SelectionState> _states;
    
    /**
     * Down event saved by waitForLongPress; _longPressedRunnable replays it and
     * removeLongPressCallback measures movement from it. resetSelection clears it.
     */
    private MotionEvent _lastDownEvent;
    
    private Runnable _longPressedRunnable;
    
    /**
     * True from waitForLongPress until the next removeLongPressCallback call.
     */
    private boolean _waitingForLongPress;
    
    /**
     * Point where EXPANDING last re-ran the selection; while null, the next scroll refreshes at
     * once because overThreshold treats a missing point as over the threshold.
     */
    private PointF _lastScrollPosition;
    
    // state handling
    private SelectingState _state;
    
    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread whichever thread
     * posted it.
     */
    private Handler _mainHandler;
    
    // handling direction
    private PDFTextSelector.SelectionDirection _direction;
    
    // holds the excerpt selected on long press
    private TextExcerpt _showPress;
    
    // re-writable holder of the current selection
    private TextExcerpt _currentSelection;

    // state history
    private List<SelectingState> _history;
    
    // reference to the moving threshold
    private DistanceThreshold _longPressMoveThreshold;
    
    /**
     * Minimum movement, 5 on either axis in MotionEvent coordinates, before an EXPANDING scroll
     * re-selects text.
     */
    private DistanceThreshold _scrollRefreshSelectionThreshold;
    
    // validators every selection has to pass
    private List<SelectionValidator> _selectionValidators;
    
    public SelectionDetector(Context ctx, PDFTextSelector selectionHelper, OnPDFTextSelectionListener onSelectionListener)
    {
        _gestureScanner = new GestureDetector(ctx, this);
        _selectionHelper = selectionHelper;
        _onSelectionListener = onSelectionListener;
        
        // With long press off, GestureDetector never calls onLongPress itself; long presses reach
        // the states through _longPressedRunnable, context-loaded replays or direct calls to
        // onLongPress.
        _gestureScanner.setIsLongpressEnabled(false);
        
        _mainHandler = new Handler(Looper.getMainLooper());
        _longPressedRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Reads the field when it fires, so it uses the newest event stored by
                // waitForLongPress and routes it to whatever state is current at that moment.
                onLongPress(_lastDownEvent);
            }
        };

        // Grows by one entry on every state change; nothing in this class removes entries.
        _history = new ArrayList<SelectionDetector.SelectingState>();
        // A later MOVE counts as leaving the down point once it is more than 10 away on x or on y.
        _longPressMoveThreshold = new DistanceThreshold(10, 10);
        _scrollRefreshSelectionThreshold = new DistanceThreshold(5, 5);
        
        // States must exist before changeState runs, and _onSelectionListener must already be set
        // because changeState notifies it.
        initStates();
        // _state starts null, so this first change always notifies the listener and pushes null as
        // the first _history entry.
        changeState(SelectingState.IDLE);
        _direction = PDFTextSelector.SelectionDirection.FORWARD;
        _selectionValidators = new ArrayList<SelectionValidator>();
        
        initDefaultValidators();
    }
    
    /**
     * Replaces both the long-press excerpt and the current selection with the word under the
     * event, using the current direction and no previous selection to extend. When select finds
     * nothing it returns false and leaves _currentSelection unchanged.
     */
    private boolean longPress(MotionEvent event)
    {
        _showPress = _selectionHelper.select(PDFTextSelector.SelectStrategy.WORD, new PointF(event.getX(), event.getY()), null, _direction);
        if (_showPress == null)
        {
            return false;
        }
        _currentSelection = _showPress.copy(null);
        return true;
    }
    
    /**
     * Validators run in insertion order and the first rejection wins, so added validators run
     * after the four defaults and only see non-null, non-blank selections.
     */
    public void addSelectionValidator(SelectionValidator validator)
    {
        _selectionValidators.add(validator);
    }
    
    /**
     * Returning false leaves any consumption of a down event to the current state's handler in
     * onTouch.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }
    
    @Override
    public void onShowPress(MotionEvent e)
    {
        // Routed to the current state; every handler shown leaves show-press empty.
        _states.get(_state).onShowPress(e);
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Routed to the current state; EXPANDING is the only state that consumes scrolls.
        return _states.get(_state).onScroll(e1, e2, distanceX, distanceY);
    }
    
    /**
     * Passes no current selection, so the unchanged-text and anchored-index defaults both pass and
     * only the null and blank checks can reject.
     */
    private boolean isValidSelection(TextExcerpt selection)
    {
        return isValidSelection(null, selection);
    }
    
    /**
     * Passes _state, the state at validation time, as the newState argument. Example: with current
     * [10,15] and FORWARD, a candidate [10,22] with different text passes all defaults, while
     * [12,22] fails the anchored-index check.
     */
    private boolean isValidSelection(TextExcerpt currentSelection, TextExcerpt selection)
    {
       
        for (SelectionValidator validator : _selectionValidators)
        {
            if(!validator.isValid(currentSelection, selection, _direction, _state))
                return false;
        }
        return true;
    }
    
    /**
     * Returns true for null, for a null excerpt and for text made only of whitespace: a space plus
     * a tab gives true, " a" gives false, and an empty excerpt counts as blank because the loop
     * has nothing to reject.
     */
    private boolean blanckSelection(TextExcerpt selection)
    {
        if(selection == null)
            return true;
        
        if (selection.getExcerpt() != null)
        {
            
            char[] chars = selection.getExcerpt().toCharArray();
            for (char c : chars)
            {
                if (!Character.isWhitespace(Character.valueOf(c)))
                {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    @Override
    public void onLongPress(MotionEvent e)
    {
        // Only WAITING and SELECTED act on a long press; both start a new word selection.
        _states.get(_state).onLongPress(e);
    }
    
    /**
     * The state handler runs before the GestureDetector, so a state change it makes on ACTION_UP
     * is already in effect for any gesture callback the same event triggers. The event counts as
     * consumed if either returns true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean stateTouch = _states.get(_state).onTouchEvent(event);
        return _gestureScanner.onTouchEvent(event)  || stateTouch;
    }

    
    public SelectingState getState()
    {
        return _state;
    }
    
    /**
     * Same-state calls are ignored and do not notify. The listener is told before _state changes,
     * so getState() inside onStateChanged still returns the old state, and the history it receives
     * does not yet hold that old state.
     */
    public void changeState(SelectingState newState)
    {
        if (newState == _state)
        {
            return;
        }
        
        _onSelectionListener.onStateChanged(_history, newState);
        
        _history.add(_state);
        _state = newState;
    }
    
    /**
     * Read at each select call and by the anchored-index validator, so a change takes effect from
     * the next event.
     */
    public void setDirection(PDFTextSelector.SelectionDirection direction)
    {
        _direction = direction;
    }
    
    public TextExcerpt getCurrentSelection()
    {
        return _currentSelection;
    }
    
    /**
     * Replaces the selection without validating or notifying; LOADING_CONTEXT treats any non-null
     * value as permission to resume an earlier state.
     */
    public void setCurrentSelection(TextExcerpt currentSelection)
    {
        _currentSelection = currentSelection;
    }
    
    /**
     * The state changes first, so the listener is notified while _currentSelection still holds the
     * old selection. Clearing _lastScrollPosition makes the next EXPANDING scroll refresh
     * immediately.
     */
    public void resetSelection()
    {
        changeState(SelectingState.IDLE);
        _currentSelection = null;
        _lastDownEvent = null;
        _lastScrollPosition = null;
    }
    
    @Override
    public void onContextLoaded(DisplayContext context)
    {
        onContextLoaded(context, null);
    }
    
    @Override
    public void onContextLoaded(DisplayContext context, MotionEvent event)
    {
        // Delegates to the current state; WAITING, SELECTED, LOADING_CONTEXT and EDITING use the
        // event, replaying it as a long press or a touch.
        _states.get(_state).onContextLoaded(context, event);
    }
    
    /*
     * creates all state objects, each one implementing its own onTouch, onScroll and on context loaded behaviour
     */
    private void initStates()
    {
        _states = new HashMap<SelectingState, SelectionDetector.SelectionState>();
        
        // Waits for a long press to start a selection; touches and scrolls are left unconsumed.
        _states.put(SelectingState.WAITING, new SelectionState()
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                return false;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
                // select the word under the press and notify the listener
                if (longPress(e))
                {
                    _onSelectionListener.onSelection(_currentSelection);
                    // LONGPRESSED then decides, when the finger lifts, whether the word becomes
                    // the selection.
                    changeState(SelectingState.LONGPRESSED);
                }
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
                // A down event held during context loading is replayed as a long press on the word
                // under it.
                if(downEvent != null)
                   onLongPress(downEvent);
            }
        });
        
        // Holds the long-pressed word until the finger lifts; only ACTION_UP is consumed.
        _states.put(SelectingState.LONGPRESSED, new SelectionState()
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // handling the end of select
                    if (isValidSelection(_currentSelection))
                    {
                        // valid select
                        _onSelectionListener.onSelection(_currentSelection);
                        _onSelectionListener.onSelected(_currentSelection);
                        changeState(SelectingState.SELECTED);
                    }
                    else
                    {
                        // A rejected word, for example one made only of whitespace, returns to
                        // WAITING so a new long press can try again.
                        changeState(SelectingState.WAITING);
                    }
                    
                    return true;
                }
                
                return false;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
            }
        });
        
        // The selection is final here; only a new long press replaces it, taking the same path as
        // WAITING.
        _states.put(SelectingState.SELECTED, new SelectionState()
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                return false;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
                // this is a new selection
                if (longPress(e))
                {
                    // a word has been detected, notify the listener
                    _onSelectionListener.onSelection(_currentSelection);
                    changeState(SelectingState.LONGPRESSED);
                }
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
                if(downEvent != null)
                    onLongPress(downEvent);
            }
        });
        
        // Grows or shrinks the selection while the finger drags, returning true for every touch
        // event so the view's own touch handling does not run.
        _states.put(SelectingState.EXPANDING, new SelectionState()
        {
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // propagate end of selection
                    _onSelectionListener.onSelected(_currentSelection);
                    // Commits without revalidating, since each scroll only published candidates
                    // that passed.
                    changeState(SelectingState.SELECTED);
                    return true;
                }
                
                return true;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                // changing the current selection
                if (!DistanceThreshold.overThreshold(e2, _lastScrollPosition, _scrollRefreshSelectionThreshold))
                    return true;
                
                // The refresh point moves only after the threshold is passed, so slow drags build
                // up movement against the last refresh rather than the last event. With the last
                // refresh at (100,200), (104,203) is skipped and (106,203) refreshes.
                _lastScrollPosition = new PointF(e2.getX(), e2.getY());
                // Works on a ZalteroTextExcerpt built from the current indices and text, so select
                // receives this copy rather than _currentSelection.
                TextExcerpt copy = new ZalteroTextExcerpt(_currentSelection.getStartIndex(), _currentSelection.getEndIndex(), _currentSelection.getExcerpt());
                // The return value is not used; only copy is examined afterwards.
                _selectionHelper.select(PDFTextSelector.SelectStrategy.STRICT, new PointF(e2.getX(), e2.getY()), copy, _direction);
                
                // One-argument check, so only null and blank results are rejected here; the
                // anchored-index rule does not take part during drags.
                if (isValidSelection(copy))
                {
                    copy.copy(_currentSelection);
                    _onSelectionListener.onSelection(_currentSelection);
                }
                return true;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
            }
        });
        
        // Returns true for every touch, so the view's touch handling stays blocked until a
        // context-loaded callback picks the state to resume.
        _states.put(SelectingState.LOADING_CONTEXT, new SelectionState()
        {
            
            // States that may be resumed after loading, and only while a selection exists; any
            // other previous state resumes as WAITING.
            List<SelectingState> _previousAllowed = new ArrayList<SelectingState>(Arrays.asList(SelectingState.EDITING, SelectingState.SELECTED, SelectingState.EXPANDING));
            
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                return true;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
                boolean changedState = false;
                // Fallback for an empty history; IDLE is not in the allowed list, so it leads to
                // WAITING.
                SelectingState lastState = SelectingState.IDLE;
                
                // The last entry is the state left when LOADING_CONTEXT was entered, because
                // changeState appends the outgoing state; the initial null entry also falls
                // through to WAITING.
                if (_history.size() != 0)
                   lastState = _history.get(_history.size() - 1);
                
                if (_currentSelection != null && _previousAllowed.contains(lastState))
                {
                    changeState(lastState);
                    changedState = true;
                }
                
                if (!changedState)
                {
                    changeState(SelectingState.WAITING);
                }
                
                
                // Replays the held event in the resumed state: ACTION_UP as a touch, anything else
                // as a long press. For example, previous SELECTED with a selection and a held
                // ACTION_DOWN resumes SELECTED, whose onLongPress selects the word and moves to
                // LONGPRESSED.
                if(downEvent != null)
                {
                    if(downEvent.getAction() == MotionEvent.ACTION_UP)
                       _states.get(_state).onTouchEvent(downEvent);
                    else
                        _states.get(_state).onLongPress(downEvent);
                }
            }
        });
        
        // Ignores every callback; only a changeState call from outside the state handlers moves
        // the detector out of IDLE.
        _states.put(SelectingState.IDLE, new SelectionState()
        {
            
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                return false;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }

            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
            }
        });
        
        // Commits on finger lift like LONGPRESSED, but fires only onSelected, not onSelection.
        _states.put(SelectingState.EDITING, new SelectionState()
        {
            
            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                if(MotionEvent.ACTION_UP  == event.getAction())
                {
                    if(isValidSelection(_currentSelection))
                    {
                        _onSelectionListener.onSelected(_currentSelection);
                        changeState(SelectingState.SELECTED);
                        return true;
                    }
                    else
                        changeState(SelectingState.WAITING);
                }
                // An invalid lift moves to WAITING but returns false, so the event counts as
                // consumed only if the GestureDetector consumes it.
                return false;
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }
            
            @Override
            public void onShowPress(MotionEvent e)
            {
            }
            
            @Override
            public void onLongPress(MotionEvent e)
            {
            }
            
            @Override
            public void onContextLoaded(DisplayContext context)
            {
                onContextLoaded(context, null);
            }
            
            @Override
            public void onContextLoaded(DisplayContext context, MotionEvent downEvent)
            {
                // A held event is replayed as a touch, so a lift that arrived during loading
                // commits or discards the edit.
                if(downEvent != null)
                    onTouchEvent(downEvent);
            }
        });
    }

    /**
     * Posts the long press 500 ms later on the main handler; removeCallbacks in
     * removeLongPressCallback cancels every pending posting of this runnable.
     */
    private void waitForLongPress(MotionEvent ev)
    {
        _lastDownEvent = ev;
        _waitingForLongPress = true;
        _mainHandler.postDelayed(_longPressedRunnable, 500);
    }
    
    /**
     * Cancels the pending long press while one is awaited, on ACTION_UP, or on a MOVE more than 10
     * from the saved down event on either axis; the waiting flag is cleared in every case. Down at
     * (50,50) then MOVE at (58,61) gives dy 11, which cancels.
     */
    private void removeLongPressCallback(MotionEvent ev)
    {
        if (_waitingForLongPress || ev.getAction() == MotionEvent.ACTION_UP || (ev.getAction() == MotionEvent.ACTION_MOVE && DistanceThreshold.overThreshold(ev, _lastDownEvent, _longPressMoveThreshold)))
        {
            _mainHandler.removeCallbacks(_longPressedRunnable);
        }
        _waitingForLongPress = false;
    }
    
    /***
     * 
     * Registers the default validators: the selection must not be null or blank,
     * must differ from the current one and must keep the anchored index
     * 
     **/
    private void initDefaultValidators()
    {
        // Must stay first, because the blank check below calls selection.getExcerpt() without
        // testing for null.
        addSelectionValidator(new SelectionValidator()
        {
            @Override
            public boolean isValid(TextExcerpt currentSelection, TextExcerpt selection, PDFTextSelector.SelectionDirection direction, SelectingState newState)
            {
                return selection != null;
            }
            
            @Override
            public String getError()
            {
                return "The selection can't be null";
            }
        });
        
        addSelectionValidator(new SelectionValidator()
        {
            @Override
            public boolean isValid(TextExcerpt currentSelection, TextExcerpt selection, PDFTextSelector.SelectionDirection direction, SelectingState newState)
            {
                // Null or empty text is blank; otherwise a single non-whitespace character makes
                // the selection valid.
                if (selection.getExcerpt() == null || selection.getExcerpt().length() == 0)
                {
                    return false;
                }
                
                for (int i = 0; i < selection.getExcerpt().length(); i++)
                {
                    if (!Character.isWhitespace(selection.getExcerpt().charAt(i)))
                    {
                        return true;
                    }
                }
                
                return false;
            }

            @Override
            public String getError()
            {
                return "The selection can't be blank";
            }
        });
        
        addSelectionValidator(new SelectionValidator()
        {
            @Override
            public boolean isValid(TextExcerpt currentSelection, TextExcerpt selection, PDFTextSelector.SelectionDirection currentDirection, SelectingState newState)
            {
                // With no current selection, or no text in it, there is nothing to compare and the
                // check passes.
                if(currentSelection == null || currentSelection.getExcerpt() == null)
                    return true;
                
                // Compares text only, so a candidate with new indices but identical text is
                // rejected.
                return !currentSelection.getExcerpt().equals(selection.getExcerpt());
            }

            @Override
            public String getError()
            {
                return "The selection didn't change";
            }
        });
        
        addSelectionValidator(new SelectionValidator()
        {
            @Override
            public boolean isValid(TextExcerpt currentSelection, TextExcerpt selection, PDFTextSelector.SelectionDirection direction, SelectingState newState)
            {
                if (currentSelection == null)
                {
                    return true;
                }
                
                // Uses the detector's _direction field rather than the argument; isValidSelection
                // passes that same field. FORWARD anchors the start index, any other direction the
                // end index: current [10,15] accepts [10,22] forward and [4,15] backward.
                if (_direction == PDFTextSelector.SelectionDirection.FORWARD)
                {
                    return selection.getStartIndex() == currentSelection.getStartIndex();
                }
                
                return selection.getEndIndex() == currentSelection.getEndIndex();
            }
            
            @Override
            public String getError()
            {
                return "The selection indexes are not valid";
            }
        });
    }
    
    
    /**
     * Per-axis box test, not a Euclidean distance: a point is over when it leaves the rectangle
     * extending _xAxis and _yAxis on each side of the reference.
     */
    public static class DistanceThreshold
    {
        private int _xAxis = 0;

        private int _yAxis = 0;

        public DistanceThreshold(int xAxis, int yAxis)
        {
            super();
            this._xAxis = xAxis;
            this._yAxis = yAxis;
        }

        /**
         * A missing reference event counts as over, so a check with no saved event always passes.
         */
        public static boolean overThreshold(MotionEvent selfEvent, MotionEvent event, DistanceThreshold threshold)
        {
            if (event == null)
            {
                return true;
            }

            return overThreshold(new PointF(selfEvent.getX(), selfEvent.getY()), new PointF(event.getX(), event.getY()), threshold);
        }

        public static boolean overThreshold(MotionEvent selfEvent, PointF position, DistanceThreshold threshold)
        {
            if (position == null)
            {
                return true;
            }

            return overThreshold(new PointF(selfEvent.getX(), selfEvent.getY()), position, threshold);
        }

        public static boolean overThreshold(PointF selfEvent, PointF event, DistanceThreshold threshold)
        {
            if (event == null)
            {
                return true;
            }

            // Strict comparison, so a move of exactly the threshold stays inside. With (10,10),
            // going from (50,50) to (60,55) is not over, while (50,50) to (58,61) is.
            return Math.abs(selfEvent.x - event.x) > threshold.getXAxis() || Math.abs(selfEvent.y - event.y) > threshold.getYAxis();
        }

        public int getXAxis()
        {
            return _xAxis;
        }

        public void setXAxis(int xAxis)
        {
            this._xAxis = xAxis;
        }

        public int getYAxis()
        {
            return _yAxis;
        }

        public void setYAxis(int yAxis)
        {
            this._yAxis = yAxis;
        }
    }
}
