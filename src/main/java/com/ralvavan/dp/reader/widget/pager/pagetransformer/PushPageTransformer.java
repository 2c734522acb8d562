/*
 * Push: the pages simply move with the pager, and the transform hooks only restore the view when
 * it is settled or off screen. When fading is enabled, a moving page dims with its distance from
 * centre, but never below MIN_ALPHA.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.view.View;

/**
 * 
 * Push page transition.
 * 
 */
public class PushPageTransformer extends AdjustablePageTransformer {

	protected static float MIN_ALPHA = 0.5f;

	public PushPageTransformer() {
		
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		// The vertical path restores only alpha, and only at exactly 0. Other properties are left
		// as they are.
		if (position == 0) {
			view.setAlpha(1f);
		}
	}

	@Override
	protected void transformPageHorizontal(View view, float position) {
		// Clears every property at the settled position and at or beyond ±1.
		if ((position == 0) || (position <= -1) || (position >= 1)) {
			resetView(view);
		}
	}

	@Override
	protected void fadePage(View view, float position) {
		if (position == 0 || position <= -1 || position >= 1) {
			view.setAlpha(1);
		} else {
			// Position 0.3 gives 0.7. Position 0.8 would give 0.2, which is raised to the 0.5
			// floor.
			view.setAlpha(Math.max(1 - Math.abs(position), MIN_ALPHA));
		}
	}
}
