/*
 * Shows a preview bitmap in child 0 until setImageBitmap places the real image in child 1 and
 * switches to it with the alpha in and out animations from Animations. reset goes back to child 0
 * with no in-animation and drops the real image, so a reused switcher shows its preview again.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.animation.Animations;

public class ImageViewWaitSwitcher extends ViewSwitcher {

	private ImageView _waitingImageView;
	private ImageView _newImageView;

	public ImageViewWaitSwitcher(final Context context) {
		super(context);
		buildUI();
	}

	protected void buildUI() {
		_waitingImageView = new ImageView(getContext());
		_newImageView = new ImageView(getContext());

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		// Child order matters: index 0 is always the preview and index 1 the real image, and
		// setDisplayedChild relies on those indices.
		addView(_waitingImageView, 0, params);

		FrameLayout.LayoutParams paramsAlpha = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsAlpha.gravity = Gravity.CENTER;

		addView(_newImageView, 1, paramsAlpha);

	}

	@Override
	public void reset() {
		super.reset();
		// Clearing the in-animation makes the return to the preview immediate instead of fading.
		setInAnimation(null);
		setDisplayedChild(0);
		_newImageView.setImageBitmap(null);
	}

	public void setPreviewBitmap(Bitmap waitBitmap) {
		_waitingImageView.setImageBitmap(waitBitmap);
	}

	/**
	 * Set the bitmap of the image view
	 * @param bmp the bitmap to set on the image view
	 */
	public void setImageBitmap(Bitmap bmp) {

		// Animations are set on each call because reset clears the in-animation.
		setInAnimation(Animations.getInAlphaAnimation());
		setOutAnimation(Animations.getOutAlphaAnimation());
		_newImageView.setImageBitmap(bmp);
		setDisplayedChild(1);
	}
}
