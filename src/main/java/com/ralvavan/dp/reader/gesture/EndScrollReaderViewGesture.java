/*
 * Passes the event well's end-of-gesture callbacks on to a ReaderView. Vertical and horizontal
 * page-scroll percentages, the end of a horizontal scroll, and flings each go to the matching
 * reader view method, and any boolean it returns is handed back unchanged. onGestureEnded and
 * onGestureHandled do nothing.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * This gesture class handles only the end of gestures
 * and thus reports the scroll and changing pages event to the reader view
 */
public class EndScrollReaderViewGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener{

    /**
     * Reader view that receives every forwarded call; it is set once in the constructor and never
     * checked for null.
     */
    protected ReaderView _readerView;

    public EndScrollReaderViewGesture(ReaderView readerView){
        super();

        this._readerView = readerView;
    }

    @Override
    public boolean onCatchVerticalPageScrolled(LayoutContainer container, float scrollPercentage){

        return _readerView.onVerticalPageScrolled(container, scrollPercentage);
    }

    @Override
    public void onCatchHorizontalScrollFinished() {

        _readerView.onHorizontalScrollFinished();
    }

    @Override
    public boolean onCatchHorizontalPageScrolled(LayoutContainer container,
                                               float scrollPercentage){

        return _readerView.onHorizontalPageScrolled(container, scrollPercentage);
    }

    @Override
    public boolean onPageFlinged(float velocityX, float velocityY) {

        // A page fling is reported to the reader view as a screen fling, with both velocities
        // passed through as they are.
        return _readerView.onScreenFlinged(velocityX, velocityY);
    }

    @Override
    public void onGestureEnded(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection){

    }

    @Override
    public void onGestureHandled(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position){

    }
}
