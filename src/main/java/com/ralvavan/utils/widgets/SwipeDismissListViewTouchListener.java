package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch listener impl for the ListView to process touch event when the user swipe
 * one row of the list.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener
{
    public static final boolean ENABLE_ANIMATIONS = false;
    private int _slop;
    private int _minFlingVelocity;
    private int _maxFlingVelocity;
    private long _animationTime;
    private int _downPosition;
    private float _downX;
    private VelocityTracker _velocityTracker;
    private View _downView;
    private boolean _paused;
    private float _downY;
    private boolean _swiping;
    private ListView _listView;
    private DismissCallbacks _callbacks;
    /**
     * Starts at 1 so the divisions by _viewWidth are never by zero before the list has been
     * measured.
     */
    private int _viewWidth = 1;

    // Transient properties
    private List<PendingDismissData> _pendingDismisses = new ArrayList<PendingDismissData>();
    private int _dismissAnimationRefCount = 0;
    private int _swipingSlop;

    /**
    * The callback interface used by {@link SwipeDismissListViewTouchListener} to inform its client
    * about a successful dismissal of one or more list item positions.
    */
    public interface DismissCallbacks
    {
        /**
        * Called to determine whether the given position can be dismissed.
        */
        boolean canDismiss(int position);

        /**
        * Called when the user has indicated they she would like to dismiss one or more list item
        * positions.
        * @param listView The originating {@link ListView}.
        * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
        *                               order for convenience.
        */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    /**
    * Constructs a new swipe-to-dismiss touch listener for the given list view.
    * @param listView The list view whose items should be dismissable.
    * @param callbacks The callback to trigger when the user has indicated that she would like to
    *                  dismiss one or more list items.
    */
    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
    {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        _slop = vc.getScaledTouchSlop();

        // Fling threshold is 16 times the platform minimum, so only fast flicks count. A scaled
        // minimum of 50 px/s becomes 800 px/s.
        _minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        _animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        _listView = listView;
        _callbacks = callbacks;
    }

    /**
    * Enables or disables (pauses or resumes) watching for swipe-to-dismiss gestures.
    * @param enabled Whether or not to watch for gestures.
    */
    public void setEnabled(boolean enabled)
    {
        _paused = !enabled;
    }

    /**
    * Returns an {@link android.widget.AbsListView.OnScrollListener} to be added to the {@link
    * ListView} using {@link android.widget.ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)}.
    * If a scroll listener is already assigned, the caller should still pass scroll changes through
    * to this listener. This will ensure that this {@link SwipeDismissListViewTouchListener} is
    * paused during list view scrolling.</p>
    *
    * @see SwipeDismissListViewTouchListener
    */
    public AbsListView.OnScrollListener makeScrollListener()
    {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                // Only active touch scrolling pauses swiping. The idle and fling states both
                // re-enable it.
                boolean bIsIdle = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                setEnabled(bIsIdle);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        };
    }

    /**
     * _viewWidth / 2 below is integer division: a width of 481 gives a threshold of 240.
     */
    @SuppressFBWarnings("ICAST_IDIV_CAST_TO_DOUBLE")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // The list width is re-read on every event until layout has given a width of at least 2.
        if (_viewWidth < 2)
        {
            _viewWidth = _listView.getWidth();
        }

        switch (motionEvent.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (_paused)
                {
                    return false;
                }

                // TODO: ensure this is a finger, and set a flag

                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = _listView.getChildCount();
                
                // Need to get the original coordinates
                int[] listViewCoordinateOnScreen = new int[2];
                _listView.getLocationOnScreen(listViewCoordinateOnScreen);
                // Child hit rects are in list coordinates, so raw screen coordinates are shifted
                // by the list's own screen position.
                int x = (int) motionEvent.getRawX() - listViewCoordinateOnScreen[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinateOnScreen[1];
                
                for (int i = 0; i < childCount; i++)
                {
                    View child = _listView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y))
                    {
                        _downView = child;
                        break;
                    }
                }

                // A velocity tracker is started only for rows that canDismiss accepts. While it is
                // null, later MOVE, UP and CANCEL events are ignored.
                if (_downView != null)
                {
                    _downX = motionEvent.getRawX();
                    _downY = motionEvent.getRawY();
                    _downPosition = _listView.getPositionForView(_downView);
                    if (_callbacks.canDismiss(_downPosition))
                    {
                        _velocityTracker = VelocityTracker.obtain();
                        _velocityTracker.addMovement(motionEvent);
                    }
                    else
                    {
                        _downView = null;
                    }
                }
                // Returns false so the list still receives DOWN for its own press and scroll
                // handling.
                return false;
            }

            case MotionEvent.ACTION_CANCEL:
            {
                if (_velocityTracker == null)
                {
                    break;
                }

                if (_downView != null && _swiping)
                {
                    // Cancel
                    _downView.animate().
                        translationX(0).
                        alpha(1).
                        setDuration(_animationTime).
                        setListener(null);
                }
                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _downView = null;
                _downPosition = ListView.INVALID_POSITION;
                _swiping = false;
                break;
            }

            case MotionEvent.ACTION_UP:
            {
                if (_velocityTracker == null)
                {
                    break;
                }

                float deltaX = motionEvent.getRawX() - _downX;
                _velocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocities in pixels per second, the unit of the fling
                // bounds.
                _velocityTracker.computeCurrentVelocity(1000);
                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // Both ways to dismiss need _swiping. Either the drag passed half the width, or a
                // fling falls within the velocity range, is more horizontal than vertical, and
                // goes in the drag direction.
                if (Math.abs(deltaX) > _viewWidth / 2 && _swiping)
                {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity
                    && absVelocityY < absVelocityX && _swiping)
                {

                    // 	dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    dismissRight = _velocityTracker.getXVelocity() > 0;
                }
                // The position and view are copied into finals because the fields are reset at the
                // end of this case, before the animation ends.
                if (dismiss && _downPosition != ListView.INVALID_POSITION)
                {
                    // dismiss
                    final View downView = _downView; // _downView gets null'd before animation ends
                    final int downPosition = _downPosition;
                    ++_dismissAnimationRefCount;
                    _downView.animate()
                    .translationX(dismissRight ? _viewWidth : -_viewWidth)
                    .alpha(0)
                    .setDuration(_animationTime)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            performDismiss(downView, downPosition);
                        }
                    });
                }
                else
                {
                    // cancel
                    _downView.animate().
                    translationX(0).
                    alpha(1).
                    setDuration(_animationTime).
                    setListener(null);
                }
                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _downView = null;
                _downPosition = ListView.INVALID_POSITION;
                _swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (_velocityTracker == null || _paused)
                {
                    break;
                }

                _velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - _downX;
                float deltaY = motionEvent.getRawY() - _downY;
                // A swipe starts once horizontal travel exceeds the slop and vertical travel is
                // under half of it. With a slop of 16, dx 30 and dy 10 start a swipe, but dx 30
                // and dy 20 do not.
                if (Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
                {
                    _swiping = true;
                    // The slop is subtracted from the translation so the row starts moving from
                    // zero instead of jumping by the slop.
                    _swipingSlop = (deltaX > 0 ? _slop : -_slop);
                    // Stops the list from taking over the gesture as a scroll while the row is
                    // swiped.
                    _listView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The pointer index is kept in the action so the list cancels the same
                    // pointer.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                        (motionEvent.getActionIndex() <<
                            MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    _listView.onTouchEvent(cancelEvent);
                    // Events from obtain must be recycled.
                    cancelEvent.recycle();
                }

                if (_swiping)
                {
                    _downView.setTranslationX(deltaX - _swipingSlop);
                    // Alpha falls linearly to 0 at half the width. With a width of 400, dx 100
                    // gives 0.5 and dx 200 or more gives 0.
                    _downView.setAlpha(Math.max(0f, Math.min(1f,
                        1f - 2f * Math.abs(deltaX) / _viewWidth)));
                    // The move is consumed so the list does not scroll under the swiped row.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Sorts by descending position, so higher positions come first and lower positions stay valid
     * while earlier entries are removed.
     */
    class PendingDismissData implements Comparable<PendingDismissData>
    {
        @SuppressFBWarnings("URF_UNREAD_PUBLIC_OR_PROTECTED_FIELD")
        PendingDismissData(int position, View view)
        {
            this.position = position;
            this.view = view;
        }

        public int position;

        public View view;

        @SuppressFBWarnings("EQ_COMPARETO_USE_OBJECT_EQUALS")
        @Override
        public int compareTo(PendingDismissData other)
        {
            // Sort by descending position
            return other.position - position;
        }
    }

    /**
     * Reports a single position. Alpha and translation are then reset because the list may reuse
     * this row view for another item.
     */
    private void performDismiss(View dismissView, int dismissPosition)
    {
        final View downView = dismissView;
        final int downPosition = dismissPosition;
        _callbacks.onDismiss(_listView, new int[] { downPosition });
        _downPosition = ListView.INVALID_POSITION;
		// Reset view presentation
		downView.setAlpha(1f);
		downView.setTranslationX(0);
    }
}
