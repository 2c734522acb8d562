/*
 * Forwards reading-motion gestures to one registered listener, but only while reflow detection is
 * switched on. detectReadingMotion checks the activation flag, performDetectReflow checks that a
 * listener is set, and the listener's onReflowDetected receives container, motion, point and
 * gesture type unchanged. The flag starts false, so nothing is forwarded until
 * setReflowDetectorActivation(true) is called.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

import java.util.List;

public class ReflowDetector
{
    private boolean _isReflowDetectorActivated;
    private OnReflowDetectorListener _onReflowDetectorListener;
    private List<Constants.Rect> _relativeHighlightRects;

    public OnReflowDetectorListener getOnReflowDetectorListener()
    {
        return _onReflowDetectorListener;
    }

    public void setOnReflowDetectorListener(OnReflowDetectorListener onReflowDetectorListener)
    {
        this._onReflowDetectorListener = onReflowDetectorListener;
    }

    /**
     * Skips the activation flag, so a direct call notifies the listener even while detection is
     * off; with no listener it does nothing.
     */
    public void performDetectReflow(LayoutContainer layoutContainer, ReadingMotion readingMotion, Constants.Point point, ITouchEventWell.GestureType gestureType)
    {
        if (_onReflowDetectorListener != null)
            _onReflowDetectorListener.onReflowDetected(layoutContainer, readingMotion, point, gestureType);
    }

    public void detectReadingMotion(LayoutContainer layoutContainer, ReadingMotion readingMotion, Constants.Point point, ITouchEventWell.GestureType gestureType)
    {
        if (_isReflowDetectorActivated)
            performDetectReflow(layoutContainer, readingMotion, point, gestureType);
    }

    /**
     * Same effect as setting the listener to null; later notifications are dropped without error.
     */
    public void removeOnReflowListener()
    {
        _onReflowDetectorListener = null;
    }

    public List<Constants.Rect> getRelativeHighlightRects()
    {
        return _relativeHighlightRects;
    }

    public void setReflowDetectorActivation(boolean isReflowDetectorActivated)
    {
        _isReflowDetectorActivated = isReflowDetectorActivated;
    }
}
