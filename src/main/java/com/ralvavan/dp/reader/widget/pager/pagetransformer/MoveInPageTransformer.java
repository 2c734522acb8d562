/*
 * Move in: the page at a negative position is held in place by counter-translation. The page at a
 * positive position keeps zero translation, so it moves with the pager and slides in while the
 * other page stays fixed. When fading is enabled, fadePage fades the page at a positive position.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Move in page transition.
 * 
 */
public class MoveInPageTransformer extends AdjustablePageTransformer {

	public MoveInPageTransformer() {
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int height = view.getHeight();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position <= 0) {
				view.setAlpha(1);
				// Position -0.4 on a 500 px page gives 200, which cancels the pager's scroll.
				view.setTranslationY(height * -position);
			} else if (position <= 1) {
				view.setAlpha(1);
				view.setTranslationY(0);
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
				// Unlike the vertical path, this one also clears scale, rotation and Z before
				// translating.
				resetView(view);
				view.setTranslationX(width * -position);
			} else if (position <= 1) {
				view.setAlpha(1);
				view.setTranslationX(0);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Only a page at a positive position fades, for example 0.3 gives alpha 0.7. Every other
        // position is forced back to opaque.
        if (position > 0 && position < 1) {
            view.setAlpha(1 - position);
        } else {
            view.setAlpha(1);
        }
    }
}
