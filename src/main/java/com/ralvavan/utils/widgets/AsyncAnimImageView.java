package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.greendroid.ImageProcessor;

/**
 * View which display the default image while loading and then switch (with an
 * animation)
 * 
 */

public class AsyncAnimImageView extends ViewSwitcher implements AsyncImageView.OnImageViewLoadListener
{
	/**
	 * Child 0 of the switcher. It shows the default image until the load ends.
	 */
	protected ImageView _defaultImageView;
	/**
	 * Child 1 of the switcher. It holds the image that is loaded asynchronously.
	 */
	protected AsyncImageView _asyncImageView;

	protected Animation _inAnimation;
	protected Animation _outAnimation;

	protected ImageProcessor _imageProcessor;

	protected AsyncImageView.OnImageViewLoadListener _listener;

	public AsyncAnimImageView(Context context)
	{
		super(context);
		init();
	}

	public AsyncAnimImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		_inAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		_outAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

		// The animations must be set before the children are added, so later switches animate.
		setAnimations();

		buildUI();
	}

	protected void buildUI()
	{
		_defaultImageView = new ImageView(getContext());
		_defaultImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_defaultImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		_asyncImageView = new AsyncImageView(getContext());
		_asyncImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_asyncImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_asyncImageView.setOnImageViewLoadListener(this);

		// The add order fixes the child indices used by setDisplayedChild: 0 is the default image
		// and 1 is the loaded image.
		addView(_defaultImageView);
		addView(_asyncImageView);
	}

	public AsyncImageView getAsyncImageView()
	{
		return _asyncImageView;
	}

	public ImageView getDefaultImageView()
	{
		return _defaultImageView;
	}

	/**
	 * Sets the default image displayed when the main image is not yet loaded
	 * 
	 * @param resId
	 *            the resource identifier of the drawable
	 */
	public void setDefaultImageResource(int resId)
	{
		_defaultImageView.setImageResource(resId);
		// The same default is also given to the async view, so it shows something while loading.
		_asyncImageView.setDefaultImageResource(resId);
	}

	/**
	 * Sets the default image displayed when the main image is not yet loaded
	 * 
	 * @param drawable
	 *            the drawable
	 */
	public void setDefaultImageDrawable(Drawable drawable)
	{
		_defaultImageView.setImageDrawable(drawable);
		_asyncImageView.setDefaultImageDrawable(drawable);
	}

	/**
	 * Sets the default image displayed when the main image is not yet loaded.
	 * Associates a bitmap processor which is going to process the loaded image
	 * 
	 * @param resId
	 *            the resource identifier of the drawable
	 * @param imageProcessor
	 *            the imageProcessor
	 */
	public void setDefaultImageResource(int resId, ImageProcessor imageProcessor)
	{
		Bitmap defaultImage = BitmapFactory.decodeResource(getContext().getResources(), resId);

		// The processor is applied only when the decode succeeds. A null bitmap is passed on to
		// both views unprocessed.
		if (defaultImage != null)
			defaultImage = imageProcessor.processImage(defaultImage);

		_defaultImageView.setImageBitmap(defaultImage);
		_asyncImageView.setDefaultImageBitmap(defaultImage);

		// The same processor is kept for images loaded later, so the default and the loaded image
		// are processed alike.
		_asyncImageView.setImageProcessor(imageProcessor);
	}

	/**
	 * Sets the url of the image to load
	 * 
	 * @param url
	 *            the url
	 */
	public void setUrl(String url)
	{
		_asyncImageView.setUrl(url);
	}

	/**
	 * Sets the url of the image to load, with a destination filename
	 * 
	 * @param url
	 *            the url
	 * @param destinationFilename
	 *            the destination filename
	 */
	public void setUrl(String url, String destinationFilename)
	{
		_asyncImageView.setUrl(url, destinationFilename);
	}

	/**
	 * Sets the url of the image to load, with a destination filename
	 * 
	 * @param url
	 *            the url
	 * @param destinationFilename
	 *            the destination filename
	 * @param saveImageInCache
	 *            True to save the image in the cache
	 */
	public void setUrl(String url, String destinationFilename, boolean saveImageInCache)
	{
		_asyncImageView.setUrl(url, destinationFilename, saveImageInCache);
	}

	public void setOnImageViewLoadListener(AsyncImageView.OnImageViewLoadListener listener)
	{
		_listener = listener;
	}

	/**
	 * Set the view animations
	 */
	public void setAnimations()
	{
		setInAnimation(_inAnimation);
		setOutAnimation(_outAnimation);
	}

	/**
	 * Removes the animations
	 */
	public void removeAnimations()
	{
		setInAnimation(null);
		setOutAnimation(null);
	}

	/**
	 * Clear the both views animation
	 */
	public void stopAnimations()
	{
		_defaultImageView.clearAnimation();
		_asyncImageView.clearAnimation();
	}

	/**
	 * Display the default image without animations
	 */
	public void showDefaultImageWithoutAnimation()
	{
		// Clearing the running animations first stops a half-finished fade. The animations are
		// then removed so this one switch is instant, and restored afterwards.
		stopAnimations();
		removeAnimations();
		setDisplayedChild(0);
		setAnimations();
	}

	/**
	 * Display the default image
	 */
	public void showDefaultImageView()
	{
		setDisplayedChild(0);
	}

	/**
	 * Display the asynchronous image without animations
	 */
	public void showAsyncImageViewWithoutAnimation()
	{
		stopAnimations();
		removeAnimations();
		setDisplayedChild(1);
		setAnimations();
	}

	/**
	 * Display the asynchronous image
	 */
	public void showAsyncImageView()
	{
		setDisplayedChild(1);
	}

	@Override
	public void onLoadingStarted(AsyncImageView downloadedView)
	{
		if (_listener != null)
		{
			_listener.onLoadingStarted(downloadedView);
		}
	}

	@Override
	public void onLoadingEnded(AsyncImageView downloadedView, Bitmap result)
	{
		// Show image if it's not null
		if (result != null)
		{
			// A null result leaves the default image showing. The listener is still told about it.
			showAsyncImageView();
		}
		if (_listener != null)
		{
			_listener.onLoadingEnded(downloadedView, result);
		}
	}

	@Override
	public void onLoadingFailed(AsyncImageView downloadedView, Throwable exception)
	{
		if (_listener != null)
		{
			_listener.onLoadingFailed(downloadedView, exception);
		}
	}

	@Override
	public void onImageAlreadyLoaded(AsyncImageView downloadedView)
	{
		// An image that is already loaded appears without the fade, since there was no loading
		// phase.
		showAsyncImageViewWithoutAnimation();
		if (_listener != null)
		{
			_listener.onImageAlreadyLoaded(downloadedView);
		}
	}
}
