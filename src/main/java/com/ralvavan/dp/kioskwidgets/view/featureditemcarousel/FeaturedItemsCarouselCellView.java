/*
 * Pager cell that shows a featured item's cover image and, for video items, plays the video over
 * it. updateModel loads the cover and registers the cell as the item's listener, then
 * onFeaturedItemVisible starts or stops playback. startVideo plays a stored "<last path
 * segment>.mp4" when DocumentFileManager has one; otherwise it streams the URL, queues a download
 * and shows a spinner. onPrepared fades the video layer in over the cover. Completion or hiding
 * tears the player down and brings the cover back shortly after, while attach and detach
 * re-register and clear the item listener.
 */
package com.ralvavan.dp.kioskwidgets.view.featureditemcarousel;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.ralvavan.dp.kioskwidgets.utils.DocumentFileManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.widgets.AsyncImageView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Cell view displaying a featured item and responsible to display video when
 * needed
 */
@Deprecated
public class FeaturedItemsCarouselCellView extends FrameLayout
		implements
			View.OnClickListener,
			PagerItemListener<FeaturedItem>,
			FeaturedItem.FeaturedItemListener,
			MediaPlayer.OnPreparedListener {
	/**
	 * Set when a "kyashu" URL was built before the view had a size; onMeasure clears it and reruns
	 * updateModel so the URL gets a width and height.
	 */
	private boolean _needToUpdateModel = false;

	/**
	 * the full-size image view placed behind the cover view
	 */
	protected ImageView _imageView;
	/**
	 * the view displaying the featured item's image
	 */
	protected AsyncImageView _coverView;
	/**
	 * the video view responsible of playing the video
	 */
	protected InterfaceVideo _videoView;
	/**
	 * the featured item model to display
	 */
	protected FeaturedItem _featuredItem;
	/**
	 * the container of the video_view
	 */
	protected LinearLayout _videoLayout;
	/**
	 * the spinner view used to display when the video is loading
	 */
	protected LinearLayout _spinnerContainer;
	/**
	 * the videoListener
	 */
	protected FeaturedItemsCarouselVideoListener _carouselVideoListener;
	/**
	 * The size of the view, needed to load the good pictures in kyashu mode
	 */
	protected Point _viewSize = new Point(0, 0);
	/**
	 * The default image drawable to use
	 */
	protected Drawable _defaultImageDrawable = null;

	/**
	 * The listeners to call when a carousel item is selected
	 */
	protected CopyOnWriteArrayList<FeaturedItemsCarouselListener> _carouselListeners = new CopyOnWriteArrayList<FeaturedItemsCarouselListener>();

	public FeaturedItemsCarouselCellView(Context context) {
		super(context);
		buildUI();
	}

	/**
	 * Safe to call right after construction because buildUI has already created _coverView.
	 */
	public void setDefaultImageResource(Drawable d) {
		_defaultImageDrawable = d;
		this._coverView.setDefaultImageDrawable(_defaultImageDrawable);
	}

	/**
	 * Only the image and cover views are attached here; updateModel adds _videoLayout for video
	 * items and startVideo adds the spinner while streaming.
	 */
	protected void buildUI() {

		_imageView = new ImageView(getContext());
		_imageView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		_coverView = new AsyncImageView(getContext());
		_coverView.setEnableFitBottom(false);
		_coverView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		_coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_coverView.setOnClickListener(this);

		_videoLayout = new LinearLayout(getContext());
		_videoLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		_videoLayout.setGravity(Gravity.CENTER);
		_videoLayout.setBackgroundColor(Color.BLACK);
		// Alpha 0 keeps the black video layer invisible over the cover until onPrepared fades it
		// in; alpha is skipped before API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			_videoLayout.setAlpha(0);
		}

		_spinnerContainer = new LinearLayout(getContext());
		_spinnerContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		_spinnerContainer.setGravity(Gravity.CENTER);

		LinearLayout spinnerBackground = new LinearLayout(getContext());
		spinnerBackground.setLayoutParams(new LinearLayout.LayoutParams(
				Pixels.convertDipsToPixels(60), Pixels.convertDipsToPixels(60)));
		spinnerBackground.setGravity(Gravity.CENTER);
		spinnerBackground
				.setBackgroundResource(R.drawable.afdpkw_spinner_video);
		if (Build.VERSION.SDK_INT >= 11) {
			spinnerBackground.setAlpha(0.85f);
		}

		ProgressBar spinnerView = new ProgressBar(getContext());
		spinnerView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		spinnerBackground.addView(spinnerView);

		_spinnerContainer.addView(spinnerBackground);

		addView(_imageView);
		addView(_coverView);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the item listener on detach stops off-screen cells from reacting to visibility
		// callbacks; onAttachedToWindow registers it again.
		if (_featuredItem != null) {
			_featuredItem.setFeaturedItemListener(null);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (_featuredItem != null) {
			_featuredItem.setFeaturedItemListener(this);
		}
	}

	public void setCarouselListener(
			List<FeaturedItemsCarouselListener> carouselListeners) {
		_carouselListeners.clear();
		_carouselListeners.addAll(carouselListeners);
	}

	public void setVideoListener(FeaturedItemsCarouselVideoListener listener) {
		_carouselVideoListener = listener;
	}

	public FeaturedItem getFeaturedItem() {
		return _featuredItem;
	}

	/**
	 * The listener is told before stopVideo runs so it still receives the current _videoView,
	 * which stopVideo then sets to null.
	 */
	private void performEndVideo() {
		if (_carouselVideoListener != null) {
			_carouselVideoListener.videoEndPlaying(FeaturedItemsCarouselCellView.this, _videoView);
		}
		stopVideo();
	}

	private void performStartVideo() {
		if (_carouselVideoListener != null) {
			_carouselVideoListener.videoStartPlaying(FeaturedItemsCarouselCellView.this, _videoView);
		}
	}

	/**
	 * The cover is restored 150 ms later through a Handler on the calling thread's looper, while
	 * the player is suspended and removed at once. Setting _videoView to null lets the next
	 * startVideo build a fresh player.
	 */
	public void stopVideo() {

		if (_featuredItem.getMediaType() == FeaturedItem.FeaturedItemMediaType.video) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					reinitVisibility();
				}
			}, 150);
		}

		if (_spinnerContainer.getParent() != null) {
			this.removeView(_spinnerContainer);
		}

		if (_videoView != null) {

			_videoView.suspend();
			_videoLayout.removeAllViews();
			_videoView = null;
		}
	}

	private void reinitVisibility() {
		_coverView.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 11) {
			_coverView.setAlpha(1);
			_videoLayout.setAlpha(0);
		}
	}

	public void startVideo() {
		if (_featuredItem != null) {
			if (_featuredItem.getMediaType() == FeaturedItem.FeaturedItemMediaType.video && !TextUtils.isEmpty(_featuredItem.getMediaSrc())) {

				// Nothing happens while a player already exists, so repeated visible callbacks do
				// not restart playback.
				if (_videoView == null) {
					_videoView = VideoFactory.getInterfaceVideo(getContext());
					_videoView.getView().setLayoutParams(
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT,
									17.0f));
					_videoView.getView().setBackgroundColor(Color.TRANSPARENT);
					if (_videoView.getView().getParent() == null) {
						_videoLayout.addView(_videoView.getView());
					}
					_videoView
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									
									performEndVideo();
								}

							});

					_videoView.setOnPreparedListener(this);

					boolean shouldShowVideo = false;

					// The local file name comes from the last path segment: a source ending in
					// ".../clips/intro" looks for "intro.mp4".
					String[] strs = _featuredItem.getMediaSrc().split("/");
					String title = strs[strs.length - 1];

					if (!TextUtils.isEmpty(title)) {

						String videoTitle = title + ".mp4";

						if (DocumentFileManager
								.getInstance(getContext())
								.documentFileExist(videoTitle)) {
							setVideoPath(DocumentFileManager.getInstance(
									getContext()).documentFilePath(videoTitle));
							shouldShowVideo = true;
						} else {

							// Without a connection, shouldShowVideo stays false and
							// performEndVideo below notifies the listener and resets the cell.
							if (Internet.checkInternetConnection(getContext())) {

								if (_spinnerContainer.getParent() == null) {
									this.addView(_spinnerContainer);
								}
								setVideoURL(_featuredItem.getMediaSrc());
								// The URL is streamed now and downloaded at the same time, so a
								// later start can find the local file instead.
								downloadVideoWithURL(_featuredItem.getMediaSrc());
								shouldShowVideo = true;
							}
						}
					} else {

						if (Internet.checkInternetConnection(getContext())) {

							if (_spinnerContainer.getParent() == null) {
								this.addView(_spinnerContainer);
							}
							setVideoURL(_featuredItem.getMediaSrc());
							downloadVideoWithURL(_featuredItem.getMediaSrc());
							shouldShowVideo = true;
						}
					}

					if (!shouldShowVideo) {
						performEndVideo();
					}

				}

			}
		}
	}

	/**
	 * Both setVideoPath and setVideoURL report the start to the video listener as soon as the
	 * source is set, before the player is prepared.
	 */
	private void setVideoPath(String path) {

		_videoView.setVideoPath(path);
		_videoView.getView().requestFocus();
		performStartVideo();
	}

	private void setVideoURL(String url) {

		Uri uri = Uri.parse(url);
		_videoView.setVideoURI(uri);
		_videoView.getView().requestFocus();
		performStartVideo();
	}

	private void downloadVideoWithURL(String url) {
		String[] strs = url.split("/");
		String videoTitle = strs[strs.length - 1];

		String videoName = videoTitle + ".mp4";

		// Downloads are keyed by the bare title, and one is queued only if none is pending, so
		// repeated starts do not duplicate it.
		if (!DocumentFileManager.getInstance(getContext()).isPendingDownload(
				videoTitle)) {
			DocumentFileManager.getInstance(getContext()).downloadFile(
					videoTitle, videoName, url);
		}
	}

	@Override
	public void updateModel(FeaturedItem model) {
		// Cells are reused for different items, so the previous item is unhooked before the new
		// one takes over.
		if (_featuredItem != null) {
			_featuredItem.setFeaturedItemListener(null);
		}
		_featuredItem = model;

		_coverView.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= 11) {
			_coverView.setAlpha(1);			
		}
		
		if (_defaultImageDrawable != null) {
			_coverView.setDefaultImageDrawable(_defaultImageDrawable);
		}			

		// The video layer is removed only when no player is running, so an active video survives a
		// model refresh.
		if (_videoView == null && _videoLayout != null && _videoLayout.getParent() != null) {
			removeView(_videoLayout);
		}

		if (model != null) {

			if (!TextUtils.isEmpty(model.getImageSource())) {
				// With a zero view size the URL lacks dimensions and the flag is set, so onMeasure
				// calls this method again.
				String uriString = buildKyashuUrl(model.getImageSource(), this._viewSize);
				String[] strs = uriString.split("/");
				String title = strs[strs.length - 1];
				_coverView.setUrl(uriString, title);
			}

			_featuredItem.setFeaturedItemListener(FeaturedItemsCarouselCellView.this);

			// For custom link items only the cell's own click listener is cleared; the cover keeps
			// the listener set in buildUI.
			if (model.getLinkType() == FeaturedItem.FeaturedItemLinkType.custom) {
				setOnClickListener(null);
			}

			// add the (transparent) video layout for video items
			if (model.getMediaType() == FeaturedItem.FeaturedItemMediaType.video &&
					model.getMediaSrc() != null) {
				
				// _videoLayout is added transparent and on top of the cover, and both take clicks
				// so taps still reach onClick.
				if (_videoLayout.getParent() == null && _videoView == null) {
					if (Build.VERSION.SDK_INT >= 11) {				
						_videoLayout.setAlpha(0);
					}
					addView(_videoLayout);
				}
				_coverView.setOnClickListener(this);
				_videoLayout.setOnClickListener(this);

			}			
		}
	}

	/**
	 * Only URLs containing "kyashu" are changed. For example, "img/kyashu?id=1" with size 300x200
	 * becomes "img/kyashu?id=1&format=png&width=300&height=200". With a zero size, only
	 * "&format=png" is added and _needToUpdateModel is set.
	 */
	private String buildKyashuUrl(String url, Point size) {
		StringBuilder kyashuUrl = new StringBuilder("");
		kyashuUrl.append(url);
		if (url.contains("kyashu")) {
			kyashuUrl.append("&format=png");
			if (size.x > 0 && size.y > 0) {
				kyashuUrl.append("&width=");
				kyashuUrl.append(size.x);
				kyashuUrl.append("&height=");
				kyashuUrl.append(size.y);
			} else {
				_needToUpdateModel = true;
			}
		}
		return kyashuUrl.toString();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The size is taken from the measure specs as given, whatever their mode, and is stored
		// for the next URL build.
		_viewSize = new Point(width, height);
		if(_needToUpdateModel){
			_needToUpdateModel = false;
			// The flag is cleared before the call, so the rebuild runs once per request even
			// though updateModel may set it again.
			updateModel(_featuredItem);
		}
	}

	@Override
	public void onClick(View v) {
		// Each carousel listener receives this cell and its item, with false as the last argument.
		if (_featuredItem != null) {

			for (FeaturedItemsCarouselListener listener : _carouselListeners) {
				listener.onFeaturedItemsSelected(this, _featuredItem, false);
			}
		}
	}

	@Override
	public void onFeaturedItemVisible(boolean visible) {
		// The item drives playback: becoming visible starts the video and becoming hidden stops
		// it.
		if (visible) {
			startVideo();
		} else {
			stopVideo();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepared(MediaPlayer mp) {
		// A late prepare after stopVideo has nulled the player is ignored.
		if (_videoView != null) {
			if (_spinnerContainer.getParent() != null) {
				this.removeView(_spinnerContainer);
			}
			if (Build.VERSION.SDK_INT >= 11) {
				_videoLayout.setAlpha(0);
				// The fade lasts 500 ms. When it ends the cover is hidden; if it is cancelled,
				// both views jump to their final alphas.
				_videoLayout.animate().alpha(1).setDuration(500)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						_coverView.setAlpha(0);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
						_coverView.setAlpha(0);
						_videoLayout.setAlpha(1);
					}
				});
			}
			// Playback starts at once, so the video already runs during the fade; before API 11 it
			// appears with no fade.
			_videoView.start();
		}
	}
}
