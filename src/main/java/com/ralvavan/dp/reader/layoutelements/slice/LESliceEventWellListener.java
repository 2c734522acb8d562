/*
 * Routes touch gestures for the slice element. Only gestures the base class accepts are
 * considered: a double tap is claimed without any action, a single tap is claimed and its point
 * forwarded to onSingleTapUp, and every other gesture is declined. No scroll is handled.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LESliceEventWellListener extends LayoutElementEventWellListener<LESlice> {

    public LESliceEventWellListener(LESlice layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {
        boolean result = super.beginGesture(gestureType, gestureDirection, point);
        if (result) {
            // Any other accepted gesture type is turned back into false.
            result = false;
            if(gestureType.equals(ITouchEventWell.GestureType.DoubleTap)) {
                result = true;
            }
            else if(gestureType.equals(ITouchEventWell.GestureType.SingleTapUp)) {
                getLayoutElement().onSingleTapUp(point);
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }
}
