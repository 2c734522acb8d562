package com.ralvavan.stitch.presentation.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView used by {@link OrientationMode#VERTICAL}.
 *
 * This component manages gestures interception for gestures and nested horizontal {@link RecyclerView}.
 */
public class RecyclerViewVertical extends RecyclerView {

    private HorizontalScrollGestureDetector _horizontalScrollGestureDetector;

    /**
     * Constructor
     *
     * @param context The context.
     */
    public RecyclerViewVertical(Context context) {
        super(context);

        initializeRecycler();
    }

    /**
     * Constructor
     *
     * @param context The context.
     * @param attrs   The attrs.
     */
    public RecyclerViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeRecycler();
    }

    /**
     * Constructor
     *
     * @param context      The context.
     * @param attrs        The attrs.
     * @param defStyleAttr The defStyleAttr.
     */
    public RecyclerViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initializeRecycler();
    }

    private void initializeRecycler() {
        setMotionEventSplittingEnabled(false);
        _horizontalScrollGestureDetector = new HorizontalScrollGestureDetector(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Asked only after a horizontal move past the slop; otherwise normal RecyclerView
        // interception applies.
        if (_horizontalScrollGestureDetector != null && !_horizontalScrollGestureDetector.onInterceptTouchEvent(e)) {
            // Get the view under the gesture
            View child = findChildViewUnder(e.getX(), e.getY());
            // Children that do not implement the interface are always left to default
            // interception.
            if (child instanceof HorizontalScrollableElementInterface) {
                HorizontalScrollableElementInterface horizontalScrollableElementInterface = (HorizontalScrollableElementInterface) child;
                boolean horizontallyScrolling = horizontalScrollableElementInterface.isElementHorizontallyScrollable();
                // If the recyclerview item is horizontally scrolling, do not intercept touch event and pass it to the horizontal recyclerview
                if (horizontallyScrolling) {
                    return false;
                }
            }
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * This interface must be implemented by any {@link View}
     * contained inside this recyclerview to manage touch events from {@link RecyclerViewVertical#onInterceptTouchEvent(MotionEvent)}.
     */
    public interface HorizontalScrollableElementInterface {
        /**
         * Determines if the horizontal link selected list is scrolling.
         *
         * @return True if the horizontal link selected list is scrolling.
         */
        boolean isElementHorizontallyScrollable();
    }

}
