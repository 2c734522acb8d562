/*
 * Routes touch gestures for a nested layout container. Double taps and confirmed single taps are
 * refused at gesture start by returning false, and every other gesture goes to the base listener.
 * After a successful end, scroll gestures report the container's isHandledScroll answer instead.
 * Each scroll call stops any running fling before the base class moves the content.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

public class SubLayoutContainerEventWellListener extends LayoutContainerEventWellListener {

    public SubLayoutContainerEventWellListener(LayoutContainer layoutContainer) {
        super(layoutContainer);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction,
            Constants.Point point) {
        if (!isGestureManagedByParent(gestureType)) {
            return super.beginGesture(gestureType, direction, point);
        }
        return false;
    }

    private boolean isGestureManagedByParent(ITouchEventWell.GestureType gestureType) {
        return gestureType == ITouchEventWell.GestureType.DoubleTap
                || gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed;
    }

    @Override
    public boolean endGesture(final ITouchEventWell.GestureType gestureType,
            final ITouchEventWell.GestureDirection direction) {
        boolean val = super.endGesture(gestureType, direction);
        // Only a successful end is re-checked. Vertical scrolls are re-checked with any direction,
        // and horizontal scrolls only when a direction is set. The container's answer then
        // replaces the base result.
        if (val && ((direction != ITouchEventWell.GestureDirection.None
                && gestureType == ITouchEventWell.GestureType.ScrollHorizontal)
                || gestureType == ITouchEventWell.GestureType.ScrollVertical)) {
            return _layoutContainer.isHandledScroll(direction);
        }
        return val;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent e, final float distance) {
        // A running fling would keep moving the content, so it is stopped before this scroll is
        // applied.
        _layoutContainer.getAnimationsManager().stopAnimationFling();
        return super.scrollVertical(e, distance);
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e, final float distance) {
        _layoutContainer.getAnimationsManager().stopAnimationFling();
        return super.scrollHorizontal(e, distance);
    }

}
