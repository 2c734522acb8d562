/*
 * Offers each gesture to the sublayout listener first, then turns confirmed single taps on a
 * karaoke element into element-relative points for LEKaraoke.onSingleTapConfirmed.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.graphics.Point;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayoutEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LEKaraokeEventWellListener extends LESubLayoutEventWellListener {

    private Point _lePoint;
    /**
     * Screen x and y of the element, refreshed on every gesture handled here before the point is
     * converted.
     */
    private int[] _lePos;

    public LEKaraokeEventWellListener(LESubLayout layoutElement) {
        super(layoutElement);
        _lePoint = new Point();
        _lePos = new int[2];
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {
        boolean answer;
        answer = super.beginGesture(gestureType, gestureDirection, point);

        // Only gestures the superclass did not consume but can handle reach this check; any type
        // other than a confirmed single tap is reported as unhandled.
        if (!answer) {
            if (super.canHandleGesture(gestureType, gestureDirection, point)) {
                LEKaraoke leKaraoke = (LEKaraoke) getLayoutElement();
                _layoutElement.getLocationOnScreen(_lePos);
                updateLEPoint(point);

                if (gestureType.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)) {
                    leKaraoke.onSingleTapConfirmed(_lePoint);
                    answer = true;
                } else {
                    answer = false;
                }
            }
        }

        return answer;
    }

    private void updateLEPoint(Constants.Point point) {
        updateLEPoint(point.x, point.y);
    }

    /**
     * Subtracts the element's screen origin and truncates: an element at 100, 200 and a tap at
     * 150.7, 260.2 give 50, 60.
     */
    private void updateLEPoint(double x, double y) {
        _lePoint.x = (int) (x - _lePos[0]);
        _lePoint.y = (int) (y - _lePos[1]);
    }

}
