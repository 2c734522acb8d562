/*
 * Loads one cover image for a model string through the image service. It sizes the image view to
 * keep the picture's aspect ratio at a fixed height. The first load asks for width 0. When the
 * image arrives, the listener derives the width from the image's ratio, resizes the view and, that
 * one time only, reloads at the exact size. Later models reuse that derived width, because nothing
 * resets it after the first image.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.StoreKit;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverParams;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

public class SubscriptionCoverView extends FrameLayout implements
		GenericItemObserverInterface<String> {

	private CacheSimpleDraweeView _coverAsyncImageView;

	private ImageServiceInterface _imageService;
	private String _model;
	private int _targetWidth;
	private int _targetHeight;

	/**
	 * The width is the image width divided by the image height, times the target height, computed
	 * in float to avoid integer division. For example, a 600 x 800 image with a 400 px target
	 * height gives 0.75 * 400 = 300 px.
	 */
	private ControllerListener<ImageInfo> _imageController = new BaseControllerListener<ImageInfo>() {

		@Override
		public void onFinalImageSet(String id,
				@Nullable ImageInfo imageInfo,
				@Nullable Animatable anim) {
			if (imageInfo != null) {
				int desiredWidth = (int) ((float) imageInfo.getWidth()
						/ imageInfo.getHeight() * _targetHeight);
				_coverAsyncImageView.setLayoutParams(new FrameLayout.LayoutParams(desiredWidth, _targetHeight));
				// Only the first arrival triggers a reload. The second callback, with the width
				// now non-zero, only resizes the view, so the loop stops there.
				if (_targetWidth == 0) {
					_targetWidth = desiredWidth;
					updateImage();
				}
			}
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
		}

		@Override
		public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
		}
	};

	public SubscriptionCoverView(Context context) {
		super(context);
		initialize();
	}

	public SubscriptionCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public SubscriptionCoverView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
	}

	@TargetApi(21)
	public SubscriptionCoverView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize();
	}

	/**
	 * Looked up once from the ServiceLocator and then cached in the field.
	 */
	public ImageServiceInterface getImageService() {
		if (_imageService == null) {
			_imageService = ServiceLocator.getInstance().getService(
					ImageServiceInterface.class);
		}
		return _imageService;
	}

	private void initialize() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_cover_view, this, true);
		_coverAsyncImageView = (CacheSimpleDraweeView) view.findViewById(R.id.subscription_title_async_cover);
        // The placeholder comes from StoreKit and is center-cropped while the real image loads.
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKit.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
		_coverAsyncImageView.setControllerListener(_imageController);

		// The height is fixed from resources; the width stays 0 until the first image reports its
		// size.
		_targetHeight = getResources().getDimensionPixelSize(R.dimen.subscription_title_cover_height);
		_targetWidth = 0;
	}

	@Override
	public void updateModel(String model) {
		// Null or empty strings are ignored, so the current image stays.
		if (TextUtils.isEmpty(model) == false) {
			_model = model;
			updateImage();
		}
	}

	private void updateImage() {
		// The request size is the current target width and height, so the first request carries
		// width 0.
		CoverUrl url = getImageService().getUrlProvider()
				.setCoverParams(new CoverParams(_model))
				.setSize(new Point(_targetWidth, _targetHeight)).getCoverUrl();
		_coverAsyncImageView.setImageUrl(url.getCachedUrl(),
				url.getRequestedUrl());
	}

}
