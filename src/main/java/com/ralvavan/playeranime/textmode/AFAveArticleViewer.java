/*
 * Full-screen article reader: an image strip one third of the screen wide beside a WebView showing
 * the article's HTML, plus a full-screen ImageView for enlarged pictures. The view starts GONE and
 * showHide toggles it with 400 ms fades. When a fade-in ends while _readyToClose is false, it
 * posts initSceneInBackground on MainPlayerGL's handler to move the player controller to the
 * article's next scene, and sets _readyToClose, which attemptToClose requires. The fade-out hides
 * the view, runs onClose and posts removal from the parent. showPicture scales a bitmap to the
 * screen; the orientation listener swaps in a rotated copy through updatePict, and hidePicture
 * recycles both.
 */
package com.ralvavan.playeranime.textmode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.imageviewer.AFAveImageViewer;
import com.ralvavan.xml.zave.AFAveArticle;
import com.ralvavan.xml.zave.AFAveDevice;

public class AFAveArticleViewer extends FrameLayout {

	private Runnable _onClose;

	/**
	 * Picks the enlarged bitmap: HORIZONTAL shows _toShowHorizontal and VERTICAL the rotated
	 * _toShowVertical.
	 */
	private int _imageOrientation = ORIENTATION_HORIZONTAL;

	private static int ORIENTATION_VERTICAL = 0x00000000;

	private static int ORIENTATION_HORIZONTAL = 0x00000001;

	private AFAveArticle _articleData = null;
	private AFAveImageViewer _imageViewer = null;
	private WebView _webView = null;

	private Runnable _onTryToClose;

	/**
	 * The screen-scaled bitmap from showPicture and its rotated copy, built on demand; hidePicture
	 * recycles and clears both.
	 */
	private Bitmap _toShowHorizontal = null;
	private Bitmap _toShowVertical = null;

	private ImageView _imageView;

	/**
	 * Set at the end of a fade-in and cleared by onClose; attemptToClose does nothing while it is
	 * false.
	 */
	private boolean _readyToClose = false;

	private AlphaAnimation _animAppear;

	private AlphaAnimation _animDisappear;

	private String _contentHTML = "";

	private OrientationEventListener _orientationListener;

	/**
	 * Position of the last ACTION_DOWN on the web view, used to compare vertical and horizontal
	 * travel of later events; setArticle resets it.
	 */
	private int _lastEventY;

	private int _lastEventX;

	public AFAveArticleViewer(Context context, Runnable onTryToClose, boolean end, String endText) {
		super(context);
		Log.d("PlayerAnime", "Image ArticleViewer instanciation.");
		setVisibility(View.GONE);
		setLayoutParams(new LinearLayout.LayoutParams(AFAveDevice.screenWidth, AFAveDevice.screenHeight));
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.HORIZONTAL);
		_onTryToClose = onTryToClose;
		_imageViewer = new AFAveImageViewer(context, end, endText);
		_lastEventY = 0;
		_lastEventX = 0;
		_webView = new WebView(context);
		// Weight 1 makes the web view take the width the image strip leaves.
		_webView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.setBackgroundColor(0xFFFFFFFF);
		_webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Example: down at (100,100) and up at (110,150) give vertical travel 50 and
				// horizontal 10, so the up is not forwarded, while the down itself (0 against 0)
				// is.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					_lastEventY = (int) event.getY();
					_lastEventX = (int) event.getX();
				}


				// move events are always forwarded
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					// other events are forwarded only if the vertical distance isn't greater than the horizontal one
					if (!(Math.abs(event.getY() - _lastEventY) > Math.abs(event.getX() - _lastEventX)))
					{
						((MainPlayerGL) v.getContext()).onTouchEvent(event);
					}
				}
				else
				{
					((MainPlayerGL) v.getContext()).onTouchEvent(event);
				}
				// Returning false lets the WebView still handle the touch itself after forwarding.
				return false;
			}
		});
		ll.addView(_imageViewer);
		ll.addView(_webView);
		_imageView = new ImageView(context);
		_imageView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		_imageView.setVisibility(View.GONE);
		_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the enlarged picture closes it; the cast holds because the ImageView is
				// added directly to this viewer.
				if (v.isShown()) {
					((AFAveArticleViewer) v.getParent()).hidePicture();
				}
			}

		});
		// full screen image view, brought to front by showPicture
		addView(_imageView);
		// Added after the ImageView, so the strip and web view lie above it until showPicture
		// brings it to the front.
		addView(ll);
		_animAppear = new AlphaAnimation(0.0f, 1.0f);
		_animAppear.setStartOffset(0L);
		_animAppear.setDuration(400L);
		_animAppear.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The flag limits the scene change to once per opening; onClose clears it for the
				// next one.
				if (!_readyToClose) {
					MainPlayerGL._myHandler.post(new Runnable() {
						@Override
						public void run() {
							// Reads _articleData, so setArticle must run before the view first
							// appears.
							initSceneInBackground(_articleData.getIdNextScene());
						}
					});
					_readyToClose = true;
				}
			}
		});

		_animDisappear = new AlphaAnimation(1.0f, 0.0f);
		_animDisappear.setStartOffset(0L);
		_animDisappear.setDuration(400L);
		_animDisappear.setFillAfter(true);
		_animDisappear.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
				onClose();
				// Posting runs the removal after this animation callback has returned.
				MainPlayerGL._myHandler.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getParent()).removeView(AFAveArticleViewer.this);
					}
				});
			}
		});
		setAnimation(_animAppear);
		_orientationListener = new OrientationEventListener(getContext()) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Thresholds are 90 and 305 degrees: a reading of 180 while vertical switches to
				// horizontal, and 10 or 320 while horizontal switches to vertical. The library's
				// -1 for a flat device counts as below 90.
				if (_imageOrientation == ORIENTATION_VERTICAL && orientation < 305 && orientation > 90) {
					updatePict(ORIENTATION_HORIZONTAL);
				}
				if (_imageOrientation == ORIENTATION_HORIZONTAL && (orientation > 305 || orientation < 90)) {
					updatePict(ORIENTATION_VERTICAL);
				}
			};
		};
		// Enabled again in onAttachedToWindow and disabled on detach.
		_orientationListener.enable();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		_orientationListener.enable();
	}

	@Override
	protected void onDetachedFromWindow() {
		_orientationListener.disable();
		super.onDetachedFromWindow();
	}

	public void initSceneInBackground(String sceneGuid) {
		// The first element becomes the scene number and the second the page number; a pair of
		// zeros leaves the controller's position unchanged. A render and a pause are requested
		// either way.
		int[] scenePageNumber = ((MainPlayerGL)this.getContext())._cinematic.pageScenePosition(sceneGuid);
		if(scenePageNumber[0]!=0 || scenePageNumber[1]!=0)
		{
			((MainPlayerGL)this.getContext()).playerController.currentSceneNumber = scenePageNumber[0];
			((MainPlayerGL)this.getContext()).playerController.currentPageNumber = scenePageNumber[1];
			((MainPlayerGL)this.getContext()).playerController.goToBarEvent = true;
		}

		((MainPlayerGL)this.getContext())._GLSurfaceView.requestRender();
		((MainPlayerGL)this.getContext()).playerController.pause = true;
	}


	/**
	 * Returns null when no article is set; otherwise the scene and page of the article's first
	 * scene.
	 */
	public int[] getScenePage(){
		if(_articleData == null){
			return null;
		}
		else{
			return ((MainPlayerGL)this.getContext())._cinematic.pageScenePosition(this._articleData.getIdFirstScene());
		}
	}

	/**
	 * Ignores the colour passed in: the frame is always white and the web view transparent so the
	 * white shows through.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(0xFFFFFFFF);
		_webView.setBackgroundColor(0x00000000);
	}

	public void setArticle(AFAveArticle article) {
		if (article == null) {
			Log.e("", "trying to display an article = null");
			return;
		}
		// The strip is reset only when an earlier article is being replaced.
		if (_articleData != null) {
			_imageViewer.reset();
		}
		this.setBackgroundColor(0xFFFFFFFF);
		setArticleData(article);
		_imageViewer.setPictures(_articleData.getImages());
		_imageViewer.setOrientation(AFAveImageViewer.VERTICAL);
		_imageViewer.setGlobalLayoutParams(new LinearLayout.LayoutParams(AFAveDevice.screenWidth / 3, AFAveDevice.screenHeight));
		_imageViewer.setBackgroundColor(Color.WHITE);
		// Empty text content gets a fixed placeholder paragraph; otherwise each text item is
		// joined, in order, into one HTML string.
		if (_articleData.getTextContent().isEmpty()) {
			Log.e("setArticle", "pkoi y a rien la ?");
			_contentHTML = "<P ALIGN=\"LEFT\"><FONT FACE=\"Arial\" SIZE=\"4\" COLOR=\"#000000\" LETTERSPACING=\"0\" KERNING=\"0\">No text to be display.</FONT></P>";
		} else {
			_contentHTML = "";
			for (int i = 0; i < _articleData.getTextContent().size(); i++) {
				_contentHTML = _contentHTML.concat(_articleData.getTextContent().get(i).getText());
			}
		}
		_webView.loadDataWithBaseURL("fake://this/is/not/real", _contentHTML, "text/html", "utf-8",
				"fake://this/is/not/real");
		_lastEventY = 0;
		_lastEventX = 0;
	}

	public void updatePict(int orientation) {
		// Orientation changes are ignored unless an enlarged picture is visible, and
		// _imageOrientation then stays unchanged.
		if (_imageView.getVisibility() == View.VISIBLE && _toShowHorizontal != null) {

			if (orientation == ORIENTATION_VERTICAL) {
				if (_toShowVertical == null) {
					int widthScale, heightScale;
					Matrix matrix = new Matrix();
					matrix.postRotate(-90);
					// The rotated bitmap is built only once per shown picture, and hidePicture
					// resets it.
					if ((_toShowHorizontal.getWidth() / (float) _toShowHorizontal.getHeight()) >= (AFAveDevice.screenHeight / (float) AFAveDevice.screenWidth)) {
						widthScale = AFAveDevice.screenHeight;
						heightScale = (int) (AFAveDevice.screenHeight * (_toShowHorizontal.getHeight() * 1
								/ (float) _toShowHorizontal.getWidth()));
						_imageView.setPadding(0, 0, 0, 0);
					} else {
						heightScale = AFAveDevice.screenWidth;
						widthScale = (int) (AFAveDevice.screenWidth * (_toShowHorizontal.getWidth() * 1.0f)
								/ _toShowHorizontal.getHeight());
						_imageView.setPadding(0, 0, 0, 0);
					}
					// Both branches keep the aspect ratio, so the x and y factors are equal and
					// applying the scale after the rotation gives the same result.
					matrix.postScale((float) (widthScale) / (float) _toShowHorizontal.getWidth(),
							(float) (heightScale) / (float) _toShowHorizontal.getHeight());
					_toShowVertical = Bitmap.createBitmap(_toShowHorizontal, 0, 0, _toShowHorizontal.getWidth(),
							_toShowHorizontal.getHeight(), matrix, true);
				}
				_imageView.setImageBitmap(_toShowVertical);
				_imageOrientation = ORIENTATION_VERTICAL;
			} else {
				_imageOrientation = ORIENTATION_HORIZONTAL;
				_imageView.setImageBitmap(_toShowHorizontal);
			}
		}

	}

	public void showPicture(Bitmap pict) {
		_toShowHorizontal = pict;
		int widthScale, heightScale;
		// Example with screen 800x480: a 1000x500 picture (ratio 2.0 >= 1.67) becomes 800x400 with
		// 40 px padding above and below. A 500x1000 picture becomes 240x480 with 280 px padding
		// left and right.
		if ((_toShowHorizontal.getWidth() / (float) _toShowHorizontal.getHeight()) >= (AFAveDevice.screenWidth / (float) AFAveDevice.screenHeight)) {
			widthScale = AFAveDevice.screenWidth;
			heightScale = (int) (AFAveDevice.screenWidth * (_toShowHorizontal.getHeight() * 1 / (float) _toShowHorizontal
					.getWidth()));
			_toShowHorizontal = Bitmap.createScaledBitmap(_toShowHorizontal, widthScale, heightScale, true);
			_imageView.setPadding(0, (AFAveDevice.screenHeight - heightScale) / 2, 0,
					(AFAveDevice.screenHeight - heightScale) / 2);
		} else {
			heightScale = AFAveDevice.screenHeight;
			widthScale = (int) (AFAveDevice.screenHeight * (_toShowHorizontal.getWidth() * 1.0f) / _toShowHorizontal
					.getHeight());
			_toShowHorizontal = Bitmap.createScaledBitmap(_toShowHorizontal, widthScale, heightScale, true);
			_imageView.setPadding((AFAveDevice.screenWidth - widthScale) / 2, 0,
					(AFAveDevice.screenWidth - widthScale) / 2, 0);
		}
		_imageView.setImageBitmap(_toShowHorizontal);
		_imageView.setVisibility(View.VISIBLE);
		// Semi-transparent grey fills the letterbox padding around the picture.
		_imageView.setBackgroundColor(0xCC555555);
		this.bringChildToFront(_imageView);
	}

	public void hidePicture() {
		_imageView.setVisibility(View.GONE);
		this.bringChildToFront(_webView);
		this.bringChildToFront(_imageViewer);
		// Recycling frees the pixel memory; with both references null, updatePict does nothing
		// until the next showPicture.
		_toShowHorizontal.recycle();
		_toShowHorizontal = null;
		if (_toShowVertical != null) {
			_toShowVertical.recycle();
			_toShowVertical = null;
		}
	}

	/**
	 * Opening fades in, which may trigger the scene change; closing fades out, which ends in
	 * onClose and removal from the parent.
	 */
	public void showHide() {
		if (this.getVisibility() == View.GONE) {
			this.setVisibility(View.VISIBLE);
			startAnimation(_animAppear);
		} else {
			startAnimation(_animDisappear);
		}
	}

	public void attemptToClose() {
		// Ignored until the fade-in has ended; a set callback runs instead of the default hide.
		if (_readyToClose) {
			if (_onTryToClose != null) {
				_onTryToClose.run();
			} else {
				showHide();
			}
		}
	}

	/**
	 * Only starts the fade-out, whose end runs onClose and removes the view.
	 */
	public void gotoScenePage(int scene, int page) {
		startAnimation(_animDisappear);
	}

	/**
	 * Clearing the ready flag lets the next fade-in request the scene change again.
	 */
	protected void onClose() {
		if (_onClose != null) {
			_onClose.run();
		}
		_imageViewer.reset();
		_readyToClose = false;
		((MainPlayerGL) getContext())._GLSurfaceView.requestRender();
	}

	public AFAveArticle getArticleData() {
		return _articleData;
	}

	public void setArticleData(AFAveArticle articleData) {
		_articleData = articleData;
	}

	public Runnable getOnClose() {
		return _onClose;
	}

	public void setOnClose(Runnable onClose) {
		_onClose = onClose;
	}

	public Runnable getOnTryToClose() {
		return _onTryToClose;
	}

	public void setOnTryToClose(Runnable onTryToClose) {
		_onTryToClose = onTryToClose;
	}

	/**
	 * True only while visible on screen and showing this exact article instance, compared by
	 * reference.
	 */
	public boolean isShown(AFAveArticle article) {
		return this.isShown() && article != null && _articleData == article;
	}

	/**
	 * Closes an enlarged picture and reports the back press as handled; otherwise returns false so
	 * the caller handles it.
	 */
	public boolean back() {
		if (_imageView.isShown()) {
			hidePicture();
			return true;
		} else {
			return false;
		}
	}

}
