/*
 * Lets the user swipe RecyclerView rows left or right to dismiss them in two steps. A completed
 * swipe slides the row's content away and reveals its undo panel, leaving the row pending. A later
 * confirmation reports the dismissal to the controller. The pending row is confirmed by a swipe on
 * its undo panel, by validatePendingDismiss, by a list scroll or by dismissing another row, while
 * undoPendingDismiss slides the content back instead. Gesture state such as the down point, the
 * velocity tracker and the touched row is held in fields from ACTION_DOWN until ACTION_UP or
 * ACTION_CANCEL, and at most one row is pending at a time.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralvavan.dp.reader.R;

public class SwipeableRecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {
    /**
     * Set when a pending row was confirmed because another row was dismissed. The next onScrolled
     * call then only clears it instead of confirming the newly pending row.
     */
    private boolean _pendingAlreadyDismiss;
    private int _slop;
    private int _minFlingVelocity;
    private int _maxFlingVelocity;
    private long _animationTime;

    private RecyclerView _recyclerView;

    /**
     * Starts at 1 so that handleTouchEvent reads the real RecyclerView width on the first event.
     * The width is read again on each event while this value is below 2.
     */
    private int _viewWidth = 1;

    /**
     * The row whose content has been swiped away and whose undo panel is showing, or null when no
     * dismissal is pending.
     */
    private RowContainer _currentPendingView;

    private boolean _swiping;
    private VelocityTracker _velocityTracker;
    private float _downX;
    private float _downY;
    private boolean _swipingLeft;
    private boolean _swipingRight;
    private RowContainer _rowContainer;
    private int _rowContainerPosition;
    /**
     * Alpha of the swiped view at touch down. It is restored when a swipe is abandoned and is the
     * upper bound while the view fades.
     */
    private float _alpha;
    private boolean _paused;

    private SwipeUndoControllerInterface _swipeUndoControllerListener;
    /**
     * Signed slop saved when swiping begins. It is subtracted from the finger offset so the row
     * starts moving from zero instead of jumping by the slop.
     */
    private int _swipingSlop;
    private float _finalDelta;

    public SwipeableRecyclerViewTouchListener(RecyclerView recyclerView, SwipeUndoControllerInterface swipeUndoControllerListener) {
        ViewConfiguration vc = ViewConfiguration.get(recyclerView.getContext());

        _slop = vc.getScaledTouchSlop();
        _minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        _maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // Platform short animation duration, used for every slide and fade and for the delayed
        // reset after a confirmed dismissal.
        _animationTime = recyclerView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        _recyclerView = recyclerView;
        _pendingAlreadyDismiss = false;

        _swipeUndoControllerListener = swipeUndoControllerListener;

        _recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Touch handling is paused while the user drags the list and resumed on any other
                // scroll state.
                setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A scroll confirms the pending row, because performDismiss sees the same row
                // again. When _pendingAlreadyDismiss is set, one scroll callback only clears the
                // flag.
                if (_currentPendingView != null && !_pendingAlreadyDismiss) {
                    final int pendingDismissPosition = _recyclerView.getChildLayoutPosition(_currentPendingView.container);

                    performDismiss(_currentPendingView, pendingDismissPosition);
                } else {
                    _pendingAlreadyDismiss = false;
                }
            }
        });
    }

    public void setEnabled(boolean enabled) {
        _paused = !enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true once a horizontal swipe has started claims the gesture, so RecyclerView
        // sends the following events to onTouchEvent instead of scrolling.
        return handleTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handleTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private boolean handleTouchEvent(MotionEvent e) {
        if (_viewWidth < 2) {
            _viewWidth = _recyclerView.getWidth();
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (_paused) {
                    break;
                }

                View childView = _recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (childView instanceof ViewGroup) {

                    View undoViewLayout = childView.findViewById(R.id.undo_layout);
                    View contentViewLayout = childView.findViewById(R.id.content_layout);

                    // Every swipeable row must contain both undo_layout and content_layout, as
                    // UndoItemView's layout does; otherwise the first touch on it throws.
                    if (undoViewLayout == null || contentViewLayout == null) {
                        throw new AssertionError("Your itemView need to extends 'UndoItemView' : A swipeable view need two views (undo and content views)");
                    }

                    _rowContainer = null;

                    // Touching the pending row reuses its container, so its dismissed state is
                    // kept and the undo panel becomes the view that is swiped.
                    if (_currentPendingView != null && _currentPendingView.container == childView) {
                        _rowContainer = _currentPendingView;
                    }

                    if (_rowContainer == null) {
                        _rowContainer = new RowContainer((ViewGroup) childView);
                    }
                }

                if (_rowContainer != null) {
                    _rowContainerPosition = _recyclerView.getChildLayoutPosition(_rowContainer.container);

                    _alpha = ViewCompat.getAlpha(_rowContainer.getCurrentSwipingView());

                    _downX = e.getRawX();
                    _downY = e.getRawY();

                    // The controller decides for each position which directions are allowed. With
                    // neither direction allowed, no tracker is obtained, so the later move and up
                    // events are skipped.
                    _swipingLeft = _swipeUndoControllerListener.canSwipeLeft(_rowContainerPosition);
                    _swipingRight = _swipeUndoControllerListener.canSwipeRight(_rowContainerPosition);

                    if (_swipingLeft || _swipingRight) {
                        _velocityTracker = VelocityTracker.obtain();
                        _velocityTracker.addMovement(e);
                    } else {
                        _rowContainer = null;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (_velocityTracker == null) {
                    break;
                }

                _finalDelta = e.getRawX() - _downX;
                boolean dismiss = false;
                boolean dismissRight = false;
                _velocityTracker.addMovement(e);
                _velocityTracker.computeCurrentVelocity(1000);

                float velocityX = _velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(_velocityTracker.getYVelocity());

                // A release dismisses when the swipe went farther than half the width; for
                // example, width 1000 and delta -600 gives a left dismissal. Otherwise a mostly
                // horizontal fling within the velocity limits dismisses, but only if it points the
                // same way as the finger's offset.
                if (Math.abs(_finalDelta) > _viewWidth / 2 && _swiping) {
                    dismiss = true;
                    dismissRight = _finalDelta > 0;
                } else if (_minFlingVelocity <= absVelocityX && absVelocityX <= _maxFlingVelocity && absVelocityY < absVelocityX && _swiping) {
                    dismiss = ((velocityX < 0) == (_finalDelta < 0));

                    dismissRight = _velocityTracker.getXVelocity() > 0;
                }

                // The last gesture's _finalDelta is kept because addPendingDismiss records it on
                // the row to choose the left or right callback.
                if (dismiss && _rowContainerPosition != AdapterView.INVALID_POSITION) {
                    final RowContainer rowContainer = _rowContainer;
                    final int downPosition = _rowContainerPosition;

                    ViewCompat.animate(_rowContainer.getCurrentSwipingView())
                            .translationX(dismissRight ? _viewWidth : -_viewWidth)
                            .alpha(0)
                            .setDuration(_animationTime)
                            .setListener(new ViewPropertyAnimatorListener() {
                                @Override
                                public void onAnimationStart(View view) {
                                }

                                @Override
                                public void onAnimationEnd(View view) {
                                    // The content is hidden and its translation and alpha are
                                    // reset so it can be shown again in place. performDismiss then
                                    // either makes the row pending or, if it already was pending,
                                    // confirms it.
                                    rowContainer.dataContainer.setVisibility(View.INVISIBLE);
                                    rowContainer.dataContainer.setTranslationX(0.0f);
                                    rowContainer.dataContainer.setAlpha(1.0f);

                                    performDismiss(rowContainer, downPosition);
                                }

                                @Override
                                public void onAnimationCancel(View view) {
                                }
                            });
                } else {
                    // Not dismissed: the view slides back to its start and gets back its alpha
                    // from touch down.
                    ViewCompat.animate(_rowContainer.getCurrentSwipingView())
                            .translationX(0)
                            .alpha(_alpha)
                            .setDuration(_animationTime)
                            .setListener(null);
                }

                // Releasing the tracker and clearing the gesture fields ends the gesture. A null
                // tracker is what later events check to know that no gesture is active.
                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _rowContainer = null;
                _rowContainerPosition = AdapterView.INVALID_POSITION;
                _swiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (_velocityTracker == null || _paused) {
                    break;
                }

                _velocityTracker.addMovement(e);

                float deltaX = e.getRawX() - _downX;
                float deltaY = e.getRawY() - _downY;

                // A swipe starts once the horizontal move passes the touch slop and is more than
                // twice the vertical move. For example, with slop 16 and dx 40, dy 15 starts a
                // swipe and dy 25 does not.
                if (!_swiping && Math.abs(deltaX) > _slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    _swiping = true;
                    _swipingSlop = (deltaX > 0 ? _slop : -_slop);
                }

                // A move in a direction the controller forbids turns swiping off, so the row is
                // not moved for that event. A later move in an allowed direction can start it
                // again.
                if (deltaX < 0 && !_swipingLeft) {
                    _swiping = false;
                }
                if (deltaX > 0 && !_swipingRight) {
                    _swiping = false;
                }

                if (_swiping) {
                    // Translation follows the finger minus the slop, so slop 16 and dx 40 move the
                    // view 24 px. Alpha fades linearly with distance, clamped between 0 and the
                    // starting alpha: alpha 1, width 1000 and dx 250 give 0.75.
                    ViewCompat.setTranslationX(_rowContainer.getCurrentSwipingView(), deltaX - _swipingSlop);
                    ViewCompat.setAlpha(_rowContainer.getCurrentSwipingView(), Math.max(0f, Math.min(_alpha,
                            _alpha * (1f - Math.abs(deltaX) / _viewWidth))));
                    return true;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (_velocityTracker == null) {
                    break;
                }

                if (_rowContainer != null && _swiping) {
                    // cancel
                    ViewCompat.animate(_rowContainer.getCurrentSwipingView())
                            .translationX(0)
                            .alpha(_alpha)
                            .setDuration(_animationTime)
                            .setListener(null);
                }

                _velocityTracker.recycle();
                _velocityTracker = null;
                _downX = 0;
                _downY = 0;
                _rowContainer = null;
                _rowContainerPosition = AdapterView.INVALID_POSITION;
                _swiping = false;
                break;
            }
        }

        return false;
    }

    /**
     * A second call for the pending row confirms it. For any other row, an already pending row is
     * confirmed first and then this row becomes pending. Example: swiping row A and then row B
     * reports A to the controller and leaves B showing its undo panel.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void performDismiss(final RowContainer rowContainer, final int dismissPosition) {
        if (_currentPendingView != null && _currentPendingView == rowContainer) {
            // Met again with the same currentPendingView, the dismissal is confirmed
            _currentPendingView = null;
            processPendingDismisses(rowContainer);
        } else {
            // dismiss an old pending view if present
            dismissCurrentPendingView();
            addPendingDismiss(rowContainer);
        }
    }

    /**
     * Confirms the pending row through performDismiss, which clears _currentPendingView itself. It
     * then sets the flag that makes the next scroll callback skip confirmation.
     */
    private void dismissCurrentPendingView() {
        if (_currentPendingView != null) {
            final int pendingDismissPosition = _recyclerView.getChildLayoutPosition(_currentPendingView.container);

            performDismiss(_currentPendingView, pendingDismissPosition);
            _currentPendingView = null;

            _pendingAlreadyDismiss = true;
        }
    }

    private void addPendingDismiss(RowContainer rowContainer) {
        // Keep the row pending and reveal its undo view
        _currentPendingView = rowContainer;

        // Marking the row as dismissed makes getCurrentSwipingView return the undo panel, so a
        // further swipe on this row moves the undo panel.
        rowContainer.dataContainerHasBeenDismissed = true;
        rowContainer.dismissDelta = _finalDelta;

        rowContainer.undoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * information about RecyclerView item containers
     */
    public class RowContainer {
        final View container, dataContainer, undoContainer;
        /**
         * True once the content has been swiped away; from then on the undo panel is the view that
         * follows the finger.
         */
        boolean dataContainerHasBeenDismissed;
        float dismissDelta;

        public RowContainer(ViewGroup container) {
            this.container = container;

            undoContainer = container.findViewById(R.id.undo_layout);
            dataContainer = container.findViewById(R.id.content_layout);
            dataContainerHasBeenDismissed = false;
        }

        View getCurrentSwipingView() {
            return (dataContainerHasBeenDismissed ? undoContainer : dataContainer);
        }
    }

    /**
     * Acts only when the view is the pending row's own container and ignores any other view. The
     * content is placed one width to the right and made transparent, then it slides back and fades
     * in while the undo panel is hidden. The row stops being pending without any controller
     * callback.
     */
    public void undoPendingDismiss(View view) {
        // find currentPendingView for the clicked view
        RowContainer foundRowContainer = null;
        if (_currentPendingView != null && _currentPendingView.container == view) {
            foundRowContainer = _currentPendingView;
        }

        if (foundRowContainer != null) {
            final RowContainer rowContainer = foundRowContainer;

            rowContainer.undoContainer.setVisibility(View.GONE);

            rowContainer.dataContainer.setTranslationX(_viewWidth);
            rowContainer.dataContainer.setAlpha(0f);
            rowContainer.dataContainer.setVisibility(View.VISIBLE);

            ViewCompat.animate(rowContainer.dataContainer)
                    .translationX(0)
                    .alpha(1)
                    .setDuration(_animationTime)
                    .setListener(null);

            _currentPendingView = null;
        }
    }

    /**
     * Passing the pending row to performDismiss confirms it at once and reports it to the
     * controller by the direction of its recorded swipe.
     */
    public void validatePendingDismiss(View view) {
        // find currentPendingView for the clicked view
        RowContainer foundRowContainer = null;
        if (_currentPendingView != null && _currentPendingView.container == view) {
            foundRowContainer = _currentPendingView;
        }

        if (foundRowContainer != null) {
            final RowContainer rowContainer = foundRowContainer;
            final int pendingDismissPosition = _recyclerView.getChildAdapterPosition(rowContainer.container);

            performDismiss(rowContainer, pendingDismissPosition);
        }
    }

    private void processPendingDismisses(final RowContainer rowContainer) {

        // A negative recorded offset is reported as a left swipe, and zero or positive as a right
        // swipe.
        if (rowContainer.dismissDelta < 0) {
            _swipeUndoControllerListener.onDismissedBySwipeLeft(_recyclerView, rowContainer.container);
        } else {
            _swipeUndoControllerListener.onDismissedBySwipeRight(_recyclerView, rowContainer.container);
        }

        // reset the state of the container, avoiding touching the undoView before the end of animationTime
        rowContainer.dataContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                rowContainer.dataContainer.setVisibility(View.VISIBLE);
                rowContainer.undoContainer.setVisibility(View.GONE);
                rowContainer.undoContainer.setTranslationX(0f);
                rowContainer.undoContainer.setAlpha(1.0f);
            }
        }, _animationTime);
    }
}
