package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;

/**
 * {@link ITouchEventWell} for LEDraw layout element.
 */
public class LEDrawEventWellListener extends LayoutElementEventWellListener<LEDraw> {

    /**
     * Is in gesture ?
     */
    private boolean _inGesture = false;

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
    public LEDrawEventWellListener(final LEDraw layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(final ITouchEventWell.GestureType gestureType, final ITouchEventWell.GestureDirection gestureDirection,
                                final Constants.Point point) {
        // Touches are handled only while the element is visible.
        boolean val = super.beginGesture(gestureType, gestureDirection, point) && getLayoutElement().getVisibility() == View.VISIBLE;

        if (val) {
            _layoutElement.getLocationOnScreen(_lePos);
            updateLEPoint(point);

            // if we should ignore scale
            if (ignorePointers()) {
                return false;
            }

            // A pinch ends any stroke in progress so that the zoom does not draw lines.
            if (gestureType == ITouchEventWell.GestureType.Scale) {
                _inGesture = false;
                _layoutElement.brushStop();
                return false;
            }

            // A stroke starts on touch-down only for brush or eraser. _inGesture follows the
            // result of brushInit, so scrolls update the stroke only after a successful start.
            if (gestureType == ITouchEventWell.GestureType.OnDown && brushMode()) {
                val = _layoutElement.brushInit(_lePoint);
                _inGesture = val;
                return val;
            } else if (gestureType == ITouchEventWell.GestureType.SingleTapUp) {
                switch (_layoutElement.getTool()) {
                    case BRUSH:
                    case ERASER:
                        // Just stamp a dot if single tap
                        _layoutElement.brushStampAt(_lePoint);
                        break;

                    case FILL:
                        _layoutElement.fill(_lePoint);
                        break;

                    default:
                        break;
                }
            } else if (gestureType == ITouchEventWell.GestureType.TouchUp) {
                _layoutElement.brushStop();
                _inGesture = false;
            }
        }

        return val;
    }

    @Override
    public ITouchEventWell.GestureReturn scrollHorizontal(MotionEvent e2, float distanceX) {
        // Scroll points are converted with the _lePos taken at touch-down, so the element is
        // assumed not to move during a stroke.
        if (_inGesture && brushMode()) {
            updateLEPoint(e2.getX(), e2.getY());
            _layoutElement.brushUpdate(_lePoint);
        }

        // Reported as handled even when no stroke is active.
        return ITouchEventWell.GestureReturn.Handled;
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
        _lePoint.x = (int) (x - (double) _lePos[0]);
        _lePoint.y = (int) (y - (double) _lePos[1]);
    }

    /**
     * Ignore gesture if view is zoomed and if we are in action on draw View
     */
    private boolean ignorePointers() {
        // At scale 1.0 nothing is ignored; this is an exact double comparison.
        if (_layoutElement.getParentScale() == 1.0d) {
            return false;
        }

        Point screenSize = DeviceUtils.getDisplaySize(_layoutElement.getContext());
        Constants.Rect currentVisibleRect = new Constants.Rect(_layoutElement.getBounds().origin.x - _lePos[0], _layoutElement.getBounds().origin.y - _lePos[1], screenSize.x, screenSize.y);
        Constants.Rect drawRect = new Constants.Rect( _layoutElement.getBounds().origin.x, _layoutElement.getBounds().origin.y, _layoutElement.getWidth(), _layoutElement.getHeight());

        // The 95 threshold is read as a percentage of surface overlap between the visible rect and
        // the drawing.
        return currentVisibleRect.percentSurface(drawRect) > 95;
    }

    private boolean brushMode() {
        return _layoutElement.getTool() == LEDrawDescription.Tool.BRUSH || _layoutElement.getTool() == LEDrawDescription.Tool.ERASER;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {
        return false;
    }

}
