/*
 * Gesture listener for the text element that claims nothing: beginGesture, endGesture and
 * isHandledScroll each return false. LEText gives it to its WebView through
 * setLayoutElementEventWellRef.
 */
package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;

public class LETextEventWellListener extends LayoutElementEventWellListener<LEText> {

    public LETextEventWellListener(LEText layoutElement) {
        super(layoutElement);
    }

    @Override
    public boolean beginGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction, Constants.Point pt) {
        return false;
    }

    @Override
    public boolean endGesture(ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection direction) {
        return false;
    }

    @Override
    public boolean isHandledScroll(ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection direction) {
        return false;
    }
}
