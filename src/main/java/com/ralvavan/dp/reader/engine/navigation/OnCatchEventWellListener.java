/*
 * Relays what a LayoutContainer sees: the begin and end of each gesture with the sending
 * container, horizontal and vertical page scrolls in pixels, flings by velocity, the end of a
 * horizontal scroll, and the choice of a comics annotation. The scroll and fling calls answer with
 * a boolean.
 */
package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Told of the gestures a {@link LayoutContainer} receives.
 */
public interface OnCatchEventWellListener {

    public void onCatchBeginGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
            Constants.Point touchPoint);

    public void onCatchEndGesture(LayoutContainer sender, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection);

    public boolean onCatchHorizontalPageScrolled(LayoutContainer sender, float moveXPx);

    public boolean onCatchVerticalPageScrolled(LayoutContainer sender, float moveYPx);

    public void onCatchHorizontalScrollFinished();

    public boolean onPageFlinged(float velocityX, float velocityY);

    public void onComicsAnnotationSelected(ComicsAnnotationData selectedTapData);
}
