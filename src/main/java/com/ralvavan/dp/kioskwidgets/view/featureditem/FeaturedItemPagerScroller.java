/*
 * Makes every startScroll call on an Android Scroller run for a duration held in the instance,
 * whatever duration the caller asks for. Whoever holds the scroller picks the pace by calling
 * setDurationForAnimation or setDurationForFling before a scroll starts. That choice stays in
 * effect for all later scrolls until it is changed again, while fling keeps the plain Scroller
 * behaviour.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditem;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * This custom {@link Scroller} allow to set different scrolling duration for different scenario.
 * 
 */
public class FeaturedItemPagerScroller extends Scroller
{
    /**
     * Milliseconds used after setDurationForFling, a third of the animation duration.
     */
    private static final int SCROLLER_DURATION_FLING = 250;
    private static final int SCROLLER_DURATION_ANIMATION = 750;
    /**
     * Starts at the animation value, so a new scroller runs 750 ms scrolls until
     * setDurationForFling is called.
     */
    private int _duration = SCROLLER_DURATION_ANIMATION;

    public FeaturedItemPagerScroller(Context context)
    {
        super(context);
    }

    public FeaturedItemPagerScroller(Context context, Interpolator interpolator, boolean flywheel)
    {
        super(context, interpolator, flywheel);
    }

    public FeaturedItemPagerScroller(Context context, Interpolator interpolator)
    {
        super(context, interpolator);
    }

    /**
     * The passed duration is dropped: a call asking for 200 ms still runs for 750 ms, or 250 ms
     * after setDurationForFling.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration)
    {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, _duration);
    }

    /**
     * Without this override the four-argument form would use the Scroller default duration, so
     * both forms now share _duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy)
    {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, _duration);
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY)
    {
        // Keep the default flinging behavior
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public void setDurationForAnimation()
    {
        _duration = SCROLLER_DURATION_ANIMATION;
    }

    public void setDurationForFling()
    {
        _duration = SCROLLER_DURATION_FLING;
    }
}
