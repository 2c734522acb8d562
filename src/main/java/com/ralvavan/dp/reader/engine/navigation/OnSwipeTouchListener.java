/*
 * Turns raw touch events into gesture callbacks: onTouch feeds each event to a GestureDetector
 * whose inner listener forwards every gesture to an overridable public hook on the outer class.
 * Flings are sorted into four swipe directions by comparing travel distance and speed against
 * fixed thresholds. Every hook here returns false or does nothing, so the listener reports no
 * event as handled until a subclass overrides them.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener
{

    private final GestureDetector _gestureDetector;

    public OnSwipeTouchListener(Context ctx)
    {
        GestureListener gestureListener = new GestureListener();
        _gestureDetector = new GestureDetector(ctx, gestureListener);
        _gestureDetector.setOnDoubleTapListener(gestureListener);
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector's result is returned, so the event counts as handled only when a hook
        // returned true.
        return _gestureDetector.onTouchEvent(event);
    }

    public boolean onSwipeRight()
    {
        return false;
    }

    public boolean onSwipeLeft()
    {
        return false;
    }

    public boolean onSwipeTop()
    {
        return false;
    }

    public boolean onSwipeBottom()
    {
        return false;
    }

    /**
     * Its return value becomes onTouch's result for the initial down event.
     */
    public boolean onDown(MotionEvent evt)
    {
        return false;
    }

    public void onShowPress(MotionEvent evt)
    {

    }

    public void onLongPress(MotionEvent evt)
    {

    }

    public boolean onScroll(MotionEvent downEvt, MotionEvent evt, float distanceX, float distanceY)
    {
        return false;
    }

    public boolean onSingleTapUp(MotionEvent evt)
    {
        return false;
    }

    public boolean onSingleTapConfirmed(MotionEvent evt)
    {
        return false;
    }

    public boolean onDoubleTap(MotionEvent evt)
    {
        return false;
    }

    public boolean onDoubleTapEvent(MotionEvent evt)
    {
        return false;
    }

    private final class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener
    {

        /**
         * Both thresholds are compared with absolute values: distance in pixels between the start
         * and end events, and velocity in pixels per second as given by GestureDetector.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e)
        {
            return OnSwipeTouchListener.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean result = false;
            try
            {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with more travel decides the direction, and equal travel counts as
                // vertical. Example: diffX = 150, diffY = 40 and velocityX = 300 give
                // onSwipeRight, while diffX = -80 gives nothing because 80 is under the threshold.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (diffX > 0)
                        {
                            result = OnSwipeTouchListener.this.onSwipeRight();
                        }
                        else
                        {
                            result = OnSwipeTouchListener.this.onSwipeLeft();
                        }
                    }
                }
                else
                {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        // Screen y grows downward, so a positive diffY is a swipe toward the
                        // bottom.
                        if (diffY > 0)
                        {
                            result = OnSwipeTouchListener.this.onSwipeBottom();
                        }
                        else
                        {
                            result = OnSwipeTouchListener.this.onSwipeTop();
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                // Any exception while reading the events is printed and the fling is reported as
                // not handled.
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            OnSwipeTouchListener.this.onShowPress(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            return OnSwipeTouchListener.this.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            return OnSwipeTouchListener.this.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            OnSwipeTouchListener.this.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            return OnSwipeTouchListener.this.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return OnSwipeTouchListener.this.onDoubleTap(e);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return OnSwipeTouchListener.this.onDoubleTapEvent(e);
        }

    }
}
