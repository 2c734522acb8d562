/*
 * Reverse page curl: the page at a negative position is held in place with no rotation. The page
 * at a positive position moves with the pager while it turns about its axis by up to 90 degrees.
 * No alpha or Z is set. The constructor sets _useRotation.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Reverse page curl page transition.
 * 
 */
public class PageCurlReversePageTransformer extends AdjustablePageTransformer {

	public PageCurlReversePageTransformer() {
		_useRotation = true;
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int height = view.getHeight();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position <= 0) {
				
				// Cancels the pager's scroll so this page stays fixed.
				view.setTranslationY(height * -position);
				view.setRotationX(0);
			} else if (position <= 1) {
				// Position 0.5 gives -45 degrees, which tends to -90 near 1.
				view.setRotationX(position * -90f);
			}
		}
	}

	@Override
	protected void transformPageHorizontal(View view, float position) {
		int width = view.getWidth();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position <= 0) {
				view.setRotationY(0);
				view.setTranslationX(width * -position);
			} else if (position <= 1) {
				// Position 0.5 gives 45 degrees, which tends to 90 near 1.
				view.setRotationY(position * 90f);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, PageCurlReverse does not support global fading.
    }
}
