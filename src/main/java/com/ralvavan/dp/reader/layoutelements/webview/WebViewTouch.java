/*
 * Web view that filters touch events before its own handling. When double tap is disabled, it
 * drops the second tap of a quick pair. When linked to a layout element's event-well listener, it
 * reacts only to touches inside the parent container's bounds without padding. On each touch-down
 * there, it first offers the gesture to the shared event well, which may give it to another layout
 * element; while redirected, the web view ignores the rest of that gesture until it ends or is
 * cancelled. A gesture detector timestamps each down to measure the gap between taps.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

@TargetApi(19)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener {

    private EventWellLayout _eventWell;
    private LayoutElementEventWellListener<?> _eventWellRef;

    /**
     * Maximum gap in milliseconds between two downs for the second to count as a double tap.
     */
    private static final int DOUBLE_TAP_TIMEOUT = 500;
    private long _previousTapTime;
    /**
     * Time of the last down that was let through, used to roll back _previousTapTime when a second
     * tap is dropped.
     */
    private long _previousValidTapTime;
    private long _actualTime;
    /**
     * Holds -1 before any down has been seen.
     */
    private long _timeBetweenTap;

    /**
     * These buffers are reused, so no screen-location array or point is allocated per touch event.
     */
    private int[] _sizeInScreenPhoneRecycle;
    private Constants.Point _pRecycle;

    private boolean _isGestureEnable;
    private GestureDetector _gestureDetector;
    private boolean _isGestureRedirected;
    private boolean _doubleTapEnable;

    public WebViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebViewTouch(Context context) {
        super(context);
        // Web contents debugging is turned on only in this constructor, only with the engine's
        // debug flag set and API level 19 or higher.
        if (ReaderEngineConstants.DEBUG_WEBVIEW && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        init();
    }

    public WebViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        _sizeInScreenPhoneRecycle = new int[2];
        _pRecycle = new Constants.Point();
        _isGestureEnable = true;
        _isGestureRedirected = false;
        _eventWell = EventWellLayout.getInstance(getContext());
        _gestureDetector = new GestureDetector(getContext(), this);
        _doubleTapEnable = true;
        _timeBetweenTap = -1;
    }

    public void setLayoutElementEventWellRef(LayoutElementEventWellListener<?> reference) {
        _eventWellRef = reference;
    }

    public boolean getGestureEnable() {
        return _isGestureEnable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (isGestureEnable()) {
            // The detector runs first, so onDown has already updated _timeBetweenTap for this
            // event.
            _gestureDetector.onTouchEvent(event);
            // Check DoubleTap, ignore the second tap when double tap is disabled.
            if (!_doubleTapEnable && _timeBetweenTap > -1 && _timeBetweenTap <= DOUBLE_TAP_TIMEOUT) {
                // With double tap disabled, downs at 1000 and 1300 ms give a gap of 300, so the
                // whole second gesture is consumed, since the gap stays set until the next down.
                // _previousTapTime then rolls back to 1000, so a third down at 1700 ms measures
                // 700 and passes.
                _previousTapTime = _previousValidTapTime;
                return true;
            } else {
                _previousValidTapTime = _previousTapTime;
            }
            // End Check double tap
            getLocationOnScreen(_sizeInScreenPhoneRecycle);
            // Get the absolute point on touch event
            _pRecycle.x = _sizeInScreenPhoneRecycle[0] + event.getX();
            // The view's screen location plus the event-local coordinates give the absolute touch
            // point tested against the container bounds.
            _pRecycle.y = _sizeInScreenPhoneRecycle[1] + event.getY();

            // Handle Touch events, the same as the normal LE behaviour
            if (_eventWellRef != null) {
                // Touches outside the parent container's bounds fall through with result false and
                // are not passed to the web view.
                if (_eventWellRef.getLayoutElement().getLayoutContainerParent() != null
                        && _eventWellRef.getLayoutElement().getLayoutContainerParent().getBoundsWithoutPadding().contains(_pRecycle)) {
                    // Handle the touch event, use the event well to redirect the touch
                    if (event.getAction() == MotionEvent.ACTION_DOWN && _eventWellRef != null) {
                        // The event well decides only on ACTION_DOWN, and that decision holds for
                        // every later event of the same gesture.
                        _isGestureRedirected = _eventWell.handleEventByAnotherLayoutElement(_eventWellRef, event);
                    }
                    if (!_isGestureRedirected) {
                        // the gesture was not taken by another layout element, the web view handles it
                        result = super.onTouchEvent(event);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                        // Up and cancel events clear the redirection, so the next gesture starts
                        // fresh.
                        _isGestureRedirected = false;
                    }
                } else if (_eventWellRef.getLayoutElement().getLayoutContainerParent() == null) {
                    // An element that is not yet in a container lets the web view handle the touch
                    // normally.
                    result = super.onTouchEvent(event);
                }
            } else {
                result = super.onTouchEvent(event);
            }
        }

        return result;
    }

    private boolean isGestureEnable() {
        // Gestures are also off while the linked layout element is not VISIBLE.
        return _isGestureEnable && (_eventWellRef == null || _eventWellRef.getLayoutElement().getVisibility() == VISIBLE);
    }

    public void setGestureEnable(boolean gestureEnable) {
        _isGestureEnable = gestureEnable;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        _actualTime = System.currentTimeMillis();
        // Each down is stamped and the gap since the previous down is computed; the other detector
        // callbacks only return true or do nothing, so the detector serves only this timing.
        _timeBetweenTap = _actualTime - _previousTapTime;
        _previousTapTime = _actualTime;

        return true;
    }

    public boolean isDoubleTapEnable() {
        return _doubleTapEnable;
    }

    public void setDoubleTapEnable(boolean enable) {
        _doubleTapEnable = enable;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

}
