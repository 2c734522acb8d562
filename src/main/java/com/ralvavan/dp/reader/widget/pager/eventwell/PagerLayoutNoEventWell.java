/*
 * Event well for the NONE navigation mode. It turns off the pager's default touch handling and
 * never starts a gesture: beginGesture always returns false, so no scroll begins and no tap
 * runnable is posted. Its move hooks still report true, and its down and up hooks do nothing.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutNoEventWell extends PagerLayoutEventWell {

    public PagerLayoutNoEventWell(PagerLayout pagerLayout) {
        super(pagerLayout);

        // Disable the default touch handling of the pager
        pagerLayout.setActivatedDefaultTouchEvent(false);
    }

    @Override
    public void actionEventDown() {

    }

    @Override
    public void actionEventUp() {

    }

    @Override
    public AVEDocument.NavigationModeType getSwitchPageEventType() {
        return AVEDocument.NavigationModeType.NONE;
    }

    @Override
    public ViewGroup getNewLayout() {
        // Returns the managed pager itself instead of building a layout.
        return _pagerLayout;
    }

    @Override
    public boolean actionEventMoveX(MotionEvent ev, int distance) {
        // Returning true means an inherited scroll call reports Handled without ending the drag.
        return true;
    }

    @Override
    public boolean actionEventMoveY(MotionEvent ev, int distance) {
        return true;
    }

    @Override
    public boolean beginGesture(GestureType gestureType, GestureDirection direction, Constants.Point pivot) {
        // Replaces the inherited logic entirely, so no animation check, flag or tap posting
        // happens; the inherited endGesture still runs.
        return false;
    }

}
