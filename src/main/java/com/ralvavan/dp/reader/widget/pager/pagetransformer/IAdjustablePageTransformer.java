/*
 * Declares a page transition that is told the pager's orientation and moves each page view
 * according to a float position.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * A page transition that follows the pager's orientation.
 */
public interface IAdjustablePageTransformer {

    public int getOrientation();

    public void setOrientation(int orientation);

    public void transformPage(View view, float position);
}
