/*
 * Toggles the reader's menu browse bar on a confirmed single tap made while no page animation is
 * running. An optional veto listener and the wrapped gesture listener both get to intercept the
 * tap first. Only onCatchBeginGesture acts, since the handled and ended callbacks are overridden
 * with empty bodies. Any exception thrown during tap handling is printed and swallowed.
 */
package com.ralvavan.dp.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderBarManager;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

public class ReaderBarGesture extends BarGesture {

    private ReaderActivity _readerActivity;
    private ReaderBarManager _readerBarManager;
    private GestureDetector.OnGestureListener _gestureListener;
    private int _readingMode;

    private ShouldToggleVisibilityListener _shouldToggleVisibilityListener;

    public ReaderBarGesture(ReaderActivity activity, ReaderBarManager readerBarManager, GestureDetector.OnGestureListener gestureListener, ShouldToggleVisibilityListener shouldToggleVisibilityListener) {
        super(gestureListener);
        this._readerActivity = activity;
        this._readerBarManager = readerBarManager;
        this._gestureListener = gestureListener;
        // The reading mode is read from the document's reflow settings once, at construction.
        this._readingMode = this._readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        this._shouldToggleVisibilityListener = shouldToggleVisibilityListener;
    }

    @Override
    public void onGestureHandled(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {

    }

    @Override
    public void onGestureEnded(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {

    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        try {
            if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
                // Taps made while a navigation or other animation is running are ignored entirely,
                // including the stack-bar hide below.
                if (!layoutContainer.getNavigationManager().isAnimationRunning()
                        && !layoutContainer.getAnimationsManager().isRunning()) {
                    layoutContainer.invalidate();
                    boolean shouldToggleVisibility = true;
                    // A null veto listener means the bar is toggled on every qualifying tap.
                    if (_shouldToggleVisibilityListener != null) {
                        shouldToggleVisibility = _shouldToggleVisibilityListener.shouldToggleVisibility(layoutContainer, position);
                    }
                    if (shouldToggleVisibility) {
                        // The wrapped listener first receives a synthetic ACTION_UP at the tap
                        // position. The bar toggles only if that listener is null or its
                        // onSingleTapUp returns false.
                        boolean eventHandled = _gestureListener != null && _gestureListener.onSingleTapUp(MotionEvent.obtain(SystemClock.uptimeMillis(),
                                SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) position.x, (float) position.y, 0));
                        if (!eventHandled) {
                            _readerBarManager.toggleMenuBrowseBar();
                        }
                    }

                    // The stack bar is hidden on every qualifying tap, even when the veto listener
                    // declined the toggle.
                    _readerActivity.hideStackBar();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection gestureDirection) {

    }
}
