/*
 * Fade through black: both pages are held in place by counter-translation, and their alpha falls
 * at twice the linear rate. Each page reaches alpha 0 halfway through the transition.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Fade through black page transition.
 * 
 */
public class FadeThroughBlackPageTransformer extends AdjustablePageTransformer {

	/**
	 * Doubles the slope. At position ±0.5, alpha is 1 - 2 × 0.5 = 0.
	 */
	private static float FADE_RATE = 2;

	public FadeThroughBlackPageTransformer() {
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int pageHeight = view.getHeight();

		// The bounds are exclusive, so ±1 takes the transform branch.
		if ((position < -1) || (position > 1) || position == 0) {
			resetView(view);
		} else {
			view.setTranslationY(pageHeight * -position);
			
			if(position <= 0) {
				// Position -0.25 gives 1 + 2 × (-0.25) = 0.5.
				view.setAlpha(1 + FADE_RATE * position);
			} else if(position <= 1) {
				// Position 0.25 gives 1 - 2 × 0.25 = 0.5.
				view.setAlpha(1 - FADE_RATE * position);
			}
		}
	}

	@Override
	protected void transformPageHorizontal(View view, float position) {
		int pageWidth = view.getWidth();

		if ((position < -1) || (position > 1) || position == 0) {
			resetView(view);
		} else {
			view.setTranslationX(pageWidth * -position);
			
			if(position <= 0) {
				view.setAlpha(1 + FADE_RATE * position);
			} else if(position <= 1) {
				view.setAlpha(1 - FADE_RATE * position);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, Fade Through Black already fades the pages itself.
    }
}
