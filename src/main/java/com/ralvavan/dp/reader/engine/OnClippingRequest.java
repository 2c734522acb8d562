/*
 * Passes the selected area of the screen as an Android Rect.
 */
package com.ralvavan.dp.reader.engine;

import android.graphics.Rect;

/**
 * Asks for the clipping tool on a part of the screen.
 */
public interface OnClippingRequest {

    public void requestClippingTool(Rect selectedRect);
}
