/*
 * Turns a tap into a zoom on the reading zone under it. start finds the reading motion at the
 * tapped point and lets SplitNavigator merge its split zones into one rectangle. It then compares
 * that rectangle's origin with the last zone it zoomed into. A new zone is stored and animated to,
 * while a repeated one returns the view to the whole page.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.util.Log;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Ce navigator réalise une animation d'un drag qui partirait pour aller au 
 * centre d'une reading zone puis zoomer spécifiquement sur la reading zone.
 *
 */
public class SmartZoomingNavigator extends SplitNavigator
{
    private static final String LOG_TAG = "SmartZoomingNavigator";

    public SmartZoomingNavigator()
    {
        initialize();
    }

    @Override
    public void start(LayoutContainer pageModel, Object... args)
    {
        super.start(pageModel, args);

        // Only a Point passed as the first extra is handled; anything else is logged and leaves
        // just the state set by super.start.
        if (args.length >= 1 && args[0] instanceof Constants.Point) {
            setReadingMotionAnimationMultipleListener();

            Constants.Point point = (Constants.Point)args[0];

            // With no remembered zone, the navigator is reset on this page with readingMotionId
            // -1, which loads the page's reading motions but selects none of them.
            if (getLastRZ() == null || getLastRZ().getZone() == null) {
                initializeWithRM(pageModel);
            }

            setCurrentRM(pageModel.getReadingMotion(point));
            setCurrentRZ(getMergedSplitRZAverage(point, getCurrentRM()));

            // Origins are truncated to four decimals so tiny float differences still count as the
            // same zone; for example, 0.123456 and 0.123449 both become 0.1234.
            double x = Math.floor(getCurrentRZ().getZone().origin.x * 10000) / 10000;
            double y = Math.floor(getCurrentRZ().getZone().origin.y * 10000) / 10000;
            double xLastRZ = 0;
            double yLastRZ = 0;

            if (getLastRZ().getZone() != null) {
                xLastRZ = Math.floor(getLastRZ().getZone().origin.x * 10000) / 10000;
                yLastRZ = Math.floor(getLastRZ().getZone().origin.y * 10000) / 10000;
            }

            //On est à l'intérieur d'une reading zone et l'animation entrer a été joué.
            if (x == xLastRZ && y == yLastRZ) {
                _manager.stop(true);
                if (getReaderView() != null) {
                    Constants.Rect pageBounds = getReaderView().getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
                    getReaderView().startPageAnimationMoveTo(pageBounds, 1.0);
                }
                // Clearing the remembered zone makes the next tap zoom in again instead of
                // matching this origin, so successive taps on one zone alternate between zone and
                // page.
                getLastRZ().setZone(null);
            } else {
                setLastRM(getCurrentRM());
                setLastRZ(getCurrentRZ());
                animateMoveToReadingZone(getCurrentRZ());
            }
        } else {
            Log.d(LOG_TAG, "start : Invalid extras.");
        }
    }

    @Override
    public void reset()
    {
        this.initialize();
    }

    @Override
    public INavigator cloneForNavigation()
    {
        return (INavigator) clone();
    }

    @Override
    public boolean isAvailableNext()
    {
        // Moving between zones is not offered here, so next and previous below do nothing.
        return false;
    }

    @Override
    public boolean isAvailablePrevious()
    {
        return false;
    }

    @Override
    public boolean isPageChanging()
    {
        return false;
    }

    @Override
    public void next()
    {
    }

    @Override
    public void previous()
    {
    }

    @Override
    public void increaseZoom()
    {
    }

    @Override
    public void decreaseZoom()
    {
    }

    @Override
    public void pause()
    {
    }

    @Override
    public boolean resume()
    {
        return true;
    }

    @Override
    public void goToFirst()
    {
    }
}
