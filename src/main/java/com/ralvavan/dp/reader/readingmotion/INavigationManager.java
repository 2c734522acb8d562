/*
 * Contract of the guided-reading controller, which also receives every bar command because it
 * extends INavigationBarListener. It owns an INavigator, reached through getNavigator, and its
 * start, pause, resume and stop calls run the reading session. Its detect and scene calls choose
 * which reading motion is shown.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;

import java.util.List;

/**
 * Runs the guided reading of a reader: detects reading motions and hands them to a navigator.
 */
public interface INavigationManager extends INavigationBarListener {

    public INavigator getNavigator();

    public boolean isRunning();

    public boolean isAnimationRunning();

    public ReadingMotion getDetectedReadingMotion();

    public void goToScene(String scene, List<ReadingMotion> readingMotions);

    public void goToScene(Constants.Rect visibleRect);

    /**
     * Takes the container on screen, the visible and reading-motion rectangles and the tap size,
     * and returns an event object rather than a flag.
     */
    public ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect visibleRect, Constants.Rect readingMotionRect, Constants.Size visibleTapSize);

    public boolean isAvailableReadingMotion(LayoutContainer layoutContainer, Constants.Rect visibleRect, Constants.Point positionTap, Constants.Size visibleTapSize);

    public void onMoveToReadingMotion();

    public ReadingMotionDetectEvent getLastRMDetectEvent();

    public int getBottomOffset();

    public boolean isDetectorBarVisibility();

    public void setDetectorBarVisibility(boolean isVisible);

    public void setNavigationBarVisibility(boolean isVisible);

    public void stop(boolean canActivatedRMDetection);

    /**
     * Same as the one-argument stop, but also takes a listener for the end of the stop animation.
     */
    public void stop(boolean canActivatedRMDetection, GuidedReadingEndOfAnimationListener listener);

    /**
     * The extra parameters are untyped Objects, so each implementation decides what they mean for
     * the named reading motion.
     */
    public void start(String readingMotion, Object... params);

    public void pause();

    public boolean resume();

    public void onPause();

    public void onResume();

    public boolean isRMNavigationMode();
}
