/*
 * Dissolve: both neighbouring pages are held in place by counter-translation. From API 21, the
 * page at a negative position is raised to Z 1 and fades out over the page at a positive position,
 * which stays opaque. Before API 21 there is no Z, so the page at a positive position fades
 * instead while the page at a negative position stays opaque.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

/**
 * 
 * Dissolve page transition.
 * 
 */
public class DissolvePageTransformer extends AdjustablePageTransformer {

	public DissolvePageTransformer() {
		
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int pageHeight = view.getHeight();

		// Unlike Crossfade, ±1 is reset here as well.
		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			// Keeps the page stationary, for example -0.3 × 1000 px height gives 300.
			view.setTranslationY(pageHeight * -position);

			if (position < 0) {
				if (Build.VERSION.SDK_INT >= 21) {
					// Position -0.3 gives alpha 0.7. Z 1 keeps this page drawn above its
					// neighbour.
					view.setAlpha(1 + position);
					view.setTranslationZ(1);
				} else {
					view.setAlpha(1);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(0);
					view.setAlpha(1);
				} else {
					// Position 0.3 gives alpha 0.7.
					view.setAlpha(1 - position);
				}
			}
		}
	}

	/**
	 * Same steps as the vertical case, along the X axis.
	 */
	@Override
	protected void transformPageHorizontal(View view, float position) {
		int pageWidth = view.getWidth();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			view.setTranslationX(pageWidth * -position);

			if (position < 0) {
				if (Build.VERSION.SDK_INT >= 21) {
					view.setAlpha(1 + position);
					view.setTranslationZ(1);
				} else {
					view.setAlpha(1);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(0);
					view.setAlpha(1);
				} else {
					view.setAlpha(1 - position);
				}
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, Dissolve does not support global fading.
    }
}
