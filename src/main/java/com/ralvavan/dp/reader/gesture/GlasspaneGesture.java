/*
 * Links touch gestures on reader pages to the glasspane overlay. A confirmed single tap, made
 * while no navigation or animation is running, can toggle the glasspane; a
 * ShouldToggleVisibilityListener can veto this, and the wrapped gesture listener can consume the
 * tap first. Scroll and scale gestures reset the glasspane's desired group and disable the feature
 * with id 12, and comics annotation selection shows or hides that same feature.
 */
package com.ralvavan.dp.reader.gesture;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.ComicsAnnotationData;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;

import java.util.ArrayList;
import java.util.List;

public class GlasspaneGesture extends BarGesture {

    private ReaderActivity _readerActivity;
    private Glasspane _glasspane;

    private int _readingMode;
    private ShouldToggleVisibilityListener _shouldToggleVisibilityListener;

    public GlasspaneGesture(ReaderActivity readerActivity, Glasspane glasspane, GestureDetector.OnGestureListener gestureListener, ShouldToggleVisibilityListener shouldToggleVisibilityListener) {
        super(gestureListener);

        this._readerActivity = readerActivity;
        this._glasspane = glasspane;
        this._readingMode = readerActivity.getAveDocument().getReflowSettings().getReadingMode();
        this._shouldToggleVisibilityListener = shouldToggleVisibilityListener;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        try {
            // Only confirmed single taps count, and only while neither the navigation manager nor
            // the animations manager is animating, so taps during a page transition are ignored.
            if(gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)
                    && !container.getNavigationManager().isAnimationRunning()
                    && !container.getAnimationsManager().isRunning()) {
                container.invalidate();

                boolean propagateTouch = true;
                // A listener that returns false blocks the toggle, but hideAllFeatures below still
                // runs.
                if (_shouldToggleVisibilityListener != null && !_shouldToggleVisibilityListener.shouldToggleVisibility(container, position)) {
                    propagateTouch = false;
                }

                if (propagateTouch) {
                    // The glasspane toggles only when the gesture listener did not consume the tap
                    boolean tapHandled = _gestureListener != null
                            && _gestureListener.onSingleTapUp(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, (float) position.x, (float) position.y, 0));
                    if (!tapHandled) {
                        _glasspane.toggleVisibilityWithAnimation();
                    }
                }

                // Runs for every qualifying tap, whether or not the glasspane was toggled.
                _glasspane.hideAllFeatures();
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so one failing callback does not interrupt
            // gesture dispatch.
            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer container, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        try {
            // Nothing happens without a glasspane or without a gesture listener.
            if(_glasspane == null){
                return;
            }

            if (_gestureListener == null) {
                return;
            }

            // Only when the container has not reached the end of the gesture does a scale or
            // scroll switch the glasspane from the none group to its desired group.
            if (!container.isEndGestureReached()) {
                if (gestureType.equals(ITouchEventWell.GestureType.Scale) || gestureType.equals(ITouchEventWell.GestureType.ScrollHorizontal) || gestureType.equals(ITouchEventWell.GestureType.ScrollVertical)) {
                    _glasspane.setDesiredGroupActivatedInsteadOfNoneGroup();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //METHODS REQUIRED FOR COMICS ANNOTATIONS FEATURE

    /**
     * This method is called when a comics annotation is selected. It shows the
     * comics annotations feature for the selection, or disables and hides it
     * when nothing is selected.
     */
    @Override
    public void onComicsAnnotationSelected(ComicsAnnotationData comicsAnnotationData){
        // Null data or no selected id disables feature 12 and asks for it hidden with empty data.
        // Otherwise the document's right-to-left mode is copied into the data and the feature is
        // requested visible.
        if(comicsAnnotationData == null || comicsAnnotationData.getSelectedAnnotationId() == null){
            List<Integer> insets = new ArrayList<Integer>();
            insets.add(12);

            _glasspane.disableFeatures(insets);
            _glasspane.requestFeatureVisibility(12, false, true, new ComicsAnnotationData());
        }else{
            comicsAnnotationData.setIsRightToLeftMode(_readerActivity.getAveDocument().isRightToLeftMode());
            _glasspane.requestFeatureVisibility(12, true, true, comicsAnnotationData);
        }
    }

    /**
     * This method is called when a gesture is handled.
     */
    @Override
    public void onGestureHandled(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point position) {
        try {
            // A horizontal scroll on the pager's own event well disables feature 12 and resets the
            // desired group to -1.
            if (eventWell instanceof PagerLayoutEventWell && gestureType == ITouchEventWell.GestureType.ScrollHorizontal) {
                List<Integer> insets = new ArrayList<Integer>();
                insets.add(12);

                _glasspane.disableFeatures(insets);
                _glasspane.setDesiredGroup(-1);
            }

            // A scale resets the desired group from any event well, but disables feature 12 only
            // when it comes from the pager's event well.
            if (gestureType == ITouchEventWell.GestureType.Scale){
                if(eventWell instanceof PagerLayoutEventWell){
                    List<Integer> insets = new ArrayList<Integer>();
                    insets.add(12);

                    _glasspane.disableFeatures(insets);
                }
                _glasspane.setDesiredGroup(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureEnded(ITouchEventWell eventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        //do nothing
    }
}
