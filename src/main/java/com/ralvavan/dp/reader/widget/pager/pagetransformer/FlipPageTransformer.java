/*
 * Flip: only a page with |position| up to 0.5 is shown. It is held in place and rotated by up to
 * 90 degrees about the axis across the scroll. Pages further out are hidden, so the visible page
 * swaps at halfway, when each page is edge-on. The constructor sets _useRotation to mark the use
 * of 3D rotation.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Flip page transition.
 * 
 */
public class FlipPageTransformer extends AdjustablePageTransformer {

	public FlipPageTransformer() {
		_useRotation = true;
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int pageHeight = view.getHeight();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			// Past halfway the page is edge-on, so it is hidden. At exactly -0.5 it is already
			// hidden.
			if (position <= -0.5f) {
				view.setAlpha(0);
			} else if (position <= 0.5f) {
				view.setTranslationY(pageHeight * -position);
				// Position 0.5 gives -90 degrees, and -0.25 gives 45 degrees.
				view.setRotationX(position * -180f);
				
				view.setAlpha(1);
			} else {
				view.setAlpha(0);
			}
		}
	}

	@Override
	protected void transformPageHorizontal(View view, float position) {
		int pageWidth = view.getWidth();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position <= -0.5f) {
				view.setAlpha(0);
			} else if (position <= 0.5f) {
				view.setAlpha(1);
				view.setTranslationX(pageWidth * -position);
				// Here the sign is positive: 0.5 gives 90 degrees, and -0.25 gives -45 degrees.
				view.setRotationY(position * 180f);
			} else {
				view.setAlpha(0);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, Flip does not support global fading.
    }
}
