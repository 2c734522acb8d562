/*
 * Adapts reader gesture callbacks to the Android GestureDetector.SimpleOnGestureListener supplied
 * at construction. Of the callbacks it implements, only onGestureHandled does any work. It turns a
 * recognised tap, double tap or long press at a point into a synthetic MotionEvent and passes that
 * event to the wrapped listener. Every other callback is empty or returns false.
 */
package com.ralvavan.dp.reader.gesture;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnCatchEventWellListener;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants;

public class NavigatorGesture implements OnCatchEventWellListener, EventWellLayout.GlobalGestureListener {
    private Context _context;
    private GestureDetector.SimpleOnGestureListener _gestureListener;

    public NavigatorGesture(@NonNull GestureDetector.SimpleOnGestureListener gestureListener) {
        _gestureListener = gestureListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {

    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection gestureDirection) {

    }

    @Override
    public boolean onPageFlinged(float diffX, float diffY) {
        // Returns false, as do both scroll callbacks below, so this listener never reports a fling
        // or scroll as consumed.
        return false;
    }

    @Override
    public boolean onCatchHorizontalPageScrolled(LayoutContainer layoutContainer, float pourcentageScrolledX) {
        return false;
    }

    @Override
    public void onCatchHorizontalScrollFinished() {

    }

    @Override
    public boolean onCatchVerticalPageScrolled(LayoutContainer layoutContainer, float pourcentageScrolledY) {
        return false;
    }

    @Override
    public void onComicsAnnotationSelected(ComicsAnnotationData data) {

    }

    @Override
    public void onGestureEnded(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {

    }

    @Override
    public void onGestureHandled(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {
        // Each synthetic event uses the current uptime as both its down time and its event time.
        // The gesture point is cast to float for the coordinates, and the meta state is 0. The
        // checks are independent ifs, but one gesture type can match at most one of them.
        if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
            _gestureListener.onSingleTapConfirmed(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        }

        // A plain SingleTapUp is also delivered through onSingleTapConfirmed, so the wrapped
        // listener sees both tap kinds in the same method.
        if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUp)) {
            _gestureListener.onSingleTapConfirmed(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        }

        if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap)) {
            _gestureListener.onDoubleTap(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) point.x, (float) point.y, 0));
        }

        // A long press is sent as ACTION_DOWN, while the taps above are sent as ACTION_UP.
        if (gestureType.equals(ITouchEventWell.GestureType.LongPress)) {
            _gestureListener.onLongPress(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        }

    }
}
