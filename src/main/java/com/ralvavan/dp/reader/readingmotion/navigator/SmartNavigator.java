package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.readingmotion.OnReadingMotionChangedListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionAnimationMultipleListener;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartNavigator implements INavigator, Cloneable {

    public static final int NO_INDEX = -1;

	private static final String LOG_TAG = "SmartNavigator";

	protected final static Constants.Rect FOCUS_ITEM_MARGIN = new Constants.Rect(-0.002, -0.002, 0.004, 0.004);
	protected static final double DEFAULT_USER_ZOOM = 2.0;
	public static float ZOOM_MAX_LIMIT = 1.0f;
	protected static float ZOOM_STEP = 0.4f;
	protected static float ZOOM_MIN_LIMIT = 1.0f;
	protected final float _scaleDelta = 0.95f;

	// reading motion candidates
	private List<ReadingMotion> _readingMotions;

	// current values
	private LayoutContainer _currentContainer;
	private ReadingMotion _currentRM;
	private ReadingZone _currentRZ;
	private List<ReadingZone> _currentReadingZonesMerged;
	protected double _userZoom = DEFAULT_USER_ZOOM;
	protected double _currentScaleZoneRelative = DEFAULT_USER_ZOOM;

	// last values
	private ReadingMotion _lastRM;
	private ReadingZone _lastRZ;

	/**
	 * flag indicates if the navigator is running or not
	 */
	protected boolean _isRunning = false;

	/**
	 * flag indicates if the zoom should be handled
	 */
	protected boolean _zoomInEnable = false;

	protected boolean _applicationOnPause = false;

	/**
	 * Reference to the readerView
	 */
	private ReaderView _readerView;

	/**
	 * Reference to the NavigationManager
	 */
	protected INavigationManager _manager;

	/**
	 * Listener to know which is the current reading motion
	 */
	private OnReadingMotionChangedListener _onRMChangedListener;
	private boolean _isMaskEnabled = false;

	// animation
	private ReadingMotionAnimationMultipleListener _readingMotionAnimationMultipleListener;
	private boolean _isAnimationRunning = false;

	/**
	 * Get a boolean which indicate if the guided reading must show a mask
	 *
	 * @return boolean True if the auto reading display a mask, else False.
	 */
	@Override
	public boolean isMaskEnabled() {
		return _isMaskEnabled;
	}

	/**
	 * Set a boolean indicating if the Navigator  must show a mask
	 *
	 * @param pIsMaskEnabled
	 */
	protected void setMaskEnabled(boolean pIsMaskEnabled) {
		_isMaskEnabled = pIsMaskEnabled;
	}

	@Override
	public void toggleMask() {
		_isMaskEnabled = !isMaskEnabled();
	}

	@Override
	public List<ReadingMotion> getReadingMotions() {
		return _readingMotions;
	}

	@Override
	public void setReadingMotions(List<ReadingMotion> pReadingMotions) {
		_readingMotions = pReadingMotions;
	}

	public OnReadingMotionChangedListener getOnReadingMotionChangedListener() {
		return _onRMChangedListener;
	}

	public void setOnReadingMotionChangedListener(OnReadingMotionChangedListener pOnRMChangedListener) {
		_onRMChangedListener = pOnRMChangedListener;
	}

	/**
	 * Instantiate the ReadingMotionAnimationMultipleListener
	 *
	 */
	protected void setReadingMotionAnimationMultipleListener() {
		// The listener is created only once and only when a ReaderView exists. Its end and stop
		// callbacks clear the running-animation state and unlock orientation.
		if (_readingMotionAnimationMultipleListener == null && _readerView != null) {
			_readingMotionAnimationMultipleListener = new ReadingMotionAnimationMultipleListener(_readerView.getContext(),
					_readerView) {
				@Override
				public void onAnimationMultipleEnded(Object pStatus) {
					super.onAnimationMultipleEnded(pStatus);
					SmartNavigator.this.performAnimationRunning(false);
				}

				@Override
				public void onAnimationMultipleStopped(Object pStatus) {
					super.onAnimationMultipleStopped(pStatus);
					SmartNavigator.this.performAnimationRunning(false);
				}
			};
		}
	}

	/**
	 * Get a reference on the readerView
	 *
	 * @return ReaderView
	 */
	@Override
	public ReaderView getReaderView() {
		return _readerView;
	}

	/**
	 * Set the readerView to the Navigator
	 *
	 * @param pReaderView (ReaderView)
	 */
	@Override
	public void setReaderView(ReaderView pReaderView) {
		_readerView = pReaderView;
	}

	/**
	 * Get a reference of the current LayoutContainer
	 *
	 * @return LayoutContainer
	 */
	@Override
	public LayoutContainer getCurrentLayoutContainer() {
		return _currentContainer;
	}

	/**
	 * Set a reference to the current LayoutContainer
	 *
	 * @param pCurrentLayoutContainer (LayoutContainer)
	 */
	@Override
	public void setCurrentLayoutContainer(LayoutContainer pCurrentLayoutContainer) {
		_currentContainer = pCurrentLayoutContainer;
	}

	@Override
	public ReadingMotion getCurrentRM() {
		return _currentRM;
	}

	@Override
	public void setCurrentRM(ReadingMotion pCurrentRM) {
		_currentRM = pCurrentRM;
	}

	@Override
	public ReadingMotion getLastRM() {
		return _lastRM;
	}

	@Override
	public void setLastRM(ReadingMotion pLastRM) {
		_lastRM = pLastRM;
	}

	@Override
	public ReadingZone getCurrentRZ() {
		return _currentRZ;
	}

	public void setCurrentRZ(ReadingZone pCurrentRZ) {
		_currentRZ = pCurrentRZ;
	}

	public ReadingMotionAnimationMultipleListener getReadingMotionAnimationMultipleListener() {
		return _readingMotionAnimationMultipleListener;
	}

	public void setReadingMotionAnimationMultipleListener(
			ReadingMotionAnimationMultipleListener pReadingMotionAnimationMultipleListener) {
		_readingMotionAnimationMultipleListener = pReadingMotionAnimationMultipleListener;
	}

	/**
	 * Get a reference to the list of "merged" ReadingZone
	 *
	 * @return List<ReadingZone>
	 */
	@Override
	public List<ReadingZone> getCurrentReadingZonesMerged() {
		return _currentReadingZonesMerged;
	}

	public void setCurrentReadingZonesMerged(List<ReadingZone> pCurrentReadingZonesMerged) {
		_currentReadingZonesMerged = pCurrentReadingZonesMerged;
	}

	public ReadingZone getLastRZ() {
		return _lastRZ;
	}

	public void setLastRZ(ReadingZone pLastRZ) {
		_lastRZ = pLastRZ;
	}

	/**
	 * Initialize all values of the navigator
	 */
	public void initialize() {

		performAnimationRunning(false);
		setIsRunning(false);

		setCurrentLayoutContainer(null);
		// The last and current zones start as empty ReadingZone objects rather than null, while
		// the last motion starts as null.
		setLastRZ(new ReadingZone());
		setCurrentRZ(new ReadingZone());
		setLastRM(null);

		setMaskEnabled(false);

		_readingMotions = new ArrayList<>();
	}

	@Override
	public void stop(boolean isDestroyed) {
		stop(isDestroyed, null);
	}

	@Override
	public void stop(boolean isDestroyed, GuidedReadingEndOfAnimationListener pListener) {
		// The user zoom goes back to the default. The animation listener is dropped before
		// performAnimationRunning, so that call returns early and orientation is not unlocked
		// here.
		_userZoom = DEFAULT_USER_ZOOM;

		setCurrentLayoutContainer(null);
		setCurrentRZ(null);
		setCurrentRM(null);

		_readingMotionAnimationMultipleListener = null;

		setIsRunning(false);
		performAnimationRunning(false);
	}

	@Override
	public void initializeNavigation(@NonNull LayoutContainer pLayoutContainer, Constants.Point pOffsetPage, int pPageIndex) {
		// The manager must be set before this call; its bottom offset is pushed to the container
		// so the fit-zoom computations account for it.
		pLayoutContainer.setBottomOffset(_manager.getBottomOffset());

		setReadingMotionAnimationMultipleListener();
	}

	@Override
	public INavigationManager getNavigationManager() {
		return _manager;
	}

	@Override
	public void setNavigationManager(INavigationManager pNavigationManager) {
		_manager = pNavigationManager;
	}

	@Override
	public boolean isRunning() {
		return getIsRunning();
	}

	@Override
	public boolean isAnimationRunning() {
		return getIsAnimationRunning();
	}

	/**
	 * Set if an animation is running in the navigator
	 *
	 * @param pIsAnimationRunning
	 */
	protected void setAnimationRunning(boolean pIsAnimationRunning) {
		_isAnimationRunning = pIsAnimationRunning;
	}

	/**
	 * Get a flag indicating if the navigator is running or not
	 *
	 * @return
	 */
	protected boolean getIsRunning() {
		return _isRunning;
	}

	protected void setIsRunning(boolean pIsRunning) {
		_isRunning = pIsRunning;
	}

	/**
	 * Allows to perform specific things while an animation is running
	 *
	 * @param pIsAnimationRunning flag indicating if there is an animation running
	 */
	protected void performAnimationRunning(boolean pIsAnimationRunning) {
		// Nothing happens, not even the flag update, until
		// setReadingMotionAnimationMultipleListener has created the listener. For this reason the
		// calls in initialize and stop have no effect once the listener is null.
		if (_readingMotionAnimationMultipleListener == null) {
			return;
		}

		setAnimationRunning(pIsAnimationRunning);

		if (getReaderView() == null) {
			return;
		}
		// Orientation stays locked while an animation runs. Ending it also reactivates the
		// EventWellLayout, presumably so touch events are handled again.
		if (_isAnimationRunning) {
			getReaderView().lockCurrentOrientation();
		} else {
			EventWellLayout.getInstance(getReaderView().getContext()).activate();
			getReaderView().unlockCurrentOrientation();
		}
	}

	/**
	 * Get a flag indicating if there is an animation running or not
	 *
	 * @return
	 */
	protected boolean getIsAnimationRunning() {
		return _isAnimationRunning;
	}

    @Override
    public void initializeScaleReference(double pScaleFit) {
	    _userZoom = pScaleFit;
    }

    /**
	 * Indicates if the current zoom could be increased
	 *
	 * @return
	 */
	@Override
	public boolean isAvailableIncreaseZoom() {
		// A zoom-in step is allowed only while running, only when _zoomInEnable was set by a
		// merge, and only when one step stays strictly below ZOOM_MAX_LIMIT.
		if (isRunning() && _userZoom + ZOOM_STEP < ZOOM_MAX_LIMIT && _zoomInEnable) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates if the current zoom could be decrease
	 *
	 * @return
	 */
	@Override
	public boolean isAvailableDecreaseZoom() {
		if (isRunning() && _userZoom - ZOOM_STEP > ZOOM_MIN_LIMIT) {
			return true;
		}
		return false;
	}

	/**
	 * Check the page changement
	 *
	 * @param pRMNextBegin
	 * @param pCurrentRM
	 */
	public boolean checkChangedPage(ReadingMotion pRMNextBegin, ReadingMotion pCurrentRM) {
		// The result is true only when both motions and both page IDs are non-null and the IDs
		// differ; any null counts as no page change.
		return ((pCurrentRM != null && pRMNextBegin != null)
				&& (pRMNextBegin.getPageID() != null && pCurrentRM.getPageID() != null) && !pRMNextBegin.getPageID()
				.equals(pCurrentRM.getPageID()));
	}

	/**
	 * Check if the zoom value is sufficient to counter any cropping by the bottom offset
	 *
	 * @param pRect
	 * @param pScale
	 * @return
	 */
	protected double checkZoomForRec(Constants.Rect pRect, double pScale) {

		if (getCurrentLayoutContainer() != null) {
			// Navigation Layout bounds
			Constants.Size layoutSize = getCurrentLayoutContainer().getParentBounds().size;
			double originalLayoutContainerWidth = layoutSize.width;
			double originalLayoutContainerHeight = layoutSize.height;
			// The bottom offset is removed from the usable height, so a rect that fits the full
			// parent can still be cropped. For example, with a 1000-high parent and a 100 offset,
			// only 900 is available.
			originalLayoutContainerHeight -= getCurrentLayoutContainer().getBottomOffset();

			Constants.Size zoomableLayout = getCurrentLayoutContainer().getOriginalSize();
			double rectWidth = pRect.size.width;
			// Rect sizes are fractions of the zoomable layout, so they become pixels by
			// multiplying by its original size and then by the candidate scale.
			rectWidth *= zoomableLayout.width;
			rectWidth *= pScale;

			double rectHeight = pRect.size.height;
			rectHeight *= zoomableLayout.height;
			rectHeight *= pScale;

			if (rectWidth > originalLayoutContainerWidth || rectHeight > originalLayoutContainerHeight) {
				pScale = zoomForRect(pRect);
			}
		} else {
			// Without a layout container there is nothing to measure, so the user zoom is returned
			// unchanged whatever scale was passed in.
			pScale = _userZoom;
		}

		return pScale;
	}

	/**
	 * Compute the zoom for a rectangle
	 *
	 * @param pRect
	 * @return
	 */
	protected double zoomForRect(Constants.Rect pRect) {
		double width, height;

		if (pRect == null || getCurrentLayoutContainer() == null) {
			Log.i(LOG_TAG, "zoomForRect::" + (pRect == null ? "invalid Rect" : "invalid LayoutContainer")
					+ " - returning " + _userZoom);
			return _userZoom;
		}

		Constants.Size size = getCurrentLayoutContainer().getParentBounds().size;
		double eleWidth = size.width;
		double eleHeight = size.height;
		eleHeight -= getCurrentLayoutContainer().getBottomOffset();
		double zoomable_w = getCurrentLayoutContainer().getOriginalSize().width;
		double zoomable_h = getCurrentLayoutContainer().getOriginalSize().height;
		width = pRect.size.width * zoomable_w;
		height = pRect.size.height * zoomable_h;

		double result;

		// Avoid a division by zero
		if (width == 0 || height == 0) {
			Log.i(LOG_TAG, "zoomForRect::" + (width == 0 ? "invalid width" : "invalid height")
					+ " - returning " + _userZoom);
			return _userZoom;
		}

		// The fit zoom is the smaller of the width and height ratios. For example, an 800x900 area
		// and a 400x300 rect give 2.0 and 3.0, so 2.0 is returned.
		result = eleWidth / width;
		double other = eleHeight / height;
		// keep the smaller zoom so the whole rect fits
		if (!(result < other)) {
			result = other;
		}

		return result;
	}

	@Override
	public void animateMoveToReadingZone(ReadingZone pReadingZone) {

		performAnimationRunning(true);
		_isRunning = true;

		// get readingZone Rect
		Constants.Rect readingzone = pReadingZone.getZone();
		Constants.Rect focusedRect = new Constants.Rect(readingzone);
		addMargin(focusedRect);

		// Type "730" raises the user zoom to the container's maximum before the fit check, so
		// checkZoomForRec can only lower it. Unlike the rect variants this call does not
		// null-check getCurrentRM(), so a current reading motion is required here.
		if (getCurrentRM().getType().equals("730")) {
			_userZoom = getCurrentLayoutContainer().getZoomMax();
		}

		// The user zoom is kept unless the margined zone would overflow the visible area at that
		// scale, in which case the fit zoom for the zone is used instead.
		_currentScaleZoneRelative = checkZoomForRec(focusedRect, _userZoom);

		// navigate
		getCurrentLayoutContainer().getAnimationsManager()
				.setAnimationMultipleListener(_readingMotionAnimationMultipleListener);
		getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(focusedRect, _currentScaleZoneRelative);

		performReadingMotionChanged(pReadingZone, focusedRect, _currentScaleZoneRelative);
		performMoveToReadingMotion();
		if (ReaderEngineConstants.DEBUG_GUIDED_READING) {
			getCurrentLayoutContainer().setDebugReadingMotion(focusedRect);
		}
	}

	@Override
	public void animateMoveToRect(Constants.Rect pRect) {
		this.animateMoveToRect(pRect, true);
	}

	@Override
	public void animateMoveToRect(Constants.Rect pRect, boolean animated) {
		performAnimationRunning(true);

		_isRunning = true;

		Constants.Rect focusedRect = new Constants.Rect(pRect);
		addMargin(focusedRect);

		if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
			_userZoom = ZOOM_MAX_LIMIT;
		}

		_currentScaleZoneRelative = zoomForRect(focusedRect);

		// navigate
		getCurrentLayoutContainer().getAnimationsManager()
				.setAnimationMultipleListener(_readingMotionAnimationMultipleListener);
		getCurrentLayoutContainer().getAnimationsManager()
				.startAnimationMoveToRect(focusedRect, _currentScaleZoneRelative, animated);

		performMoveToReadingMotion();
		if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null) {
			getCurrentLayoutContainer().setDebugReadingMotion(focusedRect);
		}
	}

	@Override
	public void animateMoveToRect(Constants.Rect pRect, double pZoom) {

		performAnimationRunning(true);

		_isRunning = true;

		Constants.Rect focusedRect = new Constants.Rect(pRect);
		addMargin(focusedRect);

		if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
			_userZoom = ZOOM_MAX_LIMIT;
		}

		// The requested zoom is only an upper bound; it is lowered if the margined rect would not
		// fit at that zoom.
		_currentScaleZoneRelative = Math.min(pZoom, zoomForRect(focusedRect));

		// navigate
		getCurrentLayoutContainer().getAnimationsManager()
				.setAnimationMultipleListener(_readingMotionAnimationMultipleListener);
		getCurrentLayoutContainer().getAnimationsManager()
				.startAnimationMoveToRect(focusedRect, _currentScaleZoneRelative, false);

		performMoveToReadingMotion();
		if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null) {
			getCurrentLayoutContainer().setDebugReadingMotion(focusedRect);
		}

	}

	@Override
	public void animateZoomToRect(Constants.Rect pRect, double pZoom) {

		performAnimationRunning(true);

		_isRunning = true;

		Constants.Rect focusedRect = new Constants.Rect(pRect);
		addMargin(focusedRect);

		if (getCurrentRM() != null && getCurrentRM().getType().equals("730")) {
			_userZoom = ZOOM_MAX_LIMIT;
		}

		_currentScaleZoneRelative = Math.min(pZoom, zoomForRect(focusedRect));

		// navigate
		getCurrentLayoutContainer().getAnimationsManager()
				.setAnimationMultipleListener(_readingMotionAnimationMultipleListener);
		getCurrentLayoutContainer().getAnimationsManager()
				.startAnimationMoveToRect(focusedRect, _currentScaleZoneRelative, false);

		performMoveToReadingMotion();
		if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null) {
			getCurrentLayoutContainer().setDebugReadingMotion(focusedRect);
		}
	}

	/**
	 * Add a small margin around an Rect
	 *
	 * @param pRect
	 */
	protected void addMargin(Constants.Rect pRect) {

		// The margin grows the rect by 0.002 on each side: the origin moves back by 0.002 and the
		// size grows by 0.004. The rect passed in is changed in place, so callers pass a copy.
		pRect.origin.x += FOCUS_ITEM_MARGIN.origin.x;
		pRect.origin.y += FOCUS_ITEM_MARGIN.origin.y;
		pRect.size.width += FOCUS_ITEM_MARGIN.size.width;
		pRect.size.height += FOCUS_ITEM_MARGIN.size.height;
	}

	@Override
	public void start(LayoutContainer pCurrentLayoutContainer, Object... pParams) {
		// do nothing here
	}

	@Override
	public void animateGoToScene(String pReadingZoneIdentifier, List<ReadingMotion> pReadingMotions) {

		ReadingMotion nextRM = null;
		ReadingZone nextRZ = null;

		// The break exits only the inner loop, so if several motions contain the scene, the last
		// matching one wins.
		for (ReadingMotion rm : pReadingMotions) {
			for (ReadingZone rz : rm.getReadingZones()) {
				if (rz.getSceneID() != null && rz.getSceneID().equals(pReadingZoneIdentifier)) {
					nextRM = rm;
					nextRZ = rz;
					break;
				}
			}
		}
		// set the current reading motion
		setCurrentRM(nextRM);

		// go to scene
        if (nextRZ == null) {
            return;
        }

        if (getReaderView() != null) {
            getReaderView().lockCurrentOrientation();
        }

        // Display next RZ
        animateMoveToReadingZone(nextRZ);
	}

	@Override
	public void animateGoToScene(Constants.Rect pReadingZoneIdentifier) {
		this.animateMoveToRect(pReadingZoneIdentifier);
	}

	/**
	 * Perform a callback for the onMoveToReadingMotion method
	 */
	public void performMoveToReadingMotion() {
		if (_manager != null) {
			_manager.onMoveToReadingMotion();
		}
	}

	/**
	 * Perform a callback for the onReadingZoneChanged method
	 */
	public void performReadingMotionChanged(ReadingZone pCurrentRZ, Constants.Rect pInsetRect, double pZoomOriginal) {
		if (_onRMChangedListener != null) {
			_onRMChangedListener.onReadingZoneChanged(pCurrentRZ, pInsetRect, pZoomOriginal);
		}
	}

	/**
	 * To save the state of the navigator when the application turn on background
	 */
	@Override
	public void onPause() {
		_applicationOnPause = true;
	}

	/**
	 * To save the state of the navigator when the application turn on foreground
	 */
	@Override
	public void onResume() {
		_applicationOnPause = false;
	}

	/**
	 * To be able to clone
	 */
	@Override
	public Object clone() {
		Object result = null;
		try {
			// The shallow copy shares the view, manager and container, so they are cleared on the
			// clone. The motion list is copied, but its elements are shared. Returns null if
			// cloning is not supported.
			result = super.clone();
			if (_currentRM != null) {
				((SmartNavigator) result).setCurrentRM((ReadingMotion) _currentRM.clone());
			}
			if (_lastRM != null) {
				((SmartNavigator) result).setLastRM((ReadingMotion) _lastRM.clone());
			}
			if (_lastRZ != null) {
				((SmartNavigator) result).setLastRZ((ReadingZone) _lastRZ.clone());
			}
			if (_currentRZ != null) {
				((SmartNavigator) result).setCurrentRZ((ReadingZone) _currentRZ.clone());
			}
			if (_readingMotions != null) {
				((SmartNavigator) result).setReadingMotions(new ArrayList<>(_readingMotions));
			}
			((SmartNavigator) result).setCurrentLayoutContainer(null);
			((SmartNavigator) result).setReaderView(null);
			((SmartNavigator) result).setNavigationManager(null);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace(System.err);
		}

		return result;
	}

	/**
	 * To facilitate the debugging of the navigation
	 */
	@Override
	public String toString() {
		String result;
		result = "Navigator(" + this.hashCode() + ") : ";

		if (getCurrentRM() != null) {
			result += "Reading Motion => \n";
			int i = 1;
			Constants.Rect tempRect;
			for (ReadingZone rz : getCurrentRM().getReadingZones()) {
				tempRect = rz.getZone();

				// Each zone is listed with a 1-based position.
				result += "Reading Zone(" + rz.hashCode() + ") " + i + " : " + tempRect.toString() + "\n";
				i++;
			}
		} else {
			result += "Reading Motion is NULL.";
		}

		return result;
	}

	protected boolean shouldBeMerged(Constants.Rect rectUnion, Constants.Rect rectOther, double scaleOther) {
		double zoomForRectOther = zoomForRect(rectOther);
		double zoomForRectUnion = zoomForRect(rectUnion);

		boolean result;

		// verify if the current userZoom is near from the zoom of the
		// union rect
		if (zoomForRectUnion > (_userZoom * _scaleDelta)) {
			result = true;
		} else if (zoomForRectOther > (scaleOther * _scaleDelta)
				&& scaleOther > (zoomForRectOther * _scaleDelta)
				&& zoomForRectUnion > (scaleOther * _scaleDelta)
				&& scaleOther > (zoomForRectUnion * _scaleDelta)) {
			// both the other rect and the union rect are near from the given scale
			result = true;
		} else {
			// tolerate a 10% gap around the given scale
			result = zoomForRectOther > (scaleOther * 0.9)
					&& zoomForRectOther < (scaleOther * 1.1)
					&& zoomForRectUnion > (scaleOther * 0.9)
					&& zoomForRectUnion < (scaleOther * 1.1);
		}

		// Zoom-in is enabled only by a merge whose other rect allows more than (user zoom + 0.3) x
		// 0.95. This flag is never reset in this class, not even by initialize or stop.
		if (result && zoomForRectOther > ((_userZoom + 0.3) * _scaleDelta)) {
			_zoomInEnable = true;
		}
		return result;
	}

    /**
     * When the union passes shouldBeMerged, both the previous rect and the previous reading zone
     * are overwritten with the union. Returns false and leaves them untouched otherwise.
     */
    protected boolean mergeZone(Constants.Rect pPreviousRZ, Constants.Rect pNextRZ, double pPreviousScale, ReadingZone pPreviousReadingZone) {

        // contains the union rect (current + content) used to create a region
        // characterize with a color
        Constants.Rect union = new Constants.Rect(pPreviousRZ).union(pNextRZ);

        if (shouldBeMerged(union, pNextRZ, pPreviousScale)) {
            pPreviousRZ.set(union);
            pPreviousReadingZone.setZone(pPreviousRZ);
            return true;
        }

        return false;
    }

	/**
	 * Get the index of a ReadingZone in the CurrentRM
	 *
	 * @param pReadingZone
	 * @return
	 */
	protected int getRZIndexInRM(ReadingZone pReadingZone) {
		// Returns -1 if the zone is absent. The current reading motion must not be null.
		return getCurrentRM().getReadingZones().indexOf(pReadingZone);
	}

	public Constants.Rect getAbsoluteShotRect(String pShotIndex) {
		return getCurrentRZ().getAbsoluteShotRect(pShotIndex);
	}

	/**
	 * Class to manage page turning direction
	 */
	public enum NavigationDirection {
		/**
		 * Go to the rectangle following the current one
		 */
		FORWARD,

		/**
		 * Go to the rectangle before the current one
		 */
		BACKWARD,

		NONE
	}

}
