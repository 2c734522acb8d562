/*
 * Reveal: the page at a positive position is held in place by counter-translation. The page at a
 * negative position moves off with the pager and, on API 21+, is raised to Z 1 so it slides away
 * over the page it uncovers. Before API 21 there is no Z, so the stationary page fades instead.
 * When fading is enabled, only the page moving away dims, with a floor of MIN_ALPHA.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

/**
 * 
 * Reveal page transition.
 * 
 */
public class RevealPageTransformer extends AdjustablePageTransformer {

    protected static float MIN_ALPHA = 0.5f;

	public RevealPageTransformer() {
		
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int pageHeight = view.getHeight();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position > 0) {
				// Cancels the pager's scroll. For example, 0.3 on a 1000 px page gives -300.
				view.setTranslationY(pageHeight * -position);

				if (Build.VERSION.SDK_INT < 21) {
					// Position 0.3 gives alpha 0.7.
					view.setAlpha(1 - position);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					// The page is not translated, so it moves with the pager, drawn above its
					// neighbour.
					view.setTranslationZ(1);
				}
			}
		}
	}

	@Override
	protected void transformPageHorizontal(View view, float position) {
		int pageWidth = view.getWidth();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position > 0) {
				view.setTranslationX(pageWidth * -position);

				if (Build.VERSION.SDK_INT < 21) {
					view.setAlpha(1 - position);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(1);
				}
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Settled and off-screen pages are made opaque.
        if (position >= 1 || position <= -1 || position == 0) {
            view.setAlpha(1);
        } else {
            if (position > -1 && position < 0) {
                // Position -0.2 gives 0.8, and -0.7 is raised to the 0.5 floor. A positive
                // position inside the band keeps the alpha it already had.
                view.setAlpha(Math.max(1 + position, MIN_ALPHA));
            }
        }
    }
}
