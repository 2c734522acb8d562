/*
 * Callbacks of one render: either one of the two onRendered forms for a result, or onException for
 * a failure.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;

/**
 * Told when the renderer service has drawn a PDF page: into a file (null when nothing could be
 * drawn) or into a bitmap, or that it failed.
 */
public interface RendererListener {

    public void onRendered(String outputPath);

    public void onRendered(Bitmap bitmap);

    public void onException(Exception exception);
}
