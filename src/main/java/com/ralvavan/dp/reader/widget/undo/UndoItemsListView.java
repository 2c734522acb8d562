/*
 * Shows a RecyclerView-based list with an optional empty-state view, and adds swipe-to-dismiss
 * with undo on top of GenericListView. checkAndSetEmptyList switches between _recyclerView and
 * _emptyView based on the adapter's item count. setSwipeUndoController keeps the caller's
 * controller and attaches a wrapping controller plus a SwipeableRecyclerViewTouchListener to
 * _recyclerView. The wrapper tells the touch listener about confirmed deletes and undos before
 * forwarding them. After forwarding a swipe dismissal, it removes the dismissed item from the
 * list.
 */
package com.ralvavan.dp.reader.widget.undo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.recyclerview.GenericListView;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;

public abstract class UndoItemsListView<T extends GenericItem> extends GenericListView<T> {

    /**
     * Optional view shown in place of the list when the adapter is empty; while it is null,
     * checkAndSetEmptyList changes nothing.
     */
    protected View _emptyView;

    protected SwipeUndoControllerInterface _swipeUndoController;

    protected SwipeableRecyclerViewTouchListener _swipeTouchListener;

    /**
     * Wrapper around _swipeUndoController that is handed to the touch listener, so the list's own
     * bookkeeping runs alongside the caller's callbacks.
     */
    protected SwipeUndoControllerInterface _swipeAnnotationController;


    public UndoItemsListView(Context context) {
        super(context);
    }

    public UndoItemsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UndoItemsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UndoItemsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void checkAndSetEmptyList() {
        if (_emptyView != null) {
            // Example: zero items hide the recycler view and show the empty view; three items do
            // the reverse.
            if (_genericAdapter.getItemCount() <= 0) {
                _recyclerView.setVisibility(GONE);
                _emptyView.setVisibility(VISIBLE);
            }
            else if (_genericAdapter.getItemCount() > 0) {
                _recyclerView.setVisibility(VISIBLE);
                _emptyView.setVisibility(GONE);
            }
        }
    }

    /**
     * Setting the view does not change visibility by itself; checkAndSetEmptyList applies it.
     */
    public void setEmptyView(View emptyView) {
        _emptyView = emptyView;
    }

    public void updateTextInEmptyView(String text) {
        if (_emptyView != null) {
            TextView textView = getTextFromEmptyView();
            if (text != null) {
                textView.setText(text);
            }
        }
    }

    /**
     * Each call builds a new wrapper and adds another touch listener to _recyclerView; listeners
     * added earlier stay attached.
     */
    public void setSwipeUndoController(SwipeUndoControllerInterface swipeUndoController) {
        _swipeUndoController = swipeUndoController;
        initSwipeTouch();
    }

    private void initSwipeTouch() {
        _swipeAnnotationController = new SwipeUndoControllerInterface() {
            @Override
            public void deleteView(View v) {
                // The touch listener is updated first, then the caller's controller is told.
                _swipeTouchListener.validatePendingDismiss(v);
                _swipeUndoController.deleteView(v);
            }

            @Override
            public void undoView(View v) {
                _swipeTouchListener.undoPendingDismiss(v);
                _swipeUndoController.undoView(v);

            }

            @Override
            public void onContentClick(View view) {
                _swipeUndoController.onContentClick(view);
            }

            @Override
            public boolean canSwipeLeft(int position) {
                return _swipeUndoController.canSwipeLeft(position);
            }

            @Override
            public boolean canSwipeRight(int position) {
                return _swipeUndoController.canSwipeRight(position);
            }

            @Override
            public void onDismissedBySwipeLeft(RecyclerView recyclerView, View view) {
                // The caller is notified while the view is still in the list; removeItem runs
                // afterwards.
                _swipeUndoController.onDismissedBySwipeLeft(recyclerView, view);
                removeItem(view);
            }

            @Override
            public void onDismissedBySwipeRight(RecyclerView recyclerView, View view) {
                _swipeUndoController.onDismissedBySwipeRight(recyclerView, view);
                removeItem(view);
            }
        };

        // The wrapper reads _swipeTouchListener only when a callback fires, so building the
        // wrapper before this assignment works.
        _swipeTouchListener = new SwipeableRecyclerViewTouchListener(_recyclerView, _swipeAnnotationController);

        _recyclerView.addOnItemTouchListener(_swipeTouchListener);
    }

    public GenericRecyclerAdapter getAdapter() {
        return _genericAdapter;
    }

    /**
     * updateTextInEmptyView calls setText on the result whenever its text is non-null, so it must
     * not return null once an empty view is set.
     */
    protected abstract TextView getTextFromEmptyView();
}
