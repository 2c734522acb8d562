package com.ralvavan.dp.reader.layoutelements.draw;

import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

/**
 * {@link ITouchEventWell} for LEColorPicker layout element.
 */
public class LEColorPickerEventWellListener extends LayoutElementEventWellListener<LEColorPicker> {

    /**
     * Layout Element Position on screen
     */
    private int[] _lePos = new int[2];

    /**
     * Layout Element Coordinates of touch
     */
    private Constants.Point _lePoint = new Constants.Point();

    /**
     * Constructor
     *
     * @param layoutElement the {@link LayoutElement}
     */
    public LEColorPickerEventWellListener(final LEColorPicker layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection,
                                final Constants.Point point) {
        // Touches are handled only while the element is visible.
        boolean val = super.beginGesture(gestureType, gestureDirection, point) && getLayoutElement().getVisibility() == View.VISIBLE;

        // Only confirmed single taps pick a color, so a tap that turns into a double tap or a
        // scroll picks nothing.
        if (val && gestureType == ITouchEventWell.GestureType.SingleTapUpConfirmed) {
            // The screen position is read again on every tap because the element can move between
            // taps.
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(point);

            getLayoutElement().performNotifyForCoords((int) _lePoint.x, (int) _lePoint.y);
        }

        return val;
    }

    /**
     * Update values of coords throws _lePoint from _layoutElement coords
     * @param globalPoint the coords in global in the activity coord system
     */
    private void updateLEPoint(final Constants.Point globalPoint) {
        updateLEPoint(globalPoint.x, globalPoint.y);
    }

    /**
     * Update values of coords throws _lePoint from _layoutElement coords
     * @param x the x coord in the activity coord system
     * @param y the y coord in the activity coord system
     */
    private void updateLEPoint(final double x, final double y) {
        // The global point minus the element's screen origin gives element-local coordinates; for
        // example, x 500 with origin 120 gives 380.
        _lePoint.x = (int) (x - (double) _lePos[0]);
        _lePoint.y = (int) (y - (double) _lePos[1]);
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        // Scrolls are never claimed, so they pass through to the container.
        return false;
    }

}
