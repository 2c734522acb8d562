/*
 * Contract for elements that capture a camera photo when they receive the photo-capture action
 * aimed at them.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;

/**
 * An element that takes a photo from the camera when a photo-capture action targets it.
 */
public interface OnPhotoCaptureExecutor
{
    void executeCameraCapture(AveActionPhotoCapture action);
}
