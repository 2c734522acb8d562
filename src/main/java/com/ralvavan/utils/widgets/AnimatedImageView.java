/*
 * An ImageView that plays a list of image files as a frame animation through an
 * AnimatedImageDrawable, lets the user scrub frames by dragging or flinging, and keeps only
 * bitmaps near the current frame decoded. initializeComponent builds one empty
 * ReusableBitmapDrawable per path, and bitmaps are decoded once both it and setBitmapResolution
 * have run, whichever comes second calling initializeBitmaps. Each frame change reaches
 * onDrawableSelected, which decodes a window of nearby frames and hands the rest to BitmapCache or
 * ReusedBitmapCache. A drag moves frames directly in onScroll. A fling runs an AnimationMultiple
 * whose pixel values onAnimationMultipleChanged maps back to frame indices.
 */
package com.ralvavan.utils.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.Callback;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ralvavan.easing.Easing;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.drawable.AnimatedImageDrawable;
import com.ralvavan.utils.drawable.AnimatedImageDrawable.AnimatedDrawableListener;
import com.ralvavan.utils.drawable.ReusableBitmapDrawable;
import com.ralvavan.utils.drawable.ScrollBarDrawable;
import com.ralvavan.utils.io.StaticBufferedInputStream;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressFBWarnings(value = "REC_CATCH_EXCEPTION")
public class AnimatedImageView extends ImageView implements AnimationMultipleListener, AnimatedDrawableListener, OnGestureListener {

	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_VERTICAL = 1;
	/**
	 * Disables scrubbing: onDown, onScroll and onFling all return false for this value.
	 */
	public static final int DIRECTION_NONE = -7;

	private static final String LOG_TAG = "AnimatedImageView";
	/**
	 * Shared by every instance; used here only to create the GestureDetector from a posted
	 * runnable.
	 */
	private static final Handler sHandler = SafeHandler.getInstance().createHandler();

	/**
	 * Static scratch buffer passed as inTempStorage to every decode, so all instances share it.
	 */
	public static byte[] sTempStorage = new byte[16 * 1024];

	private float _animationFrameRate;
	private AnimatedImageDrawable _animatedDrawable;
	private List<String> _filePaths;
	private List<ReusableBitmapDrawable> _drawables;
	/**
	 * Placeholder target size; computeImgSize overwrites the coordinates of this Point object in
	 * place.
	 */
	private Point _bitmapResolution = new Point(200, 200);
	/**
	 * Passed as inPreferredConfig to every decode in decodeBitmap and openBitmap.
	 */
	private Config _bestBitmapConfig;
	private AnimationMultiple _animationMultiple;
	private int _direction = DIRECTION_NONE;

	private GestureDetector _gestureDetector;
	/**
	 * Screen coordinate on the scrubbing axis where the last frame step was taken; onScroll
	 * measures drag distance from it.
	 */
	private float _downCoord;

	private ScrollBarDrawable _scrollBar;

	/**
	 * Dips of drag per frame; getStep converts it to pixels.
	 */
	private float _scrollStepSize;

	/**
	 * Caps a fling to this many passes over all frames.
	 */
	private float _maxFlingLoop = 5f;

	private boolean _shouldManageEvent = false;

	private boolean _atFirstImage = true;

	private boolean _atLastImage = false;

	private AnimationLoopListener _animationLoopListener;

	private boolean _isLoop;

	/**
	 * Makes only the first setBitmapResolution call trigger measuring and bitmap loading.
	 */
	private boolean _isResolutionInited = false;

	private boolean _initDrawablesCalled = false;

	/**
	 * Set by setBitmapResolution, not by onSizeChanged; together with _initDrawablesCalled it
	 * decides which of the two init calls loads bitmaps.
	 */
	private boolean _onSizeChangedCalled = false;

	/**
	 * Remembers a start() made before bitmaps were loaded, so initializeBitmaps starts playback
	 * itself.
	 */
	private boolean _isStartBeforeOnsizeChange = false;

	/**
	 * Set when a fling interrupts playback so onAnimationMultipleEnded can resume it.
	 */
	private boolean _isStopedForGesture = false;

	public interface AnimationLoopListener {
		public void onAnimationLoopFinished();
	}

	/**
	 * Wraps negative values into range, e.g. (-1, 5) gives -1 + 5 = 4, and (7, 5) gives 2.
	 */
	private static int positiveModulo(int number, int modulo) {
		return ((number % modulo) < 0) ? (number % modulo) + modulo : (number % modulo);
	}

	public AnimatedImageView(Context context) {
		super(context);
		_filePaths = new ArrayList<String>();
		buildComponent();
	}

	public AnimatedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_filePaths = new ArrayList<String>();
		buildComponent();
	}

	public AnimatedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_filePaths = new ArrayList<String>();
		buildComponent();

	}

	public AnimatedImageView(Context context, List<String> filePaths) {
		super(context);
		_filePaths = filePaths;
		buildComponent();
	}

	/**
	 * The scroll bar callback forwards invalidations only while the bar is drawn, matching the
	 * check in onDraw.
	 */
	public void buildComponent() {
		_direction = DIRECTION_HORIZONTAL;
		_animationMultiple = new AnimationMultiple();
		_animationMultiple.addAnimationMultipleListener(this);
		_animatedDrawable = new AnimatedImageDrawable();
		_drawables = new ArrayList<ReusableBitmapDrawable>();
		_bestBitmapConfig = Config.ARGB_8888;
		sHandler.post(new Runnable() {

			@Override
			public void run() {
				_gestureDetector = new GestureDetector(getContext(), AnimatedImageView.this);
			}
		});

		Callback callBack = new Callback() {

			@Override
			public void unscheduleDrawable(Drawable who, Runnable what) {

			}

			@Override
			public void scheduleDrawable(Drawable who, Runnable what, long when) {

			}

			@Override
			public void invalidateDrawable(Drawable who) {
				if (_scrollBar.getDrawStyle() != 0) {
					AnimatedImageView.this.invalidate();
				}

			}
		};

		_scrollBar = new ScrollBarDrawable(getContext(), false);
		_scrollBar.setCallback(callBack);
	}

	/**
	 * Frame duration is the frame rate field read as seconds, e.g. 0.04 gives 40 ms per frame.
	 * Bitmaps load here only if setBitmapResolution has already run.
	 */
	public void initializeComponent() {
		computeImgSize();
		configBestBitmapFormat();
		_drawables = new ArrayList<ReusableBitmapDrawable>();

		for (int i = 0; i < _filePaths.size(); i++) {
			ReusableBitmapDrawable bitmapDrawable = new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null);
			bitmapDrawable.setGravity(Gravity.CENTER);
			_drawables.add(bitmapDrawable);
			_animatedDrawable.addFrame(bitmapDrawable, (int) (getAnimationFrameRate() * 1000));
		}
		_initDrawablesCalled = true;
		if (_onSizeChangedCalled) {
			initializeBitmaps();
		}
	}

	/**
	 * Only the first two frames are decoded eagerly; onDrawableSelected loads the rest as playback
	 * reaches them.
	 */
	private void initializeBitmaps() {
		for (int i = 0; i < 2 && i < _filePaths.size(); i++) {
			_drawables.get(i).changeBitmap(
					decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i), getBitmapResolution(), _drawables.get(i)));
			_drawables.get(i).setGravity(Gravity.CENTER);
			setSelected(true);
		}
		_animatedDrawable.setAnimatedDrawableListener(this);
		setImageDrawable(_animatedDrawable);
		// A start() requested before loading restarts from frame 0; otherwise the first frame is
		// shown stopped.
		if (_isStartBeforeOnsizeChange) {
			reset();
			start();
		} else {
			_animatedDrawable.stop();
			_animatedDrawable.selectDrawable(0);
		}
	}

	/**
	 * Any fling easing is stopped first so it cannot keep moving frames during playback.
	 */
	public void start() {
		if (!_onSizeChangedCalled) {
			_isStartBeforeOnsizeChange = true;
		}
		_animationMultiple.stopAnimation();
		_animatedDrawable.start();
	}

	public void stop() {
		_animationMultiple.stopAnimation();
		_animatedDrawable.stop();
	}

	private void reset() {
		stop();
		setFrameIndex(0);
	}

	public void togglePlayPause() {
		if (isRunning()) {
			stop();
		} else {
			start();
		}
	}

	/**
	 * The drawable plays once; onAnimationFinished later restores one-shot to match the loop
	 * setting.
	 */
	public void startOneLoop() {
		if (!_animatedDrawable.isRunning()) {
			_animatedDrawable.setOneShot(true);
			start();
		}
	}

	/**
	 * The current frame becomes a pixel distance (frame × step), which eases toward distance +
	 * velocity over 3000 ms. With step 20, frame 3 and velocity 200, it runs 60 to 260 px, ending
	 * at frame 13 after applyLimit.
	 */
	private void startAnimationFling(int xVelocity) {
		if (_animationMultiple != null && _animationMultiple.isAnimationRunning()) {
			_animationMultiple.stopAnimation();
		}
		if (isRunning()) {
			stop();
			_isStopedForGesture = true;
		}
		int currentFrameimation = (int) (getStep() * _animatedDrawable.getCurrentFrame());
		_animationMultiple.setAnimationEasing(Easing.CUBIC_OUT);
		_animationMultiple.startAnimation(currentFrameimation, currentFrameimation + xVelocity, 3000);
	}

	/**
	 * Compute the step of a frame in pixel
	 */
	public float getStep() {
		// The dip value is truncated to an int before conversion, so 12.7 dip is treated as 12.
		return Pixels.convertDipsToPixels((int) getScrollStepSize());
	}

	/**
	 * Get the scroll step in dip
	 */
	public float getScrollStepSize() {
		return _scrollStepSize;
	}

	/**
	 * Set the scroll step in dip
	 */
	public void setScrollStepSize(float scrollStepSize) {
		_scrollStepSize = scrollStepSize;
	}

	/**
	 * Replaces the drawable, splitting the total evenly with integer division, e.g. 2000 ms over 8
	 * frames gives 250 ms each.
	 */
	public void changeDuration(long duration) {
		_animatedDrawable = new AnimatedImageDrawable();
		_animatedDrawable.setOneShot(!isLoop());
		for (Drawable bitmapDrawable : _drawables) {
			_animatedDrawable.addFrame(bitmapDrawable, (int) (duration / _drawables.size()));
		}
		_animatedDrawable.setAnimatedDrawableListener(this);
		setImageDrawable(_animatedDrawable);
	}

	/**
	 * The early return compares the raw index, not the limited one. The scroll bar gets the
	 * fraction index / count, e.g. 3 of 10 gives 0.3.
	 */
	public void setFrameIndex(int index) {
		int indexLimited = applyLimit(index);
		if (_animatedDrawable.getCurrentFrame() == index) {
			return;
		} else {
			_animatedDrawable.selectDrawable(indexLimited);
			_scrollBar.setCurrentValue(indexLimited * (1f / _filePaths.size()));
		}
	}

	/**
	 * Besides clamping, it updates the first/last flags. With 10 frames and no loop, -2 gives 0
	 * and 12 gives 9. Loop mode wraps through positiveModulo and clears only _atFirstImage.
	 */
	private int applyLimit(int index) {
		int indexLimited;
		if (_filePaths == null) {
			return 0;
		}
		if (isLoop()) {
			indexLimited = positiveModulo(index, _filePaths.size());
			_atFirstImage = false;
		} else if (index <= 0) {
			indexLimited = 0;
			_atFirstImage = true;
			_atLastImage = false;
		} else if (index >= _filePaths.size() - 1) {
			indexLimited = _filePaths.size() - 1;
			_atLastImage = true;
			_atFirstImage = false;
		} else {
			indexLimited = index;
			_atFirstImage = false;
			_atLastImage = false;
		}
		return indexLimited;
	}

	public boolean isAtFirstImage() {
		return _atFirstImage;
	}

	public boolean isAtLastImage() {
		return _atLastImage;
	}

	public float getAnimationFrameRate() {
		return _animationFrameRate;
	}

	public void setAnimationFrameRate(float animationFrameRate) {
		this._animationFrameRate = animationFrameRate;
	}

	/**
	 * Indexes _drawables by the path count, so both lists must be the same length.
	 */
	public void freeMemory() {
		for (int i = 0; i < _filePaths.size(); i++) {
			_drawables.get(i).removeBitmap();
		}
	}

	/**
	 * The drawable added here is not a frame of _animatedDrawable, and initializeComponent
	 * replaces the whole list.
	 */
	public void addFilePaths(String filePaths) {
		this._filePaths.add(filePaths);
		_drawables.add(new ReusableBitmapDrawable(getContext().getResources(), (Bitmap) null));

	}

	public Point getBitmapResolution() {
		return _bitmapResolution;
	}

	/**
	 * Only the first call measures: computeImgSize then overwrites this same Point with the middle
	 * file's size, fitted to the view. Later calls just store the point.
	 */
	public void setBitmapResolution(Point bitmapResolution) {
		this._bitmapResolution = bitmapResolution;
		if (!_isResolutionInited) {
			_isResolutionInited = true;
			computeImgSize();
			_onSizeChangedCalled = true;
			if (_initDrawablesCalled) {
				initializeBitmaps();
			}
		}
	}

	/**
	 * Rounds to the nearest frame, e.g. 50 px with a 20 px step gives 2.5 + 0.5, truncated to 3.
	 */
	private int getIndexForDistance(float distance) {
		return applyLimit((int) ((distance / getStep()) + 0.5));
	}

	/**
	 * True during drawable playback or while a fling easing runs.
	 */
	public boolean isRunning() {
		return _animatedDrawable.isRunning() || _animationMultiple.isAnimationRunning();

	}

	public List<String> getFilePaths() {
		return _filePaths;
	}

	public void setFilePaths(List<String> filePaths) {
		this._filePaths = filePaths;

	}

	/**
	 * Unlike setFrameIndex, this skips applyLimit, the first/last flags and the scroll bar update.
	 */
	public void selectFrame(int index) {
		_animatedDrawable.selectDrawable(index);
	}

	public void setDirection(int direction, int drawStyle) {
		_direction = direction;
		_scrollBar.setVertical(direction == DIRECTION_VERTICAL ? true : false);
		_scrollBar.setStyle(drawStyle);
	}

	public boolean isShouldManageEvent() {
		return _shouldManageEvent;
	}

	public void setShouldManageEvent(boolean shouldManageEvent) {
		_shouldManageEvent = shouldManageEvent;
	}

	public boolean isLoop() {
		return _isLoop;
	}

	public void setLoop(boolean isLoop) {
		// A looping view never reports being at the first image, matching applyLimit.
		this._atFirstImage = !isLoop;
		this._animatedDrawable.setOneShot(!isLoop);
		_isLoop = isLoop;
	}

	public void setFadeDuration(int duration) {
		_animatedDrawable.setFadeDuration(duration);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_scrollBar.getDrawStyle() != 0) {
			_scrollBar.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initScrollBars();
	}

	// Gesture
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		if (!_shouldManageEvent) {
			return false;
		}

		boolean returnedValue = false;

		if (motionEvent.getPointerCount() == 1) {
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				returnedValue |= onUp();
			}

			returnedValue |= _gestureDetector.onTouchEvent(motionEvent);
		}

		returnedValue = super.onTouchEvent(motionEvent) || returnedValue;

		return returnedValue;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Touching pauses playback so the finger controls the frame; returning true keeps the
		// gesture stream coming.
		if (isRunning()) {
			stop();
		}
		boolean returnedValue = false;
		if (_direction != DIRECTION_NONE) {
			_downCoord = _direction == DIRECTION_HORIZONTAL ? e.getX() : e.getY();
			returnedValue = true;
		}
		return returnedValue;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (_animationMultiple != null && _animationMultiple.isAnimationRunning()) {
			_animationMultiple.stopAnimation();
		}
		if (_direction == DIRECTION_NONE) {
			return false;
		}

		float coord = _direction == DIRECTION_HORIZONTAL ? e2.getX() : e2.getY();

		coord = _downCoord - coord;

		float step = getStep();

		int indexTmp = _animatedDrawable.getCurrentFrame();

		if (coord > step || coord < -step) {
			indexTmp += (int) coord / step;
			_downCoord = _direction == DIRECTION_HORIZONTAL ? e2.getX() : e2.getY();
		}

		setFrameIndex(indexTmp);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Do nothing
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (_direction == DIRECTION_NONE) {
			return false;
		}

		float limit = getStep() * _filePaths.size() * _maxFlingLoop;
		float xVelocity = (_direction == DIRECTION_HORIZONTAL) ? (((velocityX < 0) ? 1 : -1) * Math.min(Math.abs(velocityX), limit)) // H
				: (((velocityY < 0) ? 1 : -1) * Math.min(Math.abs(velocityY), limit)); // V

		startAnimationFling((int) xVelocity);

		return true;
	}

	private boolean onUp() {
		_downCoord = 0f;
		return true;
	}

	@SuppressFBWarnings(value = "UC_USELESS_CONDITION", justification = "prefer to don't break a condition.")
	private Config configBestBitmapFormat() {
		int format = ((Activity) getContext()).getWindow().getAttributes().format;
		Config bitmapFormat = Config.ARGB_8888;
		if (format != -1 && format < 4) {
			if (format <= 3) {
				bitmapFormat = Config.ARGB_8888;
			}
		} else {
			bitmapFormat = needTransparency() ? Config.ARGB_4444 : Config.RGB_565;
		}
		return bitmapFormat;
	}

	/**
	 * Stops at the first path ending in "png"; the check is case-sensitive.
	 */
	private boolean needTransparency() {
		boolean returnedValue = false;
		for (int counter = 0; !returnedValue && counter < _filePaths.size(); counter++) {
			returnedValue = _filePaths.get(counter).endsWith("png");
		}
		return returnedValue;
	}

	/**
	 * Measures the middle file, e.g. index 2 of 5. An empty list gives level 0, which
	 * getBitmapSize rejects.
	 */
	private void computeImgSize() {
		computeImgSize(Math.max((_filePaths.size() / 2), 0));

	}

	private void computeImgSize(int level) {
		Point size = getBitmapSize(level);
		if (size != null) {
			adjustBitmapRsolution(size.x, size.y);
		}
	}

	/**
	 * Reads only the header bounds, so no pixel memory is allocated.
	 */
	public Point getBitmapSize(int level) {
		if (_filePaths.size() > 0 && level < _filePaths.size()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(_filePaths.get(level), options);
			return new Point(options.outWidth, options.outHeight);
		}
		return null;
	}

	private void adjustBitmapRsolution(int width, int height) {

		_bitmapResolution.x = width;
		_bitmapResolution.y = height;
		// Fitting to the view is skipped until the view has a width.
		if (this.getWidth() != 0) {
			adjustImgSize();
		}
	}

	/**
	 * Scales down to fit the view, keeping aspect. For a 400×300 view and an 800×400 bitmap, the
	 * first test fails and the second passes (0.75 > 0.5), so the ratio is 0.5 and the result
	 * 400×200. Bitmaps that already fit keep ratio 1.
	 */
	private void adjustImgSize() {
		float ratio = 1;
		if (_bitmapResolution.x > getWidth() || _bitmapResolution.y > getHeight()) {

			if (getWidth() * 1f / getHeight() > _bitmapResolution.x * 1f / _bitmapResolution.y) {
				ratio = getHeight() * 1f / _bitmapResolution.y;
			} else if (getHeight() * 1f / getWidth() > _bitmapResolution.y * 1f / _bitmapResolution.x) {
				ratio = getWidth() * 1f / _bitmapResolution.x;
			}
		}
		_bitmapResolution.x *= ratio;
		_bitmapResolution.y *= ratio;
	}

	/**
	 * Loads the bitmaps around the selected index and releases the others to the caches.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void onDrawableSelected(int index) {
		try {
			for (int i = 0; i < _filePaths.size(); i++) {
				ReusableBitmapDrawable reusableBitmapDrawable = _drawables.get(i);
				// Keeps frames index-1 through index+3 loaded, e.g. 4..8 for index 5, plus the
				// last frame when looping at frame 0 so wrapping back is ready.
				if (i >= index - 1 && i <= index + 3 || (isLoop() && index == 0 && i == _filePaths.size() - 1)) {
					if (reusableBitmapDrawable.getBitmap() == null) {
						reusableBitmapDrawable.changeBitmap(decodeBitmap("Animated" + _filePaths.get(i), _filePaths.get(i),
								getBitmapResolution(), reusableBitmapDrawable));
						setSelected(true);
					}

				} else if (reusableBitmapDrawable.getBitmap() != null) {
					// Frames outside the window go to ReusedBitmapCache, keyed by path, when
					// BitmapCache is near its limit. Below Honeycomb they also go there at 70% of
					// the limit.
					if (BitmapCache.getInstance(getContext()).isNearLimit()) {
						ReusedBitmapCache.getInstance().add(_filePaths.get(i), reusableBitmapDrawable.getBitmap());
						reusableBitmapDrawable.removeBitmap();
					} else {
						if (BitmapCache.getInstance(getContext()).isNearLimit((int) (BitmapCache.getInstance(getContext()).getLimit() * 0.7))
								&& Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							ReusedBitmapCache.getInstance().add(_filePaths.get(i), reusableBitmapDrawable.getBitmap());
							reusableBitmapDrawable.removeBitmap();
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								// On Honeycomb and later, the bitmap is kept in BitmapCache under
								// the prefixed path plus the frame index.
								BitmapCache.getInstance(getContext()).put("Animated" + _filePaths.get(i) + i,
										reusableBitmapDrawable.getBitmap());
								reusableBitmapDrawable.removeBitmap();
							} else {
								ReusedBitmapCache.getInstance().add(_filePaths.get(i), reusableBitmapDrawable.getBitmap());
								reusableBitmapDrawable.removeBitmap();
							}
						}
					}
				}

			}
			// Fires whenever the last frame is selected, including by scrubbing or a fling.
			if (index == _filePaths.size() - 1 && _animationLoopListener != null) {
				_animationLoopListener.onAnimationLoopFinished();
			}
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error !", e);
		}
	}

	public void setLoopListener(AnimationLoopListener listener) {
		this._animationLoopListener = listener;
	}

	@Override
	public void onAnimationFinished() {
		_animatedDrawable.setOneShot(!_isLoop);
	}

	/**
	 * Sizes the scroll bar to the view and the number of frames.
	 */
	private void initScrollBars() {
		// Each frame gets an equal share of the bar axis, e.g. a 300 px width and 10 frames gives
		// 30 px.
		if (getWidth() != 0) {
			_scrollBar.setMaxRight(getWidth());
			_scrollBar.setMaxBottom(getHeight());

			float size = 0f;
			int sizePaths = (_filePaths == null) ? 0 : _filePaths.size();
			if (_scrollBar.isVertical()) {
				size = getHeight() * (1f) / (sizePaths);
			} else {
				size = getWidth() * (1f) / (sizePaths);
			}
			_scrollBar.setSize((int) (size + 0.5f));
		}
	}

	// Bitmap manager
	@SuppressLint("NewApi")
	public Bitmap decodeBitmap(String bitmapKey, String path, Point resolution, ReusableBitmapDrawable reusableBitmapDrawable) {
		// Lookup order: an immutable, unrecycled BitmapCache entry is returned as is. Otherwise a
		// ReusedBitmapCache bitmap is tried; on Honeycomb and later it must match the drawable's
		// last decoded size. Failing that, openBitmap decodes fresh.
		Bitmap returnedBitmap = BitmapCache.getInstance(getContext()).remove(bitmapKey);
		if (returnedBitmap == null || returnedBitmap.isRecycled() || returnedBitmap.isMutable()) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				returnedBitmap = ReusedBitmapCache.getInstance().remove(path);
			} else {
				returnedBitmap = ReusedBitmapCache.getInstance().remove(path, reusableBitmapDrawable.getLastBmpWidth(), reusableBitmapDrawable.getLastBmpHeight());
			}

			// Below Honeycomb, a reused bitmap skips the inner block and is returned undecoded,
			// since that cache is keyed by path.
			if (returnedBitmap != null && (!returnedBitmap.isRecycled() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					InputStream fileInput = null;
					try {
						fileInput = new StaticBufferedInputStream(new FileInputStream(path));
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inPreferredConfig = _bestBitmapConfig;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							options.inMutable = true;
							options.inBitmap = returnedBitmap;
							options.inTempStorage = sTempStorage;
						} else {
							returnedBitmap.recycle();
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
							// Reuses the drawable's last sample size so the decoded pixels fit the
							// recycled bitmap's dimensions.
							options.inSampleSize = reusableBitmapDrawable.getLastBmpScale();
						} else {
							options.inSampleSize = 1;
						}
						returnedBitmap = BitmapFactory.decodeStream(fileInput, null, options);
						if (returnedBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							returnedBitmap = BitmapUtils.createScaledBitmapNRecycle(returnedBitmap, resolution.x, resolution.y, true);
							if (returnedBitmap != null) {
								reusableBitmapDrawable.setLastBitmapHeight(returnedBitmap.getHeight());
								reusableBitmapDrawable.setLastBitmapWidth(returnedBitmap.getWidth());
								reusableBitmapDrawable.setLastBitmapScale(1);
							}

						}
					} catch (Exception e) {
						// On failure null is returned and the reused bitmap is not put back in any
						// cache.
						returnedBitmap = null;
						Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error ;)", e);
					} finally {
						IOUtils.closeQuietly(fileInput);
					}

				}

			} else {
				try {
					// The first attempt tries to decode into a cached bitmap. An
					// IllegalArgumentException from BitmapFactory, as raised when inBitmap cannot
					// be used, triggers one retry without reuse.
					returnedBitmap = openBitmap(true, bitmapKey, path, resolution, reusableBitmapDrawable);
				} catch (FileNotFoundException e) {
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :", e);
				} catch (IllegalArgumentException e) {
					try {
						returnedBitmap = openBitmap(false, bitmapKey, path, resolution, reusableBitmapDrawable);
					} catch (FileNotFoundException t) {
						Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error;)", t);
					} catch (IllegalArgumentException t) {
						Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error", t);
					} catch (OutOfMemoryError t) {
						Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error !", t);
					}
				} catch (OutOfMemoryError e) {
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error :", e);
				}

			}
		}

		return returnedBitmap;
	}

	/**
	 * Decodes the file at the path, scaled to fit the resolution, optionally reusing a cached bitmap.
	 */
	@SuppressLint("NewApi")
	private Bitmap openBitmap(boolean tryReuseBitmap, String bitmapKey, String path, Point resolution, ReusableBitmapDrawable reusableBitmapDrawable)
			throws FileNotFoundException, IllegalArgumentException {
		// The file is read twice: once for bounds, then for pixels. The recorded size and sample
		// scale let later decodeBitmap calls find a matching reusable bitmap.
		Bitmap returnedBitmap = null;
		InputStream input = null;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inTempStorage = sTempStorage;
		decodeOptions.inPreferredConfig = _bestBitmapConfig;

		// Compute the size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inTempStorage = sTempStorage;
		options.inPreferredConfig = _bestBitmapConfig;
		input = new StaticBufferedInputStream(new FileInputStream(path));
		BitmapFactory.decodeStream(input, null, options);
		// Try to reuse the bitmap if asked
		if (tryReuseBitmap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Reuse needs a cached bitmap of this path matching the file's full-resolution
			// dimensions.
			Bitmap newBitmap = ReusedBitmapCache.getInstance().remove(path, options.outWidth, options.outHeight);
			if (newBitmap != null) {
				decodeOptions.inMutable = true;
				decodeOptions.inBitmap = newBitmap;
			}
		}
		// Configure the bitmap
		decodeOptions.inSampleSize = BitmapUtils.getScale(options, resolution);
		IOUtils.closeQuietly(input);
		// Open the bitmap
		input = new StaticBufferedInputStream(new FileInputStream(path));
		returnedBitmap = BitmapFactory.decodeStream(input, null, decodeOptions);

		if (returnedBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			returnedBitmap = BitmapUtils.createScaledBitmapNRecycle(returnedBitmap, resolution.x, resolution.y, true);
		}

		if (returnedBitmap != null) {
			reusableBitmapDrawable.setLastBitmapHeight(returnedBitmap.getHeight());
			reusableBitmapDrawable.setLastBitmapWidth(returnedBitmap.getWidth());
			reusableBitmapDrawable.setLastBitmapScale(decodeOptions.inSampleSize);
		}

		IOUtils.closeQuietly(input);
		return returnedBitmap;
	}

	@Override
	public void onAnimationMultipleChanged(Object source, float[] value) {
		// value[0] is the current eased distance in pixels.
		int index = getIndexForDistance(value[0]);
		if (index != _animatedDrawable.getCurrentFrame()) {
			this.setFrameIndex(index);
		}
	}

	@Override
	public void onAnimationMultipleStarted(Object source) {

	}

	@Override
	public void onAnimationMultipleEnded(Object source) {
		// Resumes playback only if the fling itself had paused it.
		if (_isStopedForGesture) {
			start();
			_isStopedForGesture = false;
		}
	}

	public float getMaxFlingLoop() {
		return _maxFlingLoop;
	}

	public void setMaxFlingLoop(float maxFlingLoop) {
		this._maxFlingLoop = maxFlingLoop;
	}

	public int getCurrentFrame() {
		return _animatedDrawable.getCurrentFrame();
	}

	public int getFrameCount() {
		return _animatedDrawable.getNumberOfFrames();
	}

	@Override
	public void onAnimationMultipleStopped(Object source) {

	}

}
