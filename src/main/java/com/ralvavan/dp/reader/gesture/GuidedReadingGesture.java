/*
 * Controls guided navigation from touch gestures. A double tap starts or quits it, depending on
 * the detected reading motion's type string and on whether the container offers a reading motion
 * at the tap point. Scale and scroll gestures pause a running navigation, and a scale also turns
 * off an enabled mask. When such a gesture ends before the container's end-of-gesture point,
 * reading motion is detected again; if navigation is running, it is paused and
 * OnRMDetectorActivatedListener is told whether the detector should be active.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReflowSettings;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;

public class GuidedReadingGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    private INavigationManager _guidedNavigationManager;
    private ReaderActivity _readerActivity;

    private int _readingMode;
    private OnRMDetectorActivatedListener _onRMDetectorActivatedListener;

    public GuidedReadingGesture(ReaderActivity readerActivity, INavigationManager guidedNavigationManager, OnRMDetectorActivatedListener listener) {
        super();

        _guidedNavigationManager = guidedNavigationManager;
        _readerActivity = readerActivity;
        // The reading mode is read once here, so later changes to the document's reflow settings
        // do not reach this gesture.
        _readingMode = _readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        _onRMDetectorActivatedListener = listener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        try {
            // The double tap while navigation runs works by type: "711" and "712" quit, "730"
            // restarts from the tap only if the container has a reading motion there, and any
            // other type does nothing.
            if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap)) {

                if (_guidedNavigationManager.isRunning()) {
                    //Guided navigation
                    final ReadingMotion detectedReadingMotion = _guidedNavigationManager.getDetectedReadingMotion();

                    if (detectedReadingMotion != null) {
                        if (detectedReadingMotion.getType().equals("711")) {
                            _guidedNavigationManager.quit(container);
                        } else if (detectedReadingMotion.getType().equals("730")) {
                            if (container.isAvailableReadingMotion(position)) {
                                _guidedNavigationManager.start(detectedReadingMotion.getType(), container, position);
                            }
                        } else if (detectedReadingMotion.getType().equals("712")) {
                            _guidedNavigationManager.quit(container);
                        }
                    }

                } else if (container.isAvailableReadingMotion(position)) {
                    //Guided navigation
                    final ReadingMotion detectedReadingMotion = _guidedNavigationManager.getDetectedReadingMotion();
                    if (detectedReadingMotion != null) {
                        if (!detectedReadingMotion.getType().equals("730")) {
                            _guidedNavigationManager.start(detectedReadingMotion.getType(), SmartNavigator.NavigationDirection.NONE, false);
                        } else {
                            _guidedNavigationManager.start(detectedReadingMotion.getType(), container, position);
                        }
                    }
                }

            } else if (gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical)) {
                // A scroll or scale while guided navigation is running pauses it.
                if (_guidedNavigationManager.isRunning()) {
                    //Guided navigation
                    _guidedNavigationManager.pause();
                }
            }

            // A separate check from the one above, so every scale, including one with navigation
            // stopped, turns off an enabled mask.
            if (gestureType.equals(ITouchEventWell.GestureType.Scale)) {
                if (_guidedNavigationManager.getNavigator() != null && _guidedNavigationManager.getNavigator().isMaskEnabled()) {
                    _guidedNavigationManager.getNavigator().toggleMask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        try {
            if (!container.isEndGestureReached()) {
                if (gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical)) {
                    // Detection runs after every such gesture, whether or not navigation is
                    // running; only a running navigation then goes on to pause and notify.
                    container.detectReadingMotion();
                    if (_guidedNavigationManager.isRunning()) {
                        final ReadingMotion detectedReadingMotion = _guidedNavigationManager.getDetectedReadingMotion();

                        _guidedNavigationManager.pause();

                        if (_onRMDetectorActivatedListener != null) {
                            // The listener gets true only when the reader settings enable the
                            // detector, the reading mode is GUIDED_NAVIGATION_MODE and the
                            // detected type is not "730"; in every other case it gets false.
                            if (_readerActivity.getAveDocument().getReaderSettings().isRMDetectorActivated() && _readingMode == ReflowSettings.GUIDED_NAVIGATION_MODE
                                    && !detectedReadingMotion.getType().equals("730")) {
                                _onRMDetectorActivatedListener.onActivated(true);
                            } else {
                                _onRMDetectorActivatedListener.onActivated(false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureHandled(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        //Do nothing
    }

    @Override
    public void onGestureEnded(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        //Do nothing
    }

    /**
     * Tells whether the reading motion detector should be switched on after a scroll or scale ends
     * during guided navigation.
     */
    public interface OnRMDetectorActivatedListener {
        public void onActivated(boolean activate);
    }
}
