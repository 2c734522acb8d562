package com.ralvavan.dp.reader.gesture;

import android.view.GestureDetector;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Base for gestures that forward taps to a replaceable Android gesture listener; subclasses decide
 * what a tap does to the bars.
 */
public abstract class BarGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    /**
     * May be null; subclasses check for null before using it.
     */
    protected GestureDetector.OnGestureListener _gestureListener;

    public BarGesture(GestureDetector.OnGestureListener gestureListener){
        super();

        this._gestureListener = gestureListener;
    }

    /**
     * Interface which allow handling some listeners to know if the
     * glasspane needs to be shown or not after a single tap on the document
     */
    public interface ShouldToggleVisibilityListener{
        /**
         * Whether the glasspane should appear or disappear.
         *
         * @param container Container related to the tap.
         * @param point Point of the tap reported on the whole document's dimensions.
         * @return Whether the glasspane should appear or disappear.
         */
        public boolean shouldToggleVisibility(LayoutContainer container, Constants.Point point);
    }

    /**
     * Sets the gesture listener.
     *
     * @param gestureListener gesture listener that will intercept Gesture listener.
     */
    public void setGestureListener(GestureDetector.OnGestureListener gestureListener) {
        // Replaces the listener given to the constructor; null is accepted.
        this._gestureListener = gestureListener;
    }
}
