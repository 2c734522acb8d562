/*
 * Calls the abstract onLoadMore when a RecyclerView laid out by the given LinearLayoutManager
 * shows its last item while moving forward along the manager's orientation. Forward touch moves,
 * forward scroll deltas and the settle after a forward scroll all lead to executeMove, which
 * compares the manager's item count and last visible position with the values stored at the
 * previous check.
 */
package com.ralvavan.storekit;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Listener that handles scroll to bottom in a RecyclerView
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements View.OnTouchListener {

    /**
     * Starts true, so no load fires until a check sees the item count differ from the stored
     * count, which starts at 0.
     */
    private boolean _loading = true;

    int _lastVisibleItem; //position of last visible item at the bottom, starting at 0
    int _totalItemCount;
    private LinearLayoutManager _linearLayoutManager;

    /**
     * Initializes a new instance of the {@link EndlessScrollListener} class.
     *
     * @param linearLayoutManager The layout manager which layouts the RecyclerView.
     */
    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        _linearLayoutManager = linearLayoutManager;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int eventHistorySize = event.getHistorySize();
            float previousX;
            float previousY;
            _isDragging = false;

            if (eventHistorySize > 0) {
                previousX = event.getHistoricalX(0);
                previousY = event.getHistoricalY(0);
            } else {
                // With no history the start point is zero, which gives a negative or zero
                // difference for on-screen coordinates, so the move is not a drag.
                previousX = 0;
                previousY = 0;
            }

            float currentX = event.getX();
            float currentY = event.getY();
            ViewConfiguration vc = ViewConfiguration.get(view.getContext());
            int touchSlop = vc.getScaledTouchSlop();
            // Forward means the finger moved left or up by more than the touch slop.
            _isDragging = ((_linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) && (
                    (previousX - currentX) > touchSlop))
                            || ((_linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) && (
                            (previousY - currentY) > touchSlop));

            if (_isDragging) {
                executeMove(view);
            }
        }

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls.
        return false;
    }

    private boolean _isDragging;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // A positive delta is a scroll toward the end; the flag also lets onScrollStateChanged
        // check once more when that scroll settles.
        _isDragging = (_linearLayoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL && dx > 0) || (
                _linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL && dy > 0);

        if (_isDragging) {
            executeMove(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (_isDragging && newState == RecyclerView.SCROLL_STATE_IDLE) {
            executeMove(recyclerView);
        }
    }

    private void executeMove(View view) {
        if (view instanceof ViewGroup) {
            int newItemCount = _linearLayoutManager.getItemCount();
            int newLastVisibleItem = _linearLayoutManager.findLastVisibleItemPosition();
            // Re-arms loading once the item count changes: after a load at 20 items, it clears
            // only when the count becomes, say, 40.
            if (_loading && newItemCount != _totalItemCount && (newItemCount > newLastVisibleItem)) {
                _loading = false;
            }
            _totalItemCount = newItemCount;
            _lastVisibleItem = newLastVisibleItem;

            // Fires only when the final index is visible, such as 19 of 20, and sets _loading
            // first so repeated events load once.
            if (!_loading && _lastVisibleItem == _totalItemCount - 1) {
                _loading = true;
                onLoadMore();
            }
        }
    }

    /**
     * load more data
     */
    public abstract void onLoadMore();
}
