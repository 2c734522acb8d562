/*
 * Shows one page thumbnail. updateModel clears the image, pads by half the gap above and below,
 * and asks ImageFileManager to load the thumbnail path into the AsyncImageView. While the page's
 * resources are not available, a DefaultLayoutPagerPageOverlay is shown on top; it is created once
 * and reused through setModel. createBitmapWait builds a half-transparent white placeholder 100
 * pixels wide with the aspect ratio of the given size.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.overlay.AbsLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.engine.navigation.overlay.DefaultLayoutPagerPageOverlay;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.ImageFileManager;
import com.ralvavan.utils.adapter.IGenItemObserver;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;
import com.ralvavan.utils.widgets.AsyncImageView;

public class PagedPageItem extends FrameLayout implements
		IGenItemObserver<StackBarPageModel> {
	private AsyncImageView _imageView;
	private StackBarPageModel _model;
	protected AbsLayoutPagerPageOverlay _overlay;
	private Page _pageModel;

	/**
	 * For size {200, 300} the ratio is 0.666…, giving a 100×150 bitmap; the height is truncated to
	 * an int.
	 */
	public static Bitmap createBitmapWait(Context context, int[] size) {
		Bitmap thumb = null;
		// Returns null when either dimension is zero or negative.
		if (size[0] > 0 && size[1] > 0) {
			float rap = ((float) size[0]) / ((float) (size[1]));
			thumb = Bitmap.createBitmap(100, (int) (100 / rap),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(thumb);
			canvas.drawColor(Color.argb(128, 255, 255, 255));
		}
		return thumb;
	}

	public PagedPageItem(final Context context) {
		super(context);
		buildUI();
	}

	protected void buildUI() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		setLayoutParams(params);

		_imageView = new AsyncImageView(getContext());
		_imageView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		ShadowImageProcessor progessor = new ShadowImageProcessor();
		progessor.setShadowColor(Color.argb(125, 125, 125, 125));
		progessor.setShadowSize(5);

		addView(_imageView);

	}

	private void createResourcesOverlay() {
		// Uses the page set by updateModel, so it can only run after that.
		if (!_pageModel.getStatus().isResourcesAvailable()) {
			if (_overlay == null) {
				_overlay = new DefaultLayoutPagerPageOverlay(getContext(),
					_pageModel);
				// Added after the image view, so the overlay draws above the thumbnail.
				addView(_overlay);
			} else {
				_overlay.setModel(_pageModel);
			}
			_overlay.setVisibility(View.VISIBLE);
		} else {
			if (_overlay != null) {
				_overlay.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void updateModel(StackBarPageModel model) {
		_model = model;
		_pageModel = _model.getPage();
		setPadding(0, _model.getGap() / 2, 0,
				_model.getGap() / 2);

		// Clearing first stops a recycled item from showing the previous page's thumbnail while
		// the new one loads.
		_imageView.setImageBitmap(null);
		ImageFileManager.getInstance().displayImage(_model.getThumbnailPath(),
				_imageView);

		createResourcesOverlay();
	}

	public StackBarPageModel getModel() {
		return _model;
	}
}
