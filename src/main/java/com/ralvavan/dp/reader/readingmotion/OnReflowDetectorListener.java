/*
 * Callback that receives the container, the reading motion, the tap point and the gesture type
 * together, so a listener has everything about the hit in one call.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Told when a gesture hits a reading motion that can be shown reflowed.
 */
public interface OnReflowDetectorListener {
    public void onReflowDetected(LayoutContainer layoutContainer, ReadingMotion readingMotion, Constants.Point point, ITouchEventWell.GestureType gestureType);
}
