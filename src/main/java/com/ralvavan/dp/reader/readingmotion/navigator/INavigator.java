/*
 * Contract for one navigation strategy, driven by an INavigationManager that is set through
 * setNavigationManager. The navigator works on a ReaderView and a LayoutContainer, and next,
 * previous and goToFirst walk its reading motions and zones. Its state is the current and last
 * reading motion and the current zone. Getters and setters expose all of it, so the manager or a
 * clone can read it and restore it.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.List;

/**
 * Moves through the reading zones of a page, one navigation type each ("711", "712", "730").
 */
public interface INavigator {

    public void initialize();

    public boolean isPageChanging();

    public void next();

    public void previous();

    public void goToFirst();

    public boolean isAvailableNext();

    public boolean isAvailablePrevious();

    public void decreaseZoom();

    public void increaseZoom();

    public void pause();

    public boolean resume();

    public void reset();

    /**
     * Returns the interface type, so a copy of any strategy can be handed out without naming its
     * class.
     */
    public INavigator cloneForNavigation();

    public boolean isMaskEnabled();

    public void toggleMask();

    public List<ReadingMotion> getReadingMotions();

    public void setReadingMotions(List<ReadingMotion> pReadingMotions);

    public ReaderView getReaderView();

    public void setReaderView(ReaderView pReaderView);

    public LayoutContainer getCurrentLayoutContainer();

    public void setCurrentLayoutContainer(LayoutContainer pCurrentLayoutContainer);

    public ReadingMotion getCurrentRM();

    public void setCurrentRM(ReadingMotion pCurrentRM);

    public ReadingMotion getLastRM();

    public void setLastRM(ReadingMotion pLastRM);

    public ReadingZone getCurrentRZ();

    public List<ReadingZone> getCurrentReadingZonesMerged();

    public void stop(boolean isDestroyed);

    public void stop(boolean isDestroyed, GuidedReadingEndOfAnimationListener pListener);

    /**
     * Takes the container, the page offset as a Point and the page index; start takes a container
     * again, with untyped extra parameters.
     */
    public void initializeNavigation(LayoutContainer pLayoutContainer, Constants.Point pOffsetPage, int pPageIndex);

    public INavigationManager getNavigationManager();

    public void setNavigationManager(INavigationManager pNavigationManager);

    public boolean isRunning();

    public boolean isAnimationRunning();

    public void initializeScaleReference(double pScaleFit);

    public boolean isAvailableIncreaseZoom();

    public boolean isAvailableDecreaseZoom();

    /**
     * Offers several ways to move the view: to a zone, or to a rectangle with or without
     * animation, or to a rectangle at a given zoom; animateZoomToRect takes a rectangle and a zoom
     * too.
     */
    public void animateMoveToReadingZone(ReadingZone pReadingZone);

    public void animateMoveToRect(Constants.Rect pRect);

    public void animateMoveToRect(Constants.Rect pRect, boolean animated);

    public void animateMoveToRect(Constants.Rect pRect, double pZoom);

    public void animateZoomToRect(Constants.Rect pRect, double pZoom);

    public void start(LayoutContainer pCurrentLayoutContainer, Object... pParams);

    /**
     * The string overload takes a zone identifier together with a list of reading motions; the
     * other takes only a rectangle, under the same parameter name.
     */
    public void animateGoToScene(String pReadingZoneIdentifier, List<ReadingMotion> pReadingMotions);

    public void animateGoToScene(Constants.Rect pReadingZoneIdentifier);

    public void onPause();

    public void onResume();

}
