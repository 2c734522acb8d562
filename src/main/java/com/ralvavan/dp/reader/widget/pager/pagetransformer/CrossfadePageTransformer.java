/*
 * Crossfade: each page strictly between -1 and 1, other than the settled page at 0, is translated
 * back against the pager's movement so it stays in place. Its alpha falls linearly with its
 * position.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Crossfade page transition.
 * 
 */
public class CrossfadePageTransformer extends AdjustablePageTransformer {

	@Override
	protected void transformPageVertical(View view, float position) {
		int pageHeight = view.getHeight();

		// The bounds are exclusive, so a position of exactly ±1 still takes the transform branch.
		if (position < -1 || position > 1 || position == 0) {
			resetView(view);
		} else {
			// Cancels the pager's own scroll. For example, position 0.25 on an 800 px page gives
			// -200.
			view.setTranslationY(pageHeight * -position);
			
			if(position <= 1) {
				// For example, position 0.25 gives alpha 0.75.
				view.setAlpha(1 - position);
			}
		}
	}

	/**
	 * Same steps as the vertical case, along the X axis.
	 */
	@Override
	protected void transformPageHorizontal(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1 || position > 1 || position == 0) {
			resetView(view);
		} else {
			view.setTranslationX(pageWidth * -position);
			if(position <= 1) {
				view.setAlpha(1 - position);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, Crossfade does not support global fading.
    }
}
