/*
 * Base of decorators that add an effect on top of a pager event well. It is built on the wrapped
 * well's pager layout, so both share one layout. Every method hands the call to the wrapped well
 * and returns its result. A subclass overrides only the calls where its effect acts and calls
 * super for the rest. A decorator can wrap another decorator, so effects stack and each call
 * passes down the chain to the innermost well.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Adds an effect to another {@link PagerLayoutEventWell}: every call goes on to the wrapped one,
 * and a subclass steps in where its effect applies.
 */
public abstract class EffectDecorator extends PagerLayoutEventWell {

    /**
     * Names of the effects a decorator can add.
     */
    public enum EffectType {
        ELLASTIC, ELLASTICONCE
    }

    /**
     * Receives every call the subclass does not take itself; it may itself be a decorator.
     */
    protected final PagerLayoutEventWell _pagerLayoutEventWell;

    public EffectDecorator(PagerLayoutEventWell pagerLayoutEventWell) {
        // Uses the wrapped well's layout, so the subclass's pager layout is the same one the
        // wrapped well moves.
        super(pagerLayoutEventWell.getPagerLayout());
        _pagerLayoutEventWell = pagerLayoutEventWell;
    }

    /**
     * The wrapped event well.
     */
    public PagerLayoutEventWell getPagerLayoutEventWell() {
        return _pagerLayoutEventWell;
    }

    /**
     * Navigation mode and new layout are those of the wrapped well.
     */
    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return _pagerLayoutEventWell.getSwitchPageEventType();
    }

    @Override
    public ViewGroup getNewLayout() {
        return _pagerLayoutEventWell.getNewLayout();
    }

    /**
     * Raw touch steps go straight to the wrapped well, with its answer returned unchanged.
     */
    @Override
    public void actionEventDown() {
        _pagerLayoutEventWell.actionEventDown();
    }

    @Override
    public void actionEventUp() {
        _pagerLayoutEventWell.actionEventUp();
    }

    @Override
    public boolean actionEventMoveX(MotionEvent ev, int distance) {
        return _pagerLayoutEventWell.actionEventMoveX(ev, distance);
    }

    @Override
    public boolean actionEventMoveY(MotionEvent ev, int distance) {
        return _pagerLayoutEventWell.actionEventMoveY(ev, distance);
    }

    /**
     * Settings are stored in the wrapped well, so reading one back through the decorator gives the
     * wrapped well's value.
     */
    @Override
    public void setAllowedCatchScrollEvent(boolean isAllowedCatchScrollEvent) {
        _pagerLayoutEventWell.setAllowedCatchScrollEvent(isAllowedCatchScrollEvent);
    }

    @Override
    public boolean isAllowedCatchedScrollEvent() {
        return _pagerLayoutEventWell.isAllowedCatchedScrollEvent();
    }

    /**
     * Click and double-click actions run in the wrapped well; the decorator keeps none.
     */
    @Override
    public void setActionOnDoubleClick(Runnable runnable) {
        _pagerLayoutEventWell.setActionOnDoubleClick(runnable);
    }

    @Override
    public void setActionOnClick(Runnable runnable) {
        _pagerLayoutEventWell.setActionOnClick(runnable);
    }

    @Override
    public void setCustomHandledScroll(CustomHandledScroll customHandledScroll) {
        _pagerLayoutEventWell.setCustomHandledScroll(customHandledScroll);
    }

    /**
     * Gesture start and end go to the wrapped well; a subclass overriding them can take a gesture
     * the wrapped well refused.
     */
    @Override
    public boolean isContainsGesture(Constants.Point point) {
        return _pagerLayoutEventWell.isContainsGesture(point);
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point pivot) {
        return _pagerLayoutEventWell.beginGesture(gestureType, direction, pivot);
    }

    @Override
    public boolean endGesture(GestureType gestureType, GestureDirection direction) {
        return _pagerLayoutEventWell.endGesture(gestureType, direction);
    }

    /**
     * Scale, scroll and fling results come from the wrapped well unless a subclass intercepts
     * them.
     */
    @Override
    public GestureReturn scale(float scaleFactor, float screenX, float screenY) {
        return _pagerLayoutEventWell.scale(scaleFactor, screenX, screenY);
    }

    @Override
    public GestureReturn scrollHorizontal(MotionEvent ev, float distance) {
        return _pagerLayoutEventWell.scrollHorizontal(ev, distance);
    }

    @Override
    public GestureReturn scrollVertical(MotionEvent ev, float distance) {
        return _pagerLayoutEventWell.scrollVertical(ev, distance);
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return _pagerLayoutEventWell.fling(e1, e2, velocityX, velocityY);
    }

    /**
     * Whether a scroll is handled is decided by the wrapped well alone.
     */
    @Override
    public boolean isHandledScroll(GestureType gestureType, GestureDirection direction) {
        return _pagerLayoutEventWell.isHandledScroll(gestureType, direction);
    }
}
