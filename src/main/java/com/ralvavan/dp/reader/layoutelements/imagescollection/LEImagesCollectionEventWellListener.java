/*
 * Routes gestures for an images collection. A confirmed single tap runs the element's click
 * actions and then the current image's. A double tap opens fullscreen when the description allows
 * it. When scrolling is allowed, gestures, scrolls, scale and fling are passed to the pager's
 * event well. A horizontal scroll pauses the slideshow when it begins and restarts it when it
 * ends. setPager must be called before gestures arrive; onDestroy sets it back to null.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.List;

public class LEImagesCollectionEventWellListener extends LayoutElementEventWellListener<LEImagesCollection> {

    private PagerLayoutEventWell _pagerEventWell;

    public LEImagesCollectionEventWellListener(LEImagesCollection layoutView) {
        super(layoutView);
    }

    /**
     * Set the pager
     *
     * @param pager
     */
    public void setPager(PagerLayoutEventWell pager) {
        // Holds the pager's event well; it is null after the element is destroyed.
        _pagerEventWell = pager;
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection,
            Constants.Point point) {
        // Nothing is handled unless the base accepts the gesture. begin then starts again at false
        // and is set by whichever branch handles the gesture.
        boolean begin = super.beginGesture(gestureType, gestureDirection, point);

        if (begin) {
            begin = false;
            if (gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
                List<AveActionDescription> allAveActions = _layoutElement.getLayoutElementDescription()
                        .getAveActions(AveActionDescription.TriggerType.Click);
                for (AveActionDescription aveActionDescription : allAveActions) {
                    _layoutElement.performOnAveAction(aveActionDescription);
                }
                LEImageDescription currentLEImageDescription = _layoutElement.getCurrentLEImageDescription();
                if (currentLEImageDescription != null) {
                    List<AveActionDescription> imageAveActions = currentLEImageDescription
                            .getAveActions(AveActionDescription.TriggerType.Click);
                    for (AveActionDescription aveActionDescription : imageAveActions) {
                        _layoutElement.performOnAveAction(aveActionDescription);
                    }

                    // Gesture has been handled only when action click is set on LEImagesCollection or image.
                    if (allAveActions.size() > 0 || imageAveActions.size() > 0) {
                        begin = true;
                    }
                }

            }
            // When scrolling is allowed, the pager's answer overwrites the tap result, so a tap
            // with actions can still return false.
            if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
                // If the gesture is an horizontal scroll
                if (gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                    // We stop the auto timeline
                    _layoutElement.stopAutomaticSlideshow();
                }
                begin = _pagerEventWell.beginGesture(gestureType, gestureDirection, point);
            }

            // Opening fullscreen always counts as handled, whatever the pager returned.
            if (gestureType.equals(ITouchEventWell.GestureType.DoubleTap) && _layoutElement.getLayoutElementDescription().isFullScreen()) {
                _layoutElement.runFullscreenMode();
                begin = true;
            }

        }

        return begin;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {

        // The end of a gesture is forwarded to the pager well even when scrolling is disabled;
        // only the timer restart depends on isCanScroll.
        if (_layoutElement.getLayoutElementDescription().isCanScroll() && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
            // Start the timeline
            _layoutElement.startAutomaticSlideshow();
        }
        return _pagerEventWell.endGesture(gestureType, gestureDirection);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Claims every scroll, even when isCanScroll is false and the scroll methods below return
        // NotHandled.
        return true;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent motionEvent, float distance) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return _pagerEventWell.scrollHorizontal(motionEvent, distance);
        }
        return ITouchEventWell.GestureReturn.NotHandled;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollVertical(MotionEvent motionEvent, float distance) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return _pagerEventWell.scrollVertical(motionEvent, distance);
        }
        return ITouchEventWell.GestureReturn.NotHandled;
    }

    @Override
    public ITouchEventWell.GestureReturn scale(float scale, float focusX, float focusY) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            return _pagerEventWell.scale(scale, focusX, focusY);
        }
        return ITouchEventWell.GestureReturn.NotHandled;
    }

    @Override
    public boolean fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (_layoutElement.getLayoutElementDescription().isCanScroll()) {
            // Only the velocities are forwarded; the motion events are passed on as null.
            return _pagerEventWell.fling(null, null, velocityX, velocityY);
        }
        return false;
    }
}
