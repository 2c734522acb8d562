/*
 * Two callbacks from the translation renderer: one reports readiness, the other hands over each
 * rendered bitmap.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.graphics.Bitmap;

/**
 * Told by the translation renderer when it is ready, and given each spread it renders.
 */
public interface RenderListener
{
    void isReady();

    void onRender(Bitmap bitmap);
}
