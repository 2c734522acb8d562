/*
 * Displays one comic page bitmap and moves a camera over it in two modes. Guided navigation frames
 * the current scene or shot, greys the rest with four translucent mask rectangles and fades
 * between pages; free navigation lets the user pan, fling and pinch-zoom, and slides pages off
 * screen to turn them. Navigation model events arrive in onComicNavigationChanged, which either
 * re-aims the camera through adjustCameraPlayer or starts a page-leaving animation. When that
 * animation ends, onDraw calls loadPage, whose AsyncTask decodes the next page and reports back
 * through pageLoadedWithSuccess or pageLoadedWithError. Every animation is stepped inside onDraw,
 * which keeps invalidating while one runs; setComic must come before the start methods because
 * most methods use _comicNavigation without a null check.
 */
package com.ralvavan.playerscreen.screenview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralvavan.playerscreen.AFGlobalConstantsPlayer;
import com.ralvavan.playerscreen.AFPlayerRessources;
import com.ralvavan.playerscreen.AFPlayerUtils;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationChangedEvent;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationModel;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFComicNavigationModel.DirectionReading;
import com.ralvavan.playerscreen.screenview.comicnavigation.AFOnComicNavigationListener;
import com.ralvavan.playerscreen.screenview.sprites.AFInfoSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFPageSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFShotBorderSprite;
import com.ralvavan.playerscreen.screenview.sprites.AFWaitSprite;
import com.ralvavan.utils.transition.BDTransitionEasing;
import com.ralvavan.xml.screen.AveComic;
import com.ralvavan.xml.screen.AvePage;
import com.ralvavan.xml.screen.AveScene;
import com.ralvavan.xml.screen.AveShot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

/**
 * The view is its own load listener, assigned in the constructor, and registers itself as
 * navigation listener in setComic, so page loads and navigation changes both come back into the
 * methods below.
 */
public class AFPlayerView extends ViewGroup implements AFOnComicNavigationListener, AFOnLoadPageListener {

	// Interface
	public interface OnViewerPageListener {
		/**
		 * Receives the IDs of the scene and page that became active.
		 */
		public void OnViewerPageActived(String sceneId, String pageId);
	}

    /**
     * Upper bound for the product of the page's base zoom and its free-mode zoom; addZoom refuses
     * any change that would reach it.
     */
    private static final float ZOOM_MAX = 3.0f;
    /**
     * Tags are compared with == throughout, so callers must pass these constants themselves; an
     * equal string built elsewhere would not match.
     */
    public static final String ANIMATION_TAG_OTHER = "Animation Other";
	public static final String ANIMATION_TAG_MOVE = "Animation Moving";
	public static final String ANIMATION_TAG_FORWARDPAGE = "Animation Forward Page Changing";
	public static final String ANIMATION_TAG_BACKPAGE = "Animation Back Page Changing";
	public static final String ANIMATION_TAG_CHANGEPAGE = "Animation Change Changing";
	public static final String ANIMATION_TAG_ENDCHANGEPAGE = "Animation End Page Changing";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEOUT = "Animation Page Changing With Fade Out";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEEND = "Animation Page End Fading";
	public static final String ANIMATION_TAG_CHANGEPAGEFADEIN = "Animation Page Changing With Fade In";
	public static final String ANIMATION_TAG_LOADING_FREENAVIGATION = "Animation Loading In Free Navigation Mode";
	/**
	 * Null means nobody is notified.
	 */
	public OnViewerPageListener onViewerPageListener = null;

	public void setOnViewerPageListener(final OnViewerPageListener onViewerPageListener) {
		this.onViewerPageListener = onViewerPageListener;
	}

	/**
	 * Forwards to the registered listener only when one is set.
	 */
	public void onViewerPageActived(final String sceneID, final String pageID) {
		if (onViewerPageListener != null) {
			this.onViewerPageListener.OnViewerPageActived(sceneID, pageID);
		}
	}

	// BD Transition View
	private float _currentZoom;
	/**
	 * When false, guided mode neither draws nor interpolates the mask; _isDisplayMaskLast keeps
	 * the user's setting while a page change hides the mask, and calculateBeginPagePosition
	 * restores it.
	 */
	private boolean _isDisplayMask;
	private boolean _isDisplayMaskLast;

	// Timer Animation
	private int _numberOfFrames;
	/**
	 * Duration in milliseconds of position animations; stopAnimation resets it to 750 and
	 * setDuration clamps it to 100..5000. Fades ignore it and always last 375 ms.
	 */
	private int _duration;
	private String _animationTag;
	private long _startTime;
	/**
	 * Easing code handed to BDTransitionEasing; stopAnimation resets it to ease-out-expo after
	 * each animation.
	 */
	private int _transition = BDTransitionEasing.AFAveEasingOutExpo;
	private boolean _isAnimationRunning;
	/**
	 * Borders of shots worth zooming into, collected by adjustCameraPlayer in scene mode and drawn
	 * over the page when shot navigation is on but no shot is selected.
	 */
	public Vector<AFShotBorderSprite> _shotsDrawing;
	/**
	 * Union of the current shot with neighbours that fit on screen together, in page pixels at the
	 * new zoom, before centring.
	 */
	private Rect mergeBoundsShot;
	private Rect currentMergeBoundsShot;
	/**
	 * Same union for scenes; the current* variants below are these rects moved into screen
	 * coordinates by the camera offset.
	 */
	private Rect mergeBoundsScene;
	private Rect currentMergeBoundsScene;

	/**
	 * Scene bounds saved in scene mode and handed to centerCameraPlayer2 when shot mode later
	 * centres a shot.
	 */
	private Rect _lastMergeBoundsScene;

	/**
	 * One camera state: the page's top-left offset on screen in pixels and its zoom.
	 */
	public class PageAnimation {
		public float x;
		public float y;
		public float zoom;

		public PageAnimation(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.zoom = z;
		}
	}

	// Information
	private PageAnimation _startPagePosition; // Only for the free navigation
	/**
	 * Three keyframes: each frame interpolates from start to end into curr and copies curr into
	 * _page, and stopAnimation makes all three equal again.
	 */
	private PageAnimation _startPageAnimation;
	private PageAnimation _currPageAnimation;
	private PageAnimation _endPageAnimation;

	// Mask
	private Rect _startRectMaskTop;
	/**
	 * Each side has start, current and end rects animated the same way as the page keyframes; only
	 * their inner edge (and the side masks' vertical span) moves.
	 */
	private Rect _startRectMaskBottom;
	private Rect _startRectMaskLeft;
	private Rect _startRectMaskRight;

	private Rect _currRectMaskTop;
	private Rect _currRectMaskBottom;
	private Rect _currRectMaskLeft;
	private Rect _currRectMaskRight;

	private Rect _endRectMaskTop = null;
	private Rect _endRectMaskBottom = null;
	private Rect _endRectMaskLeft = null;
	private Rect _endRectMaskRight = null;

	private AFPageSprite _page;
	private boolean _isModeFreeNavigation;
	private boolean _isPlayerReady;
	private boolean _isPlayerStarted;
	private Paint _maskPaint;
	private Paint _shotPaint;
	private Bitmap _rightArrow;
	private Bitmap _leftArrow;
	private AFPlayerGesture _playerGesture;

	private AFOnLoadPageListener onLoadPageListener;

	private String _dirPathComic;
	private AFWaitSprite _waitSprite;
	private boolean _isTrackballActivate;

	/**
	 * Translation that keeps the pinch focus still while the free-mode zoom changes; zoomEnd folds
	 * it into the final page position.
	 */
	float _offsetCenterScaleX = 0;
	float _offsetCenterScaleY = 0;
	private float lastCurrentZoom;
	private float _lastPageX;
	private float _lastPageY;
	
	/**
	 * Margin in pixels subtracted from the screen size when isBoudsPageBiggestBoundsScreen is
	 * asked to use padding.
	 */
	int paddingLimit = 40; // pixel
	/**
	 * Set by limitPagePosition while a drag pulls the page more than an eighth of the screen width
	 * past an edge; onDraw shows an arrow and ACTION_UP turns the page.
	 */
	boolean isBackOnePage = false;
	boolean isForwarOnePage = false;
	private GestureDetector _gestureDetector;
    private AFMultitouchWrapper _multiTouchWrapper;

	// Informations
	// using for mode free navigation or zooming
	private AFInfoSprite _informationMode;
	/**
	 * Pinch focus in page coordinates; null means no pinch is in progress, and zoomEnd then does
	 * nothing.
	 */
	private Point _centerScale = null;

	// Loading View
	protected ProgressBar _loading;
	/**
	 * Centered spinner for guided page changes; _loading is instead placed as a strip at the side
	 * the page slides out of.
	 */
	protected ProgressBar _loadingGuidedNav;

	/**
	 * True from loadPage until a successful load, so onDraw's idle branch does not start a second
	 * load for the same page change.
	 */
	private boolean _isPageLoading;

	/**
	 * True until the first page of the comic has been shown: the page is not drawn, gestures are
	 * refused and the wait sprite is drawn instead.
	 */
	private boolean firstDraw = true;

	/**
	 * AFPlayerGesture receives single gestures through GestureDetector and pinch events through
	 * AFMultitouchWrapper; the wrapper is only created on API level 5 and above and stays null
	 * otherwise.
	 */
	public AFPlayerView(Context context) {
		super(context);
		_playerGesture = new AFPlayerGesture(this);
        _gestureDetector = new GestureDetector(_playerGesture);
        _gestureDetector.setOnDoubleTapListener(_playerGesture);
        if (Build.VERSION.SDK_INT >= 5) {
            _multiTouchWrapper = new AFMultitouchWrapper();
            _multiTouchWrapper.setOnScaleCustomListener(_playerGesture);
        }

		this.setFocusable(true);
        this.requestFocusFromTouch();
        this.setWillNotDraw(false);

		onLoadPageListener = this;

		initialize();
	}

	/**
	 * Only the guided-navigation spinner is laid out here, centered: for a 1080 px wide view and a
	 * 96 px bar, left is (1080 - 96) / 2 = 492. The side spinner is placed in startAnimation.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = (r - l - _loadingGuidedNav.getMeasuredWidth()) / 2;
		int top = (b - t - _loadingGuidedNav.getMeasuredHeight()) / 2;
		_loadingGuidedNav.layout(left,
				top,
				_loadingGuidedNav.getMeasuredWidth() + left,
				_loadingGuidedNav.getMeasuredHeight() + top);
	}

	/**
	 * Resets all state to guided mode with no page and no comic, builds the paints and the two
	 * spinners, and shows the loading wait sprite.
	 */
	private void initialize() {
		_page = null;
		_comicNavigation = null;
		_startPagePosition = null;

		_shotsDrawing = new Vector<AFShotBorderSprite>();
		_startPageAnimation = new PageAnimation(0, 0, 1);
		_currPageAnimation = new PageAnimation(0, 0, 1);
		_endPageAnimation = new PageAnimation(0, 0, 1);

		// Start, current and end rects of each side share a single Rect here, so a write through
		// one name changes all three until stopAnimation or generateMask replaces them with
		// copies.
		_currRectMaskTop = _startRectMaskTop = _endRectMaskTop = new Rect();
		_currRectMaskBottom = _startRectMaskBottom = _endRectMaskBottom = new Rect();
		_currRectMaskLeft = _startRectMaskLeft = _endRectMaskLeft = new Rect();
		_currRectMaskRight = _startRectMaskRight = _endRectMaskRight = new Rect();

		_duration = 750;

		_currentZoom = 1.0f;
		_isModeFreeNavigation = false;
		_isAnimationRunning = _isPageLoading = _isPlayerReady = _isPlayerStarted = false;

		_maskPaint = new Paint();
        _maskPaint.setStrokeWidth(1);
        _maskPaint.setColor(Color.argb(128, 200, 200, 200));
        _maskPaint.setStyle(Paint.Style.FILL);

        _shotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _shotPaint.setStrokeWidth(5);
        _shotPaint.setStyle(Paint.Style.STROKE);
        _shotPaint.setColor(Color.argb(255, 255, 235, 115));

        _rightArrow = AFPlayerRessources.getInstance(getContext()).right_arrow;
    	_leftArrow = AFPlayerRessources.getInstance(getContext()).left_arrow;

        _loading = new ProgressBar(this.getContext());
        _loading.setIndeterminate(true);
		// Measured once here with an exact height taken from the current bounds; startAnimation
		// later lays it out as a strip as tall as the view.
		_loading.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(getBoundsScreen().height(), MeasureSpec.EXACTLY));
		_loading.getIndeterminateDrawable().setColorFilter(0xff33b5e5, PorterDuff.Mode.SRC_ATOP);
        this.addView(_loading);

        _loadingGuidedNav = new ProgressBar(this.getContext());
        _loadingGuidedNav.setIndeterminate(true);
		_loadingGuidedNav.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		_loadingGuidedNav.getIndeterminateDrawable().setColorFilter(0xff33b5e5, PorterDuff.Mode.SRC_ATOP);
        this.addView(_loadingGuidedNav);

		// The info sprite shows the current mode name when it changes; the wait sprite is
		// displayed at once and drawn by onDraw while firstDraw is true.
		_informationMode = new AFInfoSprite(getContext(), AFPlayerRessources.getInstance(getContext()).info_background, AFLocalizedStrings.getInstance().getString("mode_guided_navigation"));
		_waitSprite = new AFWaitSprite(getContext(), AFPlayerRessources.getInstance(getContext()).info_background, AFLocalizedStrings.getInstance().getString("loading_player"));
		_waitSprite.display();

		_isDisplayMask = true;
		_isTrackballActivate = false;
	}

	// ****************//
	// MEMORY HANDLING
	// ****************//

	public String convertStreamToString(InputStream stream) throws IOException {
		// Reads the whole stream as UTF-8 in 1024-character chunks and closes the stream even when
		// reading throws; a null stream yields an empty string.
		if (stream != null) {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			try {
				Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				stream.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

	/**
	 * Only the bitmap is recycled; _page itself stays set, and isReleasedMemoryPage reports the
	 * page as released afterwards.
	 */
	public void releaseMemory() {
		if (_page != null) {
			_page.recycleBitmap();
		}
	}

	/**
	 * Besides recycling, guided mode hides the mask and remembers the previous setting, which
	 * calculateBeginPagePosition puts back after the page is reloaded.
	 */
	public void releaseMemoryPage() {
		if (_page != null) {
			_page.recycleBitmap();
		}
		if (!isModeFreeNavigation()) {
			_isDisplayMaskLast = _isDisplayMask;
			_isDisplayMask = false;
		}
	}

	// ****************//
	// CONTROLLER
	// ****************//

	public void setComic(AveComic comic, String dirPathComic, String sceneID, String pageID) {
		// Replaces the navigation model and resets firstDraw, so nothing is drawn and gestures are
		// refused until a start method loads a page. The listener is added only after positioning,
		// so that positioning cannot call back into this view.
		this._dirPathComic = dirPathComic;
		firstDraw = true;

		_isPlayerReady = true;
		_startPagePosition = null;
		stopAnimation(false);
		_comicNavigation = new AFComicNavigationModel(comic);
		if (sceneID != null && pageID != null) {
			_comicNavigation.setPositionInComic(sceneID, pageID);
		}
		_comicNavigation.addComicNavigationListener(this);
	}

	/**
	 * The given position is kept in _startPagePosition and applied by pageLoadedWithSuccess
	 * instead of the usual entry animation.
	 */
	public void startFreeNavigation(float absoluteX, float absoluteY, float zoom) {
		_startPagePosition = new PageAnimation(absoluteX, absoluteY, zoom);
		_playerGesture.setIsMovingInFreeNavigationMode(true);
		stopAnimation(false);
		enableModeFreeNavigation();
		loadPage(true);
	}

	public void startGuidedNavigation() {
		stopAnimation(false);
		loadPage(true);
	}

	/**
	 * True shows the mask; both fields are set so that a later restore after a page change keeps
	 * the new value.
	 */
	public void setDisplayMask(boolean isDisableMask) {
		_isDisplayMask = isDisableMask;
		_isDisplayMaskLast = isDisableMask;
	}

	public void setTrackballActivate(boolean activate) {
		_isTrackballActivate = activate;
	}

	public String getAnimationTag() {
		return _animationTag;
	}

	/**
	 * Gestures are refused during page-leaving, page-entering and fade animations, and before the
	 * first page has been shown.
	 */
	public boolean isGestureAllowed() {
		return !(_animationTag == ANIMATION_TAG_BACKPAGE ||
				_animationTag == ANIMATION_TAG_FORWARDPAGE ||
				_animationTag == ANIMATION_TAG_CHANGEPAGE ||
				_animationTag == ANIMATION_TAG_CHANGEPAGEFADEIN ||
				_animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT ||
				firstDraw);
	}

	public boolean isPlayerReady() {
		return _isPlayerReady;
	}

	/**
	 * Result is firstDraw: true until pageLoadedWithSuccess has handled the first page, false
	 * afterwards.
	 */
	public boolean isPlayerStarted() {
		return firstDraw;
	}

	/**
	 * Null until setComic; most methods below dereference it without a check.
	 */
	private AFComicNavigationModel _comicNavigation;

	public AFComicNavigationModel getComicNavigationController() {
		return _comicNavigation;
	}

	// ****************//
	//MULTI TOUCH ACTION
	// ****************//

	public void zoomBegin() {
		// A pinch during a page slide is ignored; otherwise the page is frozen where it stands and
		// the view switches to free mode.
		if (ANIMATION_TAG_FORWARDPAGE == _animationTag || ANIMATION_TAG_BACKPAGE == _animationTag) {
			// do nothing
		} else {
			stopAnimation(true);
			_centerScale = null;
			enableModeFreeNavigation();
		}
	}

	/**
	 * Folds the pinch's free-mode zoom into the base zoom and position, then clamps and animates.
	 * Example: page at x 100, free zoom 2, focus x 200 gives offset (200 - 400) / 2 = -100 and end
	 * x 100 - 200 - (100 - 200) = 0, with zoom doubled.
	 */
	public void zoomEnd() {
		if (_centerScale != null) {
			_centerScale = null;

			float zoomFreeMode = _page.getZoomInFreeMode();
			_page.resetZoomInFreeMode();

			_endPageAnimation.x = _lastPageX + _offsetCenterScaleX * zoomFreeMode - (_lastPageX - (_lastPageX * zoomFreeMode));
			_endPageAnimation.y = _lastPageY + _offsetCenterScaleY * zoomFreeMode - (_lastPageY - (_lastPageY * zoomFreeMode));

			_endPageAnimation.zoom = _page.zoom * zoomFreeMode;

			limitPagePosition(_endPageAnimation.x, _endPageAnimation.y, _endPageAnimation.zoom, 0, 0, false);
			startAnimation(ANIMATION_TAG_OTHER);
			invalidate();
		}
	}

	/**
	 * On the first call of a pinch the focus is converted to page coordinates and the starting
	 * offset is recorded; zoom is a scale factor where 1 means unchanged, so 1.2 passes 0.2 to
	 * addZoom.
	 */
	public void zoomChanged(float zoom, float focusX, float focusY) {
		if (_centerScale == null) {
			_centerScale = _page.convertPointScreenToPage(new Point((int)focusX, (int)focusY));

			_lastPageX = _page.x;
			_lastPageY = _page.y;
			_offsetCenterScaleX = 0;
			_offsetCenterScaleY = 0;
			Log.e("PlayerView", "reelCenter:" + focusX + "," + focusY);
			Log.e("PlayerView", "centerScale:" + _centerScale.x + "," + _centerScale.y);
		}

		this.addZoom(zoom - 1.0f, _centerScale);
	}

	/**
	 * A change is accepted when it zooms in, or when the zoomed page would still be at least as
	 * big as the screen minus padding, and only while the total zoom stays below ZOOM_MAX. The
	 * offset is center*(1 - f)/f with f the free zoom read back: center x 200 and f 2 give -100.
	 */
	public void addZoom(float value, Point center) {
		if (isBoudsPageBiggestBoundsScreen(_page.zoom * (_page.getZoomInFreeMode() + value), true) || value > 0) {
			if (_page.zoom * (_page.getZoomInFreeMode() + value) < ZOOM_MAX) {
				_page.setZoomInFreeMode(value, center);

				_offsetCenterScaleX = ((center.x - center.x * _page.getZoomInFreeMode()) * 1.0f / _page.getZoomInFreeMode());
				_offsetCenterScaleY = ((center.y - center.y * _page.getZoomInFreeMode()) * 1.0f / _page.getZoomInFreeMode());

				Log.e("PlayerView", "Offset "+_offsetCenterScaleX + ":" + _offsetCenterScaleY);

				_endPageAnimation.x = _lastPageX + _offsetCenterScaleX;
				_endPageAnimation.y = _lastPageY + _offsetCenterScaleY;
			}
		}
		invalidate();
	}

	/**
	 * x and y are the scroll distances since the last event, so the page moves opposite to them;
	 * limitPagePosition in delay mode then only adds rubber-band movement and page-turn flags when
	 * an edge has been passed.
	 */
	public void addMove(float x, float y) {
		_endPageAnimation.x = _page.x - x;
		_endPageAnimation.y = _page.y - y;

		limitPagePosition(_currPageAnimation.x, _currPageAnimation.y, _currPageAnimation.zoom, x, y, true);
		invalidate();
	}

	/**
	 * Fling velocities are scaled down by 2400 and an animation starts only when a scaled
	 * component exceeds 0.1. Example: velocityX 1200 gives 0.5, a 150 px shift and a duration of
	 * (0.5 * 0.66 + 0.33) * 1500 = 990 ms, before the target is clamped.
	 */
	public void animationMove(float velocityX, float velocityY) {
		stopAnimation(true);

		// / VELOCITY CHANGE
		float velocityRatio = 2400.0f;
		velocityX = velocityX / velocityRatio;
		velocityY = velocityY / velocityRatio;
		if (velocityX > 0.1 || velocityY > 0.1) {
			_endPageAnimation.x = _page.x + (velocityX * 300);
			_endPageAnimation.y = _page.y + (velocityY * 300);
			_duration = (int) ((Math.max(velocityX, velocityY) * 0.66 + 0.33) * 1500);

			limitPagePosition(_currPageAnimation.x, _currPageAnimation.y, _currPageAnimation.zoom, 0, 0, false);

			_transition = BDTransitionEasing.AFAveEasingOutExpo;
			startAnimation(ANIMATION_TAG_OTHER);
			invalidate();
		}
	}

	/**
	 * Free mode slides the page out of view: going back moves it 20 px beyond the right edge,
	 * going forward moves it fully past the left edge. _currentZoom keeps the zoom for the next
	 * page. Guided mode hides the mask and fades out. Once the animation stops, onDraw sees the
	 * tag and loads the page.
	 */
	public void animationChangePage(DirectionReading direction) {
 		stopAnimation(true);

		if (_isModeFreeNavigation) {
			/*
			 * DEFINE FINISH POSITION
			 */
			float zoomBegin = _endPageAnimation.zoom;
			Rect screen = getBoundsScreen();
			_currentZoom = zoomBegin;

			if (direction == DirectionReading.Back) {
				_endPageAnimation.x = screen.width() + 20;
				startAnimation(ANIMATION_TAG_BACKPAGE);
			} else {
				_endPageAnimation.x = -(_page.width * zoomBegin + 20);
				startAnimation(ANIMATION_TAG_FORWARDPAGE);
			}
		} else {
			_isDisplayMask = false;
			startAnimation(ANIMATION_TAG_CHANGEPAGEFADEOUT);
		}

		invalidate();
	}

	/**
	 * Writes a corrected end position and reports whether it changed anything; the given start
	 * becomes the start keyframe. Without delay, a page narrower or shorter than the screen is
	 * centred on that axis, and a bigger one is pushed so no gap shows at an edge. With delay
	 * (during a drag), over-scroll is left in place, pulled further by two thirds of the
	 * horizontal delta, and the page-turn flags are set once the gap passes sizeMarge, one eighth
	 * of the screen width.
	 */
	public boolean limitPagePosition(float startX, float startY, float startZoom, float deltaX, float deltaY, boolean delay) {
		boolean hasChanged = false;
		Rect screen = getBoundsScreen();
		int sizeMarge = screen.width() / 8;

		_startPageAnimation.x = startX;
		_startPageAnimation.y = startY;
		_startPageAnimation.zoom = startZoom;



		/* X AXIS */
		if ((_page.width * startZoom) < screen.width()) {
			// The width of the page is smaller than the width of the screen
			if (!delay) {
				// Example: screen 800 wide, page 600 wide at zoom 1, so the page is centred at x =
				// (800 - 600) / 2 = 100.
				_endPageAnimation.x = (screen.width() - _page.width * startZoom) / 2;
				hasChanged = true;
			} else {
				if (_endPageAnimation.x > ((screen.width() - _page.width * startZoom) / 2)) {
					if (deltaX < 0) {
						_endPageAnimation.x += deltaX * (2.0f / 3.0f);
						hasChanged = true;
					}
					// With a page narrower than the screen, dragging it right past its centred
					// position by more than sizeMarge (100 px on an 800 px screen) arms the
					// previous page.
					if (_endPageAnimation.x >= ((screen.width() - _page.width * startZoom) / 2) + sizeMarge) {
						isBackOnePage = true;
					} else {
						isBackOnePage = false;
					}
				} else if ((_endPageAnimation.x + _page.width * startZoom) < (screen.width() - (screen.width() - _page.width * startZoom) / 2)) {
					if (deltaX > 0) {
						_endPageAnimation.x += deltaX * (2.0f / 3.0f);
						hasChanged = true;
					}
					if ((_endPageAnimation.x + _page.width * startZoom) <= (screen.width() - (screen.width() - _page.width * startZoom) / 2) - sizeMarge) {
						isForwarOnePage = true;
					} else {
						isForwarOnePage = false;
					}

				} else {
					_endPageAnimation.x = (screen.width() - _page.width * startZoom) / 2;
					hasChanged = true;
				}
			}
		} else {
			// The width of the page is bigger than the width of the screen
			// Left
			if (_endPageAnimation.x > 0) {
				if (!delay) {
					_endPageAnimation.x = 0;
					hasChanged = true;
				} else {
					if (deltaX < 0) {
						_endPageAnimation.x += deltaX * (2.0f / 3.0f);
						hasChanged = true;
					}
					// A wide page whose left edge has been pulled more than sizeMarge into the
					// screen arms the previous page; the mirrored check below arms the next one.
					if (_endPageAnimation.x >= sizeMarge) {
						isBackOnePage = true;
					} else {
						isBackOnePage = false;
					}
				}
			}

			// Right
			if ((_endPageAnimation.x + _page.width * startZoom) < screen.width()) {
				if (!delay) {
					_endPageAnimation.x = screen.width() - _page.width * startZoom;
					hasChanged = true;
				} else {
					if (deltaX > 0) {
						_endPageAnimation.x += deltaX * (2.0f / 3.0f);
						hasChanged = true;
					}
					if ((_endPageAnimation.x + _page.width * startZoom) <= screen.width() - sizeMarge) {
						isForwarOnePage = true;
					} else {
						isForwarOnePage = false;
					}
				}
			}
		}

		/* Y AXIS */
		// Top
		if ((_page.height * startZoom) < screen.height()) {
			// The height of the page is smaller than the height of the screen
			float _offsetY = (screen.height() - _page.height * startZoom) / 2;
			if (!delay) {
				_endPageAnimation.y = _offsetY;
				return true;
			}

			if (_endPageAnimation.y > _offsetY) {
				if (deltaY < 0) {
					_endPageAnimation.y += deltaY;
					return true;
				}
			} else if ((_endPageAnimation.y + _page.height * startZoom) < (screen.height() - _offsetY)) {
				if (deltaY > 0) {
					_endPageAnimation.y += deltaY;
					return true;
				}
			} else {
				_endPageAnimation.y = (screen.height() - _page.height * startZoom) / 2;
				return true;
			}
		} else {
			// The height of the page is bigger than the height of the screen
			if (_endPageAnimation.y > 0) {
				if (!delay) {
					_endPageAnimation.y = 0;
					hasChanged = true;
				} else if (deltaY < 0) {
					_endPageAnimation.y += deltaY;
					hasChanged = true;
				}
			}
			// Bottom
			if ((_endPageAnimation.y + _page.height * startZoom) < screen.height()) {
				if (!delay) {
					_endPageAnimation.y = screen.height() - _page.height * startZoom;
					return true;
				} else if (deltaY > 0) {
					_endPageAnimation.y += deltaY;
					return true;
				}
			}
		}
		return hasChanged;
	}

	/**
	 * True when either scaled dimension reaches the screen dimension minus the optional padding.
	 * Example: screen 800 wide, padding 40, page 700 wide at zoom 1.1 gives 770, which is not
	 * below 760, so the result is true.
	 */
	public boolean isBoudsPageBiggestBoundsScreen(float zoom, boolean usePadding) {
		Rect screen = getBoundsScreen();
		int padding = 0;
		if (usePadding) {
			padding = paddingLimit;
		}
		if (!((_page.width * zoom) < screen.width() - padding)) {
			return true;
		}
		if (!((_page.height * zoom) < screen.height() - padding)) {
			return true;
		}
		return false;
	}

	// *****************//
	// FREE NAVIGATION
	// *****************//

	public void enableModeFreeNavigation() {
		// Clears the running flag directly instead of calling stopAnimation, so the page stays
		// wherever it was last drawn; callers that need a frozen position call stopAnimation
		// first.
		if (!_isModeFreeNavigation) {
			_isModeFreeNavigation = true;
			_isAnimationRunning = false;

			_informationMode.setMessage(AFLocalizedStrings.getInstance().getString("mode_free_navigation"));
			_informationMode.display();

			invalidate();
		}
	}

	/**
	 * The current masks are collapsed to zero-size strips on the screen edges; generateMask,
	 * called through adjustCameraPlayer, takes them as start rects, so the animated mask grows
	 * inward from the edges.
	 */
	public void disableModeFreeNavigation() {
		if (_isModeFreeNavigation) {
			stopAnimation(true);

			_isModeFreeNavigation = false;
			_currentZoom = _page.zoom;
			Rect screen = getBoundsScreen();
			_currRectMaskTop.left = 0;
			_currRectMaskTop.top = 0;
			_currRectMaskTop.right = screen.width();
			_currRectMaskTop.bottom = 0;
			_currRectMaskBottom.left = 0;
			_currRectMaskBottom.top = screen.height();
			_currRectMaskBottom.right = screen.width();
			_currRectMaskBottom.bottom = screen.height();
			_currRectMaskLeft.left = 0;
			_currRectMaskLeft.top = 0;
			_currRectMaskLeft.right = 0;
			_currRectMaskLeft.bottom = screen.height();
			_currRectMaskRight.left = screen.width();
			_currRectMaskRight.top = 0;
			_currRectMaskRight.right = screen.width();
			_currRectMaskRight.bottom = screen.height();
			_informationMode.setMessage(AFLocalizedStrings.getInstance().getString("mode_guided_navigation"));
			_informationMode.display();

			adjustCameraPlayer(true);
			invalidate();
		}
	}

	public boolean isModeFreeNavigation() {
		return _isModeFreeNavigation;
	}

	public boolean isAnimationRunning() {
		return _isAnimationRunning;
	}

	public void setPositionInComic(String sceneID, String pageID) {
		if (_comicNavigation != null) {
			_comicNavigation.setPositionInComic(sceneID, pageID);
		}
	}

	public String getCurrentPageID() {
		if (_comicNavigation != null) {
			return _comicNavigation.getCurrentPage().getPageID();
		}
		return null;
	}

	public String getCurrentSceneID() {
		if (_comicNavigation != null) {
			return _comicNavigation.getCurrentScene().getSceneID();
		}
		return null;
	}

	/**
	 * These three getters return -1 outside free mode; the zoom is the base zoom times the
	 * free-mode zoom.
	 */
	public float getXInFreeNavigation() {
		if (isModeFreeNavigation()) {
			return _page.x;
		}
		return -1;
	}

	public float getYInFreeNavigation() {
		if (isModeFreeNavigation()) {
			return _page.y;
		}
		return -1;
	}

	public float getZoomInFreeNavigation() {
		if (isModeFreeNavigation()) {
			return _page.zoom * _page.getZoomInFreeMode();
		}
		return -1;
	}

	// *******************//
	// VIEW MANAGEMENT
	// *******************//

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Log.e("PlayerView", "WindowFocus:"+hasWindowFocus());
	}

	/**
	 * Re-centres the sprites and spinner for the new size. Once a page is shown, guided mode
	 * recomputes the camera without animation, and free mode shifts the page by half the size
	 * change to keep its centre: a width change from 800 to 1280 adds 240 to x, before clamping.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		_playerGesture.initializeClickZones();
		_informationMode.setPosition(w / 2, 30);
		_waitSprite.setPosition(w / 2, 30);

		int left = (w - _loadingGuidedNav.getMeasuredWidth()) / 2;
		int top = (h - _loadingGuidedNav.getMeasuredHeight()) / 2;
		_loadingGuidedNav.layout(left, top, left + _loadingGuidedNav.getMeasuredWidth(), top	+ _loadingGuidedNav.getMeasuredHeight());

		super.onSizeChanged(w, h, oldw, oldh);

		if (!firstDraw) {
			if (!isModeFreeNavigation()) {
				Log.e("adjustCameraPlayer", "adjustCameraPlayeradjustCameraPlayeradjustCameraPlayer");
				adjustCameraPlayer(false);
			} else {
				_endPageAnimation.x += (w - oldw) / 2;
				_endPageAnimation.y += (h - oldh) / 2;
				limitPagePosition(_endPageAnimation.x, _endPageAnimation.y, _endPageAnimation.zoom, 0, 0, false);
			}

			invalidate();
		}
	}

	// ********//
	// ANIMATION
	// ********//

	/*
	 * Controller
	 */

	public void startAnimation(String aniamtionTag) {
		// Records the start time that onDraw subtracts to get elapsed milliseconds and lowers page
		// drawing quality until stopAnimation. Page-leaving animations also show a spinner: a
		// full-height strip 10 px from the left edge going back, 10 px from the right edge going
		// forward, or centred for a fade-out.
		if (_page != null) {
			_page.disableQuality();
		}
		_startTime = System.currentTimeMillis();
		_isAnimationRunning = true;
		_animationTag = aniamtionTag;

		if ( _animationTag == ANIMATION_TAG_BACKPAGE) {
	      	int left = 10;
	      	_loading.layout(left,
	      			0,
	      			_loading.getMeasuredWidth() + left,
	      			getBoundsScreen().height());
	      	_loading.setVisibility(View.VISIBLE);
		} else if (_animationTag == ANIMATION_TAG_FORWARDPAGE) {
	      	int left = getBoundsScreen().width() - _loading.getMeasuredWidth() - 10;
	      	_loading.layout(left,
	      			0,
	      			_loading.getMeasuredWidth() + left,
	      			getBoundsScreen().height());
	        _loading.setVisibility(View.VISIBLE);
		} else if (_animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT) {
 	      	int left = (getBoundsScreen().width() - _loadingGuidedNav.getMeasuredWidth()) / 2;
	      	int top = (getBoundsScreen().height() - _loadingGuidedNav.getMeasuredHeight()) / 2;
	      	_loadingGuidedNav.layout(left,
	      			top,
	      			left + _loadingGuidedNav.getMeasuredWidth(),
	      			top + _loadingGuidedNav.getMeasuredHeight());
	        _loadingGuidedNav.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when no animation runs. With isLastPositionKept the page stays where the
	 * current frame left it; otherwise it jumps to the end state. All keyframes and masks then get
	 * equal values in separate Rect copies, so later in-place edits to one set leave the others
	 * alone.
	 */
	public void stopAnimation(boolean isLastPositionKept) {
		if (_isAnimationRunning) {
			if (_page != null) {
				_page.enableQuality();
			}
			if (isLastPositionKept) {
				// _page is dereferenced here without the null check used just above, so a running
				// animation must not be stopped with true before a page exists.
				_endPageAnimation.x = _page.x;
				_endPageAnimation.y = _page.y;
				_endPageAnimation.zoom = _page.zoom;

				_endRectMaskLeft = new Rect(_currRectMaskLeft);
				_endRectMaskTop = new Rect(_currRectMaskTop);
				_endRectMaskRight = new Rect(_currRectMaskRight);
				_endRectMaskBottom = new Rect(_currRectMaskBottom);
			}
			_startPageAnimation.x = _currPageAnimation.x = _endPageAnimation.x;
			_startPageAnimation.y = _currPageAnimation.y = _endPageAnimation.y;
			_startPageAnimation.zoom = _currPageAnimation.zoom = _endPageAnimation.zoom;

			_startRectMaskLeft = new Rect(_endRectMaskLeft);
			_startRectMaskTop = new Rect(_endRectMaskTop);
			_startRectMaskRight = new Rect(_endRectMaskRight);
			_startRectMaskBottom = new Rect(_endRectMaskBottom);

			_currRectMaskLeft = new Rect(_endRectMaskLeft);
			_currRectMaskTop = new Rect(_endRectMaskTop);
			_currRectMaskRight = new Rect(_endRectMaskRight);
			_currRectMaskBottom = new Rect(_endRectMaskBottom);

			_isAnimationRunning = false;
			_transition = BDTransitionEasing.AFAveEasingOutExpo;
			_duration = 750;
			if (_page != null) {
				_page.x = _endPageAnimation.x;
				_page.y = _endPageAnimation.y;
				_page.zoom = _endPageAnimation.zoom;
			}

		    if (_animationTag == ANIMATION_TAG_BACKPAGE) {
		      	_loading.setVisibility(View.GONE);
			} else if (_animationTag == ANIMATION_TAG_FORWARDPAGE) {
		      	_loading.setVisibility(View.GONE);
			}

			// The tags are tested one after another: once a page-entering animation or fade-in
			// ends, its tag becomes an end tag, which keeps onDraw's idle branch from loading yet
			// another page. The slide and fade-out tags are left unchanged so that onDraw does
			// start the load.
			if (_animationTag == ANIMATION_TAG_CHANGEPAGE) {
				_animationTag = ANIMATION_TAG_ENDCHANGEPAGE;
			} 	if (_animationTag == ANIMATION_TAG_CHANGEPAGEFADEIN) {
				_animationTag = ANIMATION_TAG_CHANGEPAGEFADEEND;
				_loadingGuidedNav.setVisibility(View.GONE);
			} if (_animationTag == ANIMATION_TAG_LOADING_FREENAVIGATION) {
				_loadingGuidedNav.setVisibility(View.GONE);
			} if (_animationTag == ANIMATION_TAG_MOVE) {
				for (AFShotBorderSprite child : _shotsDrawing) {
					child.display();
				}
			}
			Log.i("PlayerView Animation", _numberOfFrames + " frames has been displayed");
		}
	}

	public void setTransition(int transition) {
		stopAnimation(false);
		_transition = transition;
		invalidate();
	}

	/**
	 * Stops any running animation first, then clamps the value: 50 becomes 100 and 8000 becomes
	 * 5000.
	 */
	public void setDuration(int duration) {
		stopAnimation(false);
		if (duration < 100) {
			duration = 100;
		}
		if (duration > 5000) {
			duration = 5000;
		}
		_duration = duration;
		invalidate();
	}

	/*
	 * Core animation
	 */

	protected void updateAnimation(long millisecond) {
		// Fades last 250 * 1.5 = 375 ms and ease the alpha between 0 and 255. Since the fade-in
		// test below is a separate if, the position branch in its else also runs during a
		// fade-out. Position animation passes openness = elapsed / _duration (300 ms of 750 gives
		// 0.4), the start value, the change (end - start) and a duration of 1 to the easing
		// equation.
		if (_animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT) {
			if (millisecond <= 250 * 1.5f) {
				float openness = millisecond / (250 * 1.5f);
				float percentFading = BDTransitionEasing.getEquationResultforCode(_transition, openness, 0, 255, 1);
				_page.setAlpha((int) (255 - percentFading));
			}
			else {
				_page.setAlpha(0);
				stopAnimation(false);
			}
		} if (_animationTag == ANIMATION_TAG_CHANGEPAGEFADEIN) {
			if (millisecond <= 250 * 1.5f) {
				float openness = millisecond / (250 * 1.5f);
				float percentFading = BDTransitionEasing.getEquationResultforCode(_transition, openness, 0, 255, 1);
				_page.setAlpha((int) (percentFading));
			}
			else {
				_page.setAlpha(255);
				stopAnimation(false);
			}
		} else {
			if (millisecond <= _duration) {
				float openness = (float) millisecond / (float) _duration;

				float mx = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startPageAnimation.x, _endPageAnimation.x - _startPageAnimation.x, 1);
				float my = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startPageAnimation.y, _endPageAnimation.y - _startPageAnimation.y, 1);
				float mzoom = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startPageAnimation.zoom, _endPageAnimation.zoom - _startPageAnimation.zoom, 1);

				_currPageAnimation.x = mx;
				_currPageAnimation.y = my;
				_currPageAnimation.zoom = mzoom;

				_page.x = _currPageAnimation.x;
				_page.y = _currPageAnimation.y;
				_page.zoom = _currPageAnimation.zoom;

				if (_isDisplayMask) {
					float mrml = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startRectMaskLeft.right, _endRectMaskLeft.right - _startRectMaskLeft.right, 1);
					float mrmt = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startRectMaskTop.bottom, _endRectMaskTop.bottom - _startRectMaskTop.bottom, 1);
					float mrmr = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startRectMaskRight.left, _endRectMaskRight.left - _startRectMaskRight.left, 1);
					float mrmb = BDTransitionEasing.getEquationResultforCode(_transition, openness, _startRectMaskBottom.top, _endRectMaskBottom.top - _startRectMaskBottom.top, 1);

					// Only the inner edge of each mask moves, and the side masks take their
					// vertical span from the top and bottom masks, so the four rects always
					// surround the framed area without overlapping.
					_currRectMaskLeft.right = Math.round(mrml);
					_currRectMaskTop.bottom = Math.round(mrmt);
					_currRectMaskRight.left = Math.round(mrmr);
					_currRectMaskBottom.top = Math.round(mrmb);

					_currRectMaskLeft.top = Math.round(mrmt);
					_currRectMaskRight.top = Math.round(mrmt);
					_currRectMaskLeft.bottom = Math.round(mrmb);
					_currRectMaskRight.bottom = Math.round(mrmb);
				}
			} else {
				stopAnimation(false);
			}
		}
	}

	/**
	 * While idle, each frame snaps the page and every keyframe to the end state, so a direct
	 * change to _endPageAnimation (a drag, for example) shows on the next draw without an
	 * animation.
	 */
	protected void updatePagePosition() {
		_page.x = _endPageAnimation.x;
		_page.y = _endPageAnimation.y;
		_page.zoom = _endPageAnimation.zoom;

		_startPageAnimation.x = _currPageAnimation.x = _endPageAnimation.x;
		_startPageAnimation.y = _currPageAnimation.y = _endPageAnimation.y;
		_startPageAnimation.zoom = _currPageAnimation.zoom = _endPageAnimation.zoom;

		if (_isDisplayMask) {
			_startRectMaskLeft.right = _currRectMaskLeft.right = _endRectMaskLeft.right;
			_startRectMaskTop.bottom = _currRectMaskTop.bottom = _endRectMaskTop.bottom;
			_startRectMaskRight.left = _currRectMaskRight.left = _endRectMaskRight.left;
			_startRectMaskBottom.top = _currRectMaskBottom.top = _endRectMaskBottom.top;

			_startRectMaskLeft.top = _currRectMaskLeft.top = _endRectMaskLeft.top;
			_startRectMaskRight.top = _currRectMaskRight.top = _endRectMaskRight.top;
			_startRectMaskLeft.bottom = _currRectMaskLeft.bottom = _endRectMaskLeft.bottom;
			_startRectMaskRight.bottom = _currRectMaskRight.bottom = _endRectMaskRight.bottom;
		}
	}

	/**
	 * Steps the animation or snaps the page, draws the page, then either the masks and shot
	 * borders (guided) or the page-turn arrows (free), then the info sprite. It keeps invalidating
	 * while an animation or a sprite is still running. Once idle after a slide or fade-out, it
	 * starts one page load.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if (_page != null && !firstDraw) {
			boolean isWaitDisplayed = false;
			if (_isAnimationRunning) {
				updateAnimation(System.currentTimeMillis() - _startTime);
			} else {
				updatePagePosition();
			}

			_page.draw(canvas);
			if (!_isModeFreeNavigation) {
				if (_isDisplayMask) {
					canvas.drawRect(_currRectMaskTop, _maskPaint);
					canvas.drawRect(_currRectMaskBottom, _maskPaint);
					canvas.drawRect(_currRectMaskLeft, _maskPaint);
					canvas.drawRect(_currRectMaskRight,_maskPaint);

					// The condition reduces to shot navigation being on with no current shot, the
					// case where scene mode chose to show clickable shot borders.
					if ((!_comicNavigation.isShotNavigation() || _comicNavigation.getCurrentShot() == null) && _comicNavigation.isShotNavigation()) {
						for (AFShotBorderSprite child : _shotsDrawing) {
							isWaitDisplayed = child.draw(canvas) || isWaitDisplayed;
						}
					}
				}
			} else {
				// FLECHES
				if (isBackOnePage) {
					canvas.drawBitmap(_leftArrow, 5, (getBoundsScreen().height() - _leftArrow.getHeight()) / 2, null);
				}
				if (isForwarOnePage) {
					canvas.drawBitmap(_rightArrow, getBoundsScreen().width() - _rightArrow.getWidth()-5, (getBoundsScreen().height() - _rightArrow.getHeight()) / 2, null);
				}
			}


			/*
			 * Information
			 */

			isWaitDisplayed = _informationMode.draw(canvas) || isWaitDisplayed;
			_numberOfFrames++;
			if (_isAnimationRunning || isWaitDisplayed) {
				this.invalidate();
			}
			else {
				if (_animationTag == ANIMATION_TAG_FORWARDPAGE || _animationTag == ANIMATION_TAG_BACKPAGE || _animationTag == ANIMATION_TAG_CHANGEPAGEFADEOUT) {
					if (!_isPageLoading) {
						loadPage(true);
					}
				}
			}
		}
		// Before the first page the wait sprite animates alone; its draw returns true while it
		// still needs frames.
		if (firstDraw) {
			if (_waitSprite.draw(canvas)) {
				this.invalidate();
			}
		}
	}

    /**
     * True when no page sprite exists, it holds no bitmap, or its bitmap has been recycled.
     */
    public boolean isReleasedMemoryPage() {
        return _page == null || _page.getBitmap() == null || _page.getBitmap().isRecycled();
    }

    /**
     * Free mode reloads the page at the same position and total zoom through _startPagePosition.
     * Guided mode only sets the fade-out tag without running an animation, so onDraw's idle branch
     * starts the load on the next frame.
     */
    public void loadPageIfReleased(){
        if (isPlayerReady() && isReleasedMemoryPage()) {
            stopAnimation(true);
            if (isModeFreeNavigation()) {
                _startPagePosition = new PageAnimation(getXInFreeNavigation(), getYInFreeNavigation(), getZoomInFreeNavigation());
                _animationTag = ANIMATION_TAG_LOADING_FREENAVIGATION;
                loadPage(true);
            } else {
                _isDisplayMask = false;
                _animationTag = ANIMATION_TAG_CHANGEPAGEFADEOUT;
                invalidate();
            }
        }
    }

	/**
	 * The old bitmap is recycled and a collection requested before decoding, so two full pages are
	 * not held at once. The file name comes from the navigation model's current page, read again
	 * when the task runs.
	 */
	public void loadPage(final boolean displayFirstPage) {
		_isPageLoading = true;
		stopAnimation(false);
        AFPlayerUtils.logHeap(this.getClass());
		if (_page != null) {
            _page.recycleBitmap();
		}
		System.gc();
        AFPlayerUtils.logHeap(this.getClass());
		Log.e("PlayerView", _dirPathComic + _comicNavigation.getCurrentPageReference().getFileName());
		Log.e("PlayerView", "USER:"+AFGlobalConstantsPlayer.userID);

		new LoadPageThread(displayFirstPage).execute();
	}

	/**
	 * Decodes off the UI thread and hands the bitmap, or a status code, back on the UI thread
	 * through onPostExecute.
	 */
	private class LoadPageThread extends AsyncTask<Void, Integer, Bitmap> {

	    /**
	     * When loadImage returns null the status stays DECODE_INIT. BitmapFactory returns null
	     * rather than throwing for data it cannot decode, which leaves DECODE_SUCCESS with a null
	     * bitmap. Both cases take the non-memory error path.
	     */
	    public static final int DECODE_ERROR = -1;
	    public static final int DECODE_INIT = 0;
	    public static final int DECODE_SUCCESS = 1;
	    public static final int DECODE_OUT_OF_MEMORY = -2;

	    private boolean _replacePage;
	    private int _statusDecode;

	    public LoadPageThread(boolean replacePage) {
	        _replacePage = replacePage;
	        _statusDecode = DECODE_INIT;
	    }

	    @Override
	    protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            byte[] imageData = AFPlayerUtils.loadImage(_dirPathComic + _comicNavigation.getCurrentPageReference().getFileName(), AFGlobalConstantsPlayer.userID, AFGlobalConstantsPlayer.isDRMActivated);

	        if (imageData != null) {
	            try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Gives the decoder its own 16 KB scratch buffer for this call.
                    options.inTempStorage = new byte[16 * 1024];
	                bitmap = BitmapFactory.decodeByteArray(imageData,0, imageData.length, options);
	                _statusDecode = DECODE_SUCCESS;
	            } catch (OutOfMemoryError e) {
	                _statusDecode = DECODE_OUT_OF_MEMORY;
	            } catch (Exception e) {
	                _statusDecode = DECODE_ERROR;
	            }
	        }
	        return bitmap;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... values) {
	    }

	    @Override
	    protected void onPostExecute(Bitmap result) {
	        if (result != null) {
                // The new sprite replaces _page on the UI thread before the listener positions it.
                _page = new AFPageSprite(result);
	            if (onLoadPageListener != null) {
	                onLoadPageListener.pageLoadedWithSuccess(_replacePage);
	            }
	        } else {
	            if (onLoadPageListener != null) {
	                onLoadPageListener.pageLoadedWithError(_statusDecode);
	            }
	        }
	    }
	}

	/*
	 * Callback for AFLoadPageListener
	 */
	@Override
	public void pageLoadedWithSuccess(boolean isDisplayFirstPage) {
		// A pending free-navigation start position is applied as the end state; otherwise
		// calculateBeginPagePosition picks the entry animation. Clearing firstDraw turns on
		// drawing and gestures, and _isPlayerStarted lets onComicNavigationChanged react from now
		// on.
		_loadingGuidedNav.setVisibility(View.GONE);
		if (isDisplayFirstPage) {
			if(_startPagePosition != null) {
				Log.e("PlayerMainFrame", "_startPagePosition.x + ");
				_endPageAnimation.x = _startPagePosition.x;
				_endPageAnimation.y = _startPagePosition.y;
				_endPageAnimation.zoom = _startPagePosition.zoom;
				_startPagePosition = null;
			} else {
				Log.e("PlayerMainFrame", "calculateBeginPagePosition()");
				calculateBeginPagePosition();
			}
		}
		_isPageLoading = false;
		if (firstDraw) {
			firstDraw = false;
			_isPlayerStarted = true;
		}
		invalidate();

        AFPlayerUtils.logHeap(this.getClass());
    }

    /**
     * Out of memory ends the activity through a dialog. Any other failure moves the model one more
     * page in the current reading direction, so an unreadable page is passed over in the direction
     * of travel.
     */
    @Override
    public void pageLoadedWithError(int statusDecode) {
        if (statusDecode == LoadPageThread.DECODE_OUT_OF_MEMORY) {
            showOutOfMemoryDialog();
        } else {
            _isPageLoading = false;
            if (_comicNavigation.getDirectionReading() == DirectionReading.Back) {
                _comicNavigation.backOnePage();
            }
            if (_comicNavigation.getDirectionReading() == DirectionReading.Forward) {
                _comicNavigation.forwardOnePage();
            }
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its button finishes the host, so the
     * view's context must be an Activity for the cast to work.
     */
    private void showOutOfMemoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_error_title"));
        builder.setMessage(AFLocalizedStrings.getInstance().getString("error_messages_outofmemory"));
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    ((Activity) getContext()).finish();
               }
        });
        builder.create().show();
    }

	/**
	 * Guided mode restores the mask setting, computes the camera target without animation, places
	 * the page there at once and fades it in. Free mode places the page off screen on the side it
	 * enters from, keeping _currentZoom, and slides it in. Example: screen 800, page 600 at zoom 1
	 * going forward starts at x 1400 and ends centred at 100 after clamping.
	 */
	public void calculateBeginPagePosition() {
		if (!isModeFreeNavigation()) {
			_isDisplayMask = _isDisplayMaskLast;

			this.adjustCameraPlayer(false);

			_page.x = _endPageAnimation.x;
			_page.y = _endPageAnimation.y;
			_page.zoom = _endPageAnimation.zoom;

			_startPageAnimation.x = _currPageAnimation.x = _endPageAnimation.x;
			_startPageAnimation.y = _currPageAnimation.y = _endPageAnimation.y;
			_startPageAnimation.zoom = _currPageAnimation.zoom = _endPageAnimation.zoom;

			startAnimation(ANIMATION_TAG_CHANGEPAGEFADEIN);
		} else {
			Rect screen = getBoundsScreen();

			/*
			 * DEFINE FINISH POSITION
			 */
			_page.zoom = _currentZoom;

			// The tag still names the slide that removed the previous page, because stopAnimation
			// leaves the slide tags unchanged.
			if (_animationTag == ANIMATION_TAG_BACKPAGE) {
				_page.x = 0 - _page.width * _currentZoom;
			} else {
				_page.x = screen.width() + _page.width * _currentZoom;
			}

			if (_page.height * _currentZoom >= screen.height()) {
				_page.y = 0;
			} else {
				_page.y = (screen.height() - _page.height * _currentZoom) / 2;
			}

			_startPageAnimation.x = _page.x;
			_startPageAnimation.y = _page.y;
			_startPageAnimation.zoom = _page.zoom;

			_endPageAnimation.x = 0;
			_endPageAnimation.y = _page.y;
			_endPageAnimation.zoom = _currentZoom;
			limitPagePosition(_startPageAnimation.x, _startPageAnimation.y, _startPageAnimation.zoom, 0, 0, false);

			startAnimation(ANIMATION_TAG_CHANGEPAGE);
		}
	}

	// / ADJUST CAMERA PLAYER
	/*
	 * Check the reel bounds of the current shot or scene, then center it in
	 * the screen.
	 */
	public void adjustCameraPlayer(boolean animation) {
		// Sets the end keyframe so that the current shot, or else scene, is centred and framed by
		// the mask. If it fits at the current zoom, neighbours in the reading direction are merged
		// while their union still fits, moving the landmark along; if not, the zoom is lowered
		// until it fits alone. When framing a scene requires zooming out by more than a quarter,
		// shot navigation is switched on and borders are collected for shots that would gain more
		// than 0.25 zoom.
		float newZoom = _currentZoom;
		Point newCenterPlayer = null;
		if (_comicNavigation.isShotNavigation() && _comicNavigation.getCurrentShot() != null) {
			AveShot shot = _comicNavigation.getCurrentShot();
			AveScene scene = _comicNavigation.getCurrentScene();
			AvePage page = _comicNavigation.getCurrentPage();

			Rect reelBounds = AFCameraUtil.getReelBoundsShot(shot, scene, page,	newZoom);
			mergeBoundsShot = new Rect(reelBounds);
			_comicNavigation.setLandmarkShot(_comicNavigation.getCurrentShot());

			if ((reelBounds.width() <= getBoundsScreen().width()) && (reelBounds.height() <= getBoundsScreen().height())) {
				boolean canMerge = true;
				while (canMerge) {
					AveShot nextShot = null;
					AveShot previousShot = null;

					nextShot = _comicNavigation.getCurrentScene().getNextShot(_comicNavigation.getLandmarkShot().getShotID());
					previousShot = _comicNavigation.getCurrentScene().getPreviousShot(_comicNavigation.getLandmarkShot().getShotID());

					// && binds tighter than ||, so this reads: a next shot exists while reading
					// forward, or a previous shot exists while reading back.
					if ((nextShot != null) && (_comicNavigation.getDirectionReading() == DirectionReading.Forward) || ((previousShot != null) && (_comicNavigation.getDirectionReading() == DirectionReading.Back))) {
						if (_comicNavigation.getDirectionReading() != DirectionReading.Forward) {
							nextShot = previousShot;
						}
						Rect reelBoundsNewShot = AFCameraUtil.getReelBoundsShot(nextShot,	_comicNavigation.getCurrentScene(),_comicNavigation.getCurrentPage(), newZoom);
						Rect reelBoundsMerge = new Rect(mergeBoundsShot);
						reelBoundsMerge.union(reelBoundsNewShot);

						if ((reelBoundsMerge.width() <= getBoundsScreen().width()) && (reelBoundsMerge.height() <= getBoundsScreen().height())) {
							mergeBoundsShot = new Rect(reelBoundsMerge);
							_comicNavigation.setLandmarkShot(nextShot);
						} else {
							canMerge = false;
						}
					} else {
						canMerge = false;
					}
				}
			} else {
				newZoom = AFCameraUtil.determineZoomBoundsShotInScreen(_comicNavigation.getCurrentShot(), _comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(),	getBoundsScreen(), _currentZoom);
				reelBounds = AFCameraUtil.getReelBoundsShot(_comicNavigation.getCurrentShot(), _comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), newZoom);
				mergeBoundsShot = new Rect(reelBounds);
			}
		} else {
			AveScene scene = _comicNavigation.getCurrentScene();
			AvePage page = _comicNavigation.getCurrentPage();

			Rect reelBounds = AFCameraUtil.getReelBoundsScene(scene, page, newZoom);
			mergeBoundsScene = new Rect(reelBounds);
			_comicNavigation.setLandmarkScene(_comicNavigation.getCurrentScene());
			_comicNavigation.setShotNavigation(false);
			_shotsDrawing.clear();

			if ((reelBounds.width() <= getBoundsScreen().width()) && (reelBounds.height() <= getBoundsScreen().height())) {
				boolean canMerge = true;

				while (canMerge) {
					AveScene nextScene = null;
					AveScene previousScene = null;

					nextScene = _comicNavigation.getCurrentPage().getNextScene(_comicNavigation.getLandmarkScene().getSceneID());
					previousScene = _comicNavigation.getCurrentPage().getPreviousScene(_comicNavigation.getLandmarkScene().getSceneID());

					if ((nextScene != null) && (_comicNavigation.getDirectionReading() == DirectionReading.Forward) || ((previousScene != null) && (_comicNavigation.getDirectionReading() == DirectionReading.Back))) {

						if (_comicNavigation.getDirectionReading() != DirectionReading.Forward) {
							nextScene = previousScene;
						}

						Rect reelBoundsNewScene = AFCameraUtil.getReelBoundsScene(nextScene, _comicNavigation.getCurrentPage(), newZoom);

						Rect reelBoundsMerge = new Rect(mergeBoundsScene);
						reelBoundsMerge.union(reelBoundsNewScene);

						if ((reelBoundsMerge.width() <= getBoundsScreen().width()) && (reelBoundsMerge.height() <= getBoundsScreen().height())) {
							mergeBoundsScene = new Rect(reelBoundsMerge);
							_comicNavigation.setLandmarkScene(nextScene);
						} else {
							canMerge = false;
						}
					} else {
						canMerge = false;
					}
				}
			} else {
				newZoom = AFCameraUtil.determineZoomBoundsSceneInScreen(_comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), getBoundsScreen(), _currentZoom);

				reelBounds = AFCameraUtil.getReelBoundsScene(_comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), newZoom);
				mergeBoundsScene = new Rect(reelBounds);

				// Example: at _currentZoom 1.0 the threshold is 0.75, so a fitted zoom of 0.6
				// counts as zoomed out too far and shot borders are considered.
				if (newZoom < (_currentZoom - (_currentZoom * 1.0f / 4.0f))) {
					Rect _objectPage = new Rect(0, 0, this._page.width, this._page.height);
					Point cameraOffset = AFCameraUtil.centerCameraPlayer(mergeBoundsScene, getBoundsScreen(), _objectPage, newZoom);

					for (AveShot child : _comicNavigation.getCurrentScene().getShots()) {
						Rect reelBoundsShot = AFCameraUtil.getReelBoundsShot(child, _comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), newZoom);
						reelBoundsShot.left-=cameraOffset.x;
						reelBoundsShot.top-=cameraOffset.y;
						reelBoundsShot.right-=cameraOffset.x;
						reelBoundsShot.bottom-=cameraOffset.y;

						double newZoomMax = AFCameraUtil.determineZoomBoundsShotInScreen(child, _comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), getBoundsScreen(), _currentZoom);
						// Shots whose bounds are exactly (0, 0, 1, 1) get no border.
						if ((child.getShotBounds().left != 0) || (child.getShotBounds().top != 0) || (child.getShotBounds().right != 1) || (child.getShotBounds().bottom != 1)) {
							if (newZoomMax - newZoom > 0.25) {
								_comicNavigation.setShotNavigation(true);
								_shotsDrawing.add(new AFShotBorderSprite(reelBoundsShot));
							}
						}
					}
				}
			}
		}

		if (_comicNavigation.isShotNavigation() && _comicNavigation.getCurrentShot() != null) {
			/*
			 * SHOT NAVIGATION
			 */

			Rect _objectPage = new Rect(0, 0, _page.width, _page.height);
			// In shot mode the mask still frames the whole current scene, moved by the shot's
			// camera offset, not the shot alone.
			newCenterPlayer = AFCameraUtil.centerCameraPlayer2(mergeBoundsShot, _lastMergeBoundsScene, getBoundsScreen(), _objectPage, newZoom, lastCurrentZoom);

			currentMergeBoundsShot = new Rect(mergeBoundsShot);
			currentMergeBoundsShot.left-=newCenterPlayer.x;
			currentMergeBoundsShot.top-=newCenterPlayer.y;
			currentMergeBoundsShot.right-=newCenterPlayer.x;
			currentMergeBoundsShot.bottom-=newCenterPlayer.y;

			currentMergeBoundsScene = AFCameraUtil.getReelBoundsScene(_comicNavigation.getCurrentScene(), _comicNavigation.getCurrentPage(), newZoom);
			currentMergeBoundsScene.left-=newCenterPlayer.x;
			currentMergeBoundsScene.top-=newCenterPlayer.y;
			currentMergeBoundsScene.right-=newCenterPlayer.x;
			currentMergeBoundsScene.bottom-=newCenterPlayer.y;

			generateMask(currentMergeBoundsScene);
		} else {
			/*
			 * SCENE NAVIGATION
			 */

			Rect _objectPage = new Rect(0, 0, _page.width, _page.height);
			newCenterPlayer = AFCameraUtil.centerCameraPlayer(mergeBoundsScene, getBoundsScreen(),	_objectPage, newZoom);

			_lastMergeBoundsScene = new Rect(mergeBoundsScene);

			currentMergeBoundsScene = new Rect(mergeBoundsScene);
			currentMergeBoundsScene.left-=newCenterPlayer.x;
			currentMergeBoundsScene.top-=newCenterPlayer.y;
			currentMergeBoundsScene.right-=newCenterPlayer.x;
			currentMergeBoundsScene.bottom-=newCenterPlayer.y;

			generateMask(currentMergeBoundsScene);
			lastCurrentZoom = newZoom;
		}

		// The page is drawn at its offset, so the camera offset is negated to become the page
		// position.
		_endPageAnimation.x = -newCenterPlayer.x;
		_endPageAnimation.y = -newCenterPlayer.y;
		_endPageAnimation.zoom = newZoom;

		if (animation) {
			_startPageAnimation.x = _page.x;
			_startPageAnimation.y = _page.y;
			_startPageAnimation.zoom = _page.zoom;
			_transition = BDTransitionEasing.AFAveEasingInOutQuad;
			startAnimation(ANIMATION_TAG_MOVE);
		} else {
			// Without animation, borders show at once; with animation they show when the move
			// animation stops.
			for (AFShotBorderSprite child : _shotsDrawing) {
				child.display();
			}
		}
	}

	/**
	 * Start rects copy the current masks; the end rects surround the given screen-space area, and
	 * current is set to end, so an unanimated call shows the final mask straight away. Example:
	 * screen 800x1200, area (100,200)-(700,900): top 0..200 and bottom 900..1200 span the full
	 * width, left is x 0..100 and right x 700..800, both between y 200 and 900.
	 */
	private void generateMask(Rect scene) {
		_startRectMaskTop = new Rect(_currRectMaskTop);
		_startRectMaskBottom = new Rect(_currRectMaskBottom);
		_startRectMaskLeft = new Rect(_currRectMaskLeft);
		_startRectMaskRight = new Rect(_currRectMaskRight);

		Rect screen = getBoundsScreen();

		_endRectMaskTop.left = 0;
		_endRectMaskTop.top = 0;
		_endRectMaskTop.right = screen.width();
		_endRectMaskTop.bottom = scene.top;

		_endRectMaskBottom.left = 0;
		_endRectMaskBottom.top = scene.bottom;
		_endRectMaskBottom.right = screen.width();
		_endRectMaskBottom.bottom = screen.height();

		_endRectMaskLeft.left = 0;
		_endRectMaskLeft.top = scene.top;
		_endRectMaskLeft.right = scene.left;
		_endRectMaskLeft.bottom = scene.bottom;

		_endRectMaskRight.left = scene.right;
		_endRectMaskRight.top = scene.top;
		_endRectMaskRight.right = screen.width();
		_endRectMaskRight.bottom = scene.bottom;

		_currRectMaskTop = new Rect(_endRectMaskTop);
		_currRectMaskBottom = new Rect(_endRectMaskBottom);
		_currRectMaskLeft = new Rect(_endRectMaskLeft);
		_currRectMaskRight = new Rect(_endRectMaskRight);
	}

	// *******************//
	// REEL FUNCTIONS
	// *******************//

	public Rect getBoundsScreen() {
		// Built from the view's position in its parent, so its left and top are offsets; only
		// width() and height() are used by this class.
		return new Rect(getLeft(), getTop(), getRight(), getBottom());
	}

	// ******************//
	// USER INTERACTIONS
	// ******************//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With trackball input enabled, left and right move one scene back or forward; the key is
		// always passed on to the superclass as well.
		if (_isTrackballActivate) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				_comicNavigation.backOneScene();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				_comicNavigation.forwardOneScene();
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every event goes to the gesture detector first. On finger-up in free mode, a scroll or fling
	 * that armed a page-turn flag turns the page and clears both flags; if nothing is animating,
	 * an out-of-bounds page is then animated back into bounds. Returning true keeps the following
	 * events of the gesture coming.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        _gestureDetector.onTouchEvent(event);
        if (isGestureAllowed()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (isModeFreeNavigation()) {
                        if (_playerGesture.getLastGestureAction() == AFPlayerGesture.GestureAction.Fling || _playerGesture.getLastGestureAction() == AFPlayerGesture.GestureAction.Scroll) {
                            if (isBackOnePage) {
                                _comicNavigation.backOnePage();
                            } else if (isForwarOnePage) {
                                _comicNavigation.forwardOnePage();
                            }
                        }

                        isBackOnePage = false;
                        isForwarOnePage = false;
                        invalidate();
                    }


                    if (isModeFreeNavigation() && !_isAnimationRunning) {
                        if (limitPagePosition(_endPageAnimation.x, _endPageAnimation.y, _endPageAnimation.zoom, 0, 0, false)) {
                            startAnimation(ANIMATION_TAG_OTHER);
                            invalidate();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

	/*
	 * Callback for AFComicNavigationListener
	 */
	@Override
	public void onComicNavigationChanged(AFComicNavigationChangedEvent event) {
		// Ignored until the first page has been shown. Guided mode freezes the current position,
		// then either changes page or re-aims the camera within the page; free mode treats every
		// navigation change as a page change.
		if (_isPlayerStarted) {
			if (!isModeFreeNavigation()) {
				stopAnimation(true);
				if (_comicNavigation.isPageChanged()) {
					animationChangePage(event.getDirectionReading());
				} else {
					adjustCameraPlayer(true);
					invalidate();
				}
			} else {
				animationChangePage(event.getDirectionReading());
			}
		}
	}
}
