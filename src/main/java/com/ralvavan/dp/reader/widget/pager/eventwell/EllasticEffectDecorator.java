/*
 * Adds an elastic pull at the pager's edges on top of a wrapped event well. beginGesture starts a
 * stretch when the wrapped well refuses a move along the pager. While stretching, scrolls move the
 * layout by a share of the finger's distance and flings are swallowed. The matching endGesture
 * snaps back to the current screen. The order begin, scrolls, end is needed, since only endGesture
 * along the pager clears the stretch.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Lets the pager be pulled past its first or last screen, with resistance, and springs it back
 * to the current screen when the finger lifts. Built with <code>once</code>, the effect is given
 * for the first pull only.
 */
public class EllasticEffectDecorator extends EffectDecorator {

    /**
     * Share of the finger move that the pager follows past its edge.
     */
    private static final float RESISTANCE = 0.35f;

    /**
     * Set at construction; when true the first finished stretch spends the effect.
     */
    private final boolean _once;
    /**
     * True from a refused along-pager begin until the matching endGesture.
     */
    private boolean _isStretching;
    /**
     * Once true, no later pull starts a stretch, so those gestures go to the wrapped well only.
     */
    private boolean _isSpent;

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        this(pagerLayoutEventWell, false);
    }

    public EllasticEffectDecorator(PagerLayoutEventWell pagerLayoutEventWell, boolean once) {
        super(pagerLayoutEventWell);
        _once = once;
    }

    private boolean isAlongPager(GestureType gestureType) {
        // Orientation 0 pairs with horizontal scrolls and orientation 1 with vertical ones; other
        // gestures never stretch.
        return (gestureType == GestureType.ScrollHorizontal && _pagerLayout.getOrientation() == 0)
                || (gestureType == GestureType.ScrollVertical && _pagerLayout.getOrientation() == 1);
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point pivot) {
        boolean handled = super.beginGesture(gestureType, direction, pivot);
        // A pull along the pager that the wrapped well refuses is a pull past the edge.
        if (!handled && !_isSpent && direction != GestureDirection.None && isAlongPager(gestureType)) {
            // Any running scroll animation is stopped so it does not fight the stretch.
            _pagerLayout.abortScrollerAnimation();
            _isStretching = true;
            return true;
        }
        return handled;
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent ev, float distance) {
        if (_isStretching) {
            // Distance 100 moves the layout by 35; the cast truncates, so a distance of 2 moves it
            // by 0.
            _pagerLayout.scrollBy((int) (distance * RESISTANCE), 0);
            return GestureReturn.Handled;
        }
        return super.scrollHorizontal(ev, distance);
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent ev, float distance) {
        // Same resistance applies on the vertical axis.
        if (_isStretching) {
            _pagerLayout.scrollBy(0, (int) (distance * RESISTANCE));
            return GestureReturn.Handled;
        }
        return super.scrollVertical(ev, distance);
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings during a stretch are consumed so the wrapped well cannot turn the pull into a
        // page change.
        if (_isStretching) {
            return true;
        }
        return super.fling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection direction) {
        // An end of another gesture type passes to the wrapped well and leaves the stretch
        // running.
        if (_isStretching && isAlongPager(gestureType)) {
            _isStretching = false;
            if (_once) {
                _isSpent = true;
            }
            // Springs back to the screen already current, undoing the pulled offset.
            _pagerLayout.snapToScreen(_pagerLayout.getCurrentScreen());
            return true;
        }
        return super.endGesture(gestureType, direction);
    }
}
