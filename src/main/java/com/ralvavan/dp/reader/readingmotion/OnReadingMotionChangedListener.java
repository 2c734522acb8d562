/*
 * Callback carrying the new zone, its rectangle and the zoom factor, a double, in one call.
 */
package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingZone;

/**
 * Told when a navigator moves to another reading zone.
 */
public interface OnReadingMotionChangedListener {
    public void onReadingZoneChanged(ReadingZone readingZone, Constants.Rect rectZone, double zoomFactor);
}
