/*
 * Page curl: the page at a negative position stays opaque, is raised to Z 1 on API 21+ and turns
 * about its axis as it moves off with the pager. The page at a positive position is held in place
 * with no rotation and sits at Z 0. Before API 21 it fades instead. The constructor sets
 * _useRotation.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;

/**
 * 
 * Page curl page transition.
 * 
 */
public class PageCurlPageTransformer extends AdjustablePageTransformer {

	public PageCurlPageTransformer() {
		_useRotation = true;
	}

	@Override
	protected void transformPageVertical(View view, float position) {
		int height = view.getHeight();

		if ((position <= -1) || (position >= 1) || position == 0) {
			resetView(view);
		} else {
			if (position <= 0) {
				// The page is raised so the turning page is drawn above the page being uncovered.
				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(1);
				}
				view.setAlpha(1);
				// This simplifies to -90 × position. For example, -0.5 gives 45 degrees, and it
				// approaches 90 degrees near -1.
				view.setRotationX(90f - (90f * (position + 1)));
			} else if (position <= 1) {

				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(0);
				} else {
					// Without Z ordering, fading lets the page underneath show through. For
					// example, 0.4 gives alpha 0.6.
					view.setAlpha(1 - position);
				}
				view.setRotationX(0);
				// Cancels the pager's scroll so this page stays fixed.
				view.setTranslationY(height * -position);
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
				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(1);
				}
				view.setAlpha(1);
				// This simplifies to 90 × position. For example, -0.5 gives -45 degrees, and it
				// approaches -90 degrees near -1.
				view.setRotationY(-90f + (90f * (position + 1)));
			} else if (position <= 1) {

				if (Build.VERSION.SDK_INT >= 21) {
					view.setTranslationZ(0);
				} else {
					view.setAlpha(1 - position);
				}
				view.setRotationY(0);
				view.setTranslationX(width * -position);
			}
		}
	}

    @Override
    protected void fadePage(View view, float position) {
        // Do nothing, PageCurl does not support global fading.
    }
}
