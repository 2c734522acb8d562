/*
 * Runs guided reading over comic pages: it steps through the reading zones of a reading motion
 * and, inside a zone that is too small for the current zoom, through the zone's individual shots.
 * next() and previous() pick the zone or shot saved as a landmark by the step before. They then
 * call adjustNavigation, which sends the work to navigateForShot or navigateForScene. Those build
 * a merged rectangle and store the landmarks for the following step, and focusNewZone then moves
 * the mask and camera onto that rectangle. Moving to another reading motion first plays a zoom-out
 * animation, and ZoomOutListener either continues the navigation or ends guided reading when it
 * finishes. The landmark fields and the two shot-navigation flags are shared state, so
 * adjustNavigation must run before focusNewZone for the framing to be current.
 */
package com.ralvavan.dp.reader.readingmotion.navigator;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * Also a pager change listener, so that isAtIndex can refocus once the pager settles on a page.
 */
public class SmartComicsNavigator extends SmartNavigator implements OnPagerChangeListener {
    private static final  String LOG_TAG = "SmartComicsNavigator";
    /**
     * Value handed to setMaskEnabled in initializeNavigation, so every freshly initialised
     * navigation starts with the mask on.
     */
    private static final boolean DEFAULT_MASK = true;
    /**
     * A shot rectangle qualifies for shot navigation only when its fit zoom is at least this
     * factor times the zone's fit zoom and the user zoom also reaches that level; for a zone fit
     * zoom of 1.6 both must reach 2.0.
     */
    private static final double SHOT_ZOOM_DIFFERENCE_THRESHOLD = 1.25;

    /**
     * Single listener reused for every zone-to-page zoom-out; its forward field carries the
     * direction of the page change, or null for the final zoom-out that ends reading.
     */
    private ZoomOutListener _zoomOutListener;

    /**
     * Shot at which the current shot step starts; null while navigating by zones.
     */
    private String _currentShotId;
    /**
     * Zone from which previous() resumes; navigateForScene and navigateForShot recompute it after
     * each step.
     */
    private ReadingZone _landmarkPreviousRZ;
    /**
     * Zone from which next() resumes; null once the current reading motion has no further zone.
     */
    private ReadingZone _landmarkNextRZ;
    /**
     * Scratch landmark: while merging it holds the farthest zone merged so far, and afterwards the
     * zone just beyond the group.
     */
    private ReadingZone _landmarkRZ;
    /**
     * Farthest shot absorbed into _mergedShot while merging; navigateForShot then moves it to the
     * next or previous start shot.
     */
    private String _landmarkShotId;
    private String _landmarkPreviousShotId;
    private String _landmarkNextShotId;

    /**
     * Union of the zones currently framed, or the whole page (0,0,1,1) when there is no layout
     * container to navigate in.
     */
    private Constants.Rect _mergedRZ;
    /**
     * Union of the shots currently framed; null during zone navigation, which makes focusNewZone
     * frame zones instead.
     */
    private Constants.Rect _mergedShot;
    /**
     * Last rectangle handed to animateMoveToRect; the zoom and availability checks compare it by
     * reference against _mergedShot, _mergedRZ and the zone rect.
     */
    private Constants.Rect _lastFocusedItem = null;

    /**
     * Set when the last step crossed to another scene or reading motion; reported through
     * isPageChanging and cleared when the pager reaches its index.
     */
    private boolean _isPageChanged = false;
    /**
     * When true, next() continues inside the current zone at _landmarkNextShotId instead of moving
     * to the next zone.
     */
    private boolean _isForwardShotNavigation = false;
    /**
     * When true, previous() resumes at _landmarkPreviousShotId inside the zone stored in
     * _landmarkPreviousRZ.
     */
    private boolean _isBackwardShotNavigation = false;

    public SmartComicsNavigator() {
        // initialize() is called right after the superclass constructor so the zoom-out listener
        // exists before any navigation call.
        super();
        initialize();
    }

    /**
     * Extends the superclass setup with the zoom-out listener bound to this navigator.
     */
    @Override
    public void initialize() {
        super.initialize();
        _zoomOutListener = new ZoomOutListener(this);
    }

    public boolean isBackwardShotNavigation() {
        return _isBackwardShotNavigation;
    }

    public boolean isForwardShotNavigation() {
        return _isForwardShotNavigation;
    }

    /**
     * Shows or hides the navigation bar and the detector bar together; does nothing while there is
     * no navigation manager.
     */
    private void setBarsVisibility(final boolean visible) {
        if (getNavigationManager() != null) {
            getNavigationManager().setNavigationBarVisibility(visible);
            getNavigationManager().setDetectorBarVisibility(visible);
        }
    }
    /**
     * Zooms back out to the bounds of the current page within the spread and attaches
     * ZoomOutListener, so the end of the animation decides whether navigation continues or stops.
     * The listener's forward value must be set before this call.
     */
    public void startZoomOutAnimation() {
        if (getCurrentLayoutContainer() != null) {
            performAnimationRunning(true);
            Constants.Rect finalZone = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            updateMaskTarget(finalZone);
            if (getCurrentRM() != null) {
                // For one reading-motion type the user zoom is forced to the maximum limit before
                // the scale is computed.
                if (getCurrentRM().getType().equals("730")) {
                    _userZoom = ZOOM_MAX_LIMIT;
                }
            }

            _currentScaleZoneRelative = checkZoomForRec(finalZone, _userZoom);
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(_zoomOutListener);
            getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(finalZone, _currentScaleZoneRelative);
            // A page-change zoom-out (direction set) also starts the move to the new reading
            // motion; a final zoom-out, flagged by null, does not.
            if (_zoomOutListener.forward != null) {
                performMoveToReadingMotion();
            }
            if (ReaderEngineConstants.DEBUG_GUIDED_READING && getCurrentLayoutContainer() != null) {
                getCurrentLayoutContainer().setDebugReadingMotion(finalZone);
            }
        }
    }

    @Override
    public void next() {
        // Cleared on every step and set again only by the branches that leave the current scene or
        // motion.
        _isPageChanged = false;

        boolean needAdjustNavigation = false;

        // Shot navigation continues only if the last step left the forward flag set and saved a
        // next shot; otherwise this is a step to the next zone, and the old scene's shot data is
        // cleared.
        if (!_isForwardShotNavigation || _landmarkNextShotId == null) {
            //Reset previous scene's informations
            _isForwardShotNavigation = false;
            _landmarkNextShotId = null;
            _currentShotId = null;
            _mergedShot = null;
            _landmarkShotId = null;
            setCurrentReadingZonesMerged(null);
            // The zone saved by the previous step becomes the start of this step.
            _landmarkRZ = _landmarkNextRZ;


            // A null landmark means the current reading motion has no zone left to show.
            if (_landmarkRZ == null) {
                ReadingMotion nextRM;
                // The next reading motion is used only if it has zones and the page being read is
                // the first one of the spread; otherwise reading ends on the else branches.
                if (getCurrentRM() != null && (nextRM = getCurrentRM().getNextReadingMotion()) != null && nextRM.hasReadingZones() && getCurrentLayoutContainer().getCurrentPageIndexInSpread() == 0) { //We have a next readingMotion on the same page or not.
                    setLastRM(getCurrentRM());
                    setCurrentRM(nextRM);
                    setCurrentRZ(getCurrentRM().getFirstReadingZone());
                    _landmarkRZ = getCurrentRZ();
                    //We navigate to a new page.
                    if (getReaderView() != null && getCurrentRM() != null) { // animation zoom out following by a zoom in if it's possible.
                        _isPageChanged = true;
                        _zoomOutListener.setForward(true);
                        this.startZoomOutAnimation();
                        return;
                    } else { //recast directly
                        // Without a reader view the new motion is framed at once, and the bars are
                        // hidden only when the page actually changed.
                        _isPageChanged = checkChangedPage(getCurrentRM(), nextRM);
                        if (_isPageChanged) {
                            setBarsVisibility(false);
                        }
                        needAdjustNavigation = true;
                    }
                } else if (getCurrentLayoutContainer() != null) {
                    _zoomOutListener.setForward(null); //null to be aware of is a final zoomout
                    this.startZoomOutAnimation();

                    getReaderView().showEndOfReadingView(true, true);

                    return;
                } else {
                    // No layout container: the whole page is framed; needAdjustNavigation stays
                    // false, so focusNewZone uses this rectangle directly.
                    _mergedRZ = new Constants.Rect(0,0,1,1);
                }
            } else {
                setCurrentRZ(_landmarkRZ);
                needAdjustNavigation = true;
            }
        } else {
            // We have a forward shot navigation
            _currentShotId = _landmarkNextShotId;
            needAdjustNavigation = true;
        }

        // Both adjustNavigation and focusNewZone must run in this order, because focusNewZone
        // reads the merged rectangles that adjustNavigation writes.
        if (needAdjustNavigation) { // there is a shot to navigate in:
            adjustNavigation(true);
        }

        focusNewZone();
    }

    @Override
    public void previous() {
        _isPageChanged = false;
        boolean needAdjustNavigation = false;

        // Backward shot navigation keeps its shot data; any other backward step clears the shot
        // state of the scene being left.
        if (_isBackwardShotNavigation && _landmarkPreviousShotId != null) {
            needAdjustNavigation = true;
        } else {
            _isBackwardShotNavigation = false;
            _landmarkPreviousShotId = null;
            _currentShotId = null;
            _mergedShot = null;
            _landmarkShotId = null;
            setCurrentReadingZonesMerged(null);
        }

        // This is taken in both modes: during backward shot navigation the previous landmark is
        // the zone that holds the previous shot (navigateForShot or navigateForScene stored it),
        // so setting it as current keeps or enters that zone.
        _landmarkRZ = _landmarkPreviousRZ;

        if (_landmarkRZ != null) {
            setCurrentRZ(_landmarkRZ);
            needAdjustNavigation = true;
            // Without shot navigation, reaching the previous zone counts as a scene change; with
            // it, the step stays in the scene and starts at the saved previous shot.
            if (!_isBackwardShotNavigation) { // We change the scene (or we are at the end of the page)
                _isPageChanged = true;
            } else { // we move in the same scene.
                _currentShotId = _landmarkPreviousShotId;
            }
        } else {
            ReadingMotion previousRM;
            // Unlike next(), the previous motion is entered on any page of the spread, starting
            // from its last zone.
            if (getCurrentRM() != null && (previousRM = getCurrentRM().getPreviousReadingMotion()) != null && previousRM.hasReadingZones()) { //We have a previous readingMotion on the same page or not.
                setLastRM(getCurrentRM());
                setCurrentRM(previousRM);
                setCurrentRZ(getCurrentRM().getLastReadingZone());
                _landmarkRZ = getCurrentRZ();

                // If the previous step found that this zone needs shot reading, the step starts at
                // its saved last shot.
                if (_isBackwardShotNavigation) {
                    _currentShotId = _landmarkPreviousShotId;
                }

                //We navigate to a new page.
                if (getReaderView() != null && getCurrentRM() != null) { // animation zoom out following by a zoom in if it's possible.
                    _isPageChanged = true;
                    _zoomOutListener.setForward(false);
                    this.startZoomOutAnimation();
                    return;
                } else { //recast directly
                    _isPageChanged = checkChangedPage(getCurrentRM(), previousRM);
                    if (_isPageChanged) {
                        setBarsVisibility(false);
                    }
                    needAdjustNavigation = true;
                }
            } else {
                // No previous motion: a final zoom-out ends guided reading without showing the
                // end-of-reading view.
                if (getCurrentLayoutContainer() != null) {
                    _zoomOutListener.setForward(null); //null to be aware of is a final zoomout
                    this.startZoomOutAnimation();
                    return;
                }
                else {
                    // Whole-page fallback with no layout container; only focusNewZone runs.
                    _mergedRZ = new Constants.Rect(0,0,1,1);
                    needAdjustNavigation = false;
                }
            }
        }

        if (needAdjustNavigation) { // there is a shot to navigate in:
            adjustNavigation(false);
        }

        focusNewZone();
    }

    @Override
    public void start(LayoutContainer layoutContainer, Object... extras) {
        super.start(layoutContainer, extras);
        setCurrentLayoutContainer(layoutContainer);
        // The extras must hold a ReadingMotionDetectEvent and then a NavigationDirection;
        // otherwise only the error is logged and the navigator is left as super.start set it up.
        if (extras.length >= 2 && extras[0] instanceof ReadingMotionDetectEvent && extras[1] instanceof NavigationDirection) {
            startWithReadingMotion((ReadingMotionDetectEvent) extras[0], (NavigationDirection) extras[1]);
        } else {
            Log.e(LOG_TAG, "start : Invalid extras.");
        }
    }

    @Override
    public void pause() {
        // Navigation state is cleared first, and an enabled mask is snapped to the page bounds
        // before it is toggled.
        resetNavigation();
        if (isMaskEnabled()) {
            this.resetMaskWithoutAnimation();
            toggleMask();
        }

        setIsRunning(false);
        // The stop toast appears only when the pause did not come from the application pausing.
        if (!_applicationOnPause) {
            getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
        }
    }

    @Override
    public boolean resume() {
        // Only the running and mask flags are restored; the position is not refocused here.
        _isRunning = true;
        setMaskEnabled(true);
        return true;
    }

    @Override
    protected void addMargin(Constants.Rect zone) {
    }

    @Override
    public void stop(boolean force) {
        // Same as the two-argument stop with no end-of-animation listener.
        stop(force, null);
    }

    @Override
    public void stop(boolean force, GuidedReadingEndOfAnimationListener listener) {
        // A forced stop animates back to the page, and the superclass stop and mask disabling run
        // in the animation callback. A normal stop calls the superclass stop at once and snaps the
        // mask without animation.
        if (force) {
            resetNavigation();
            this.resetMaskWithAnimation(listener);
            if (!_applicationOnPause) {
                getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
            }
        } else {
            super.stop(force, listener);
            resetNavigation();
            this.resetMaskWithoutAnimation();
            if (!_applicationOnPause) {
                getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_stop);
            }
        }
    }

    @Override
    public void reset() {
        // Clears landmarks and snaps the mask to the page without animating the camera.
        resetNavigation();
        resetMaskWithoutAnimation();
    }

    @Override
    public void increaseZoom() {
        // Ignored while an animation runs, and only applied when the new zoom stays strictly below
        // the maximum limit.
        if ((getReaderView() == null || !getReaderView().isAnimationRunning()) && (_userZoom + ZOOM_STEP) < ZOOM_MAX_LIMIT) {
            _userZoom += ZOOM_STEP;

            // If the last framing was not the merged shot (a reference comparison), the shot flags
            // are dropped so adjustNavigation recomputes zone navigation at the new zoom.
            if ((isBackwardShotNavigation() || isForwardShotNavigation()) && _lastFocusedItem != _mergedShot) {
                _isForwardShotNavigation = false;
                _isBackwardShotNavigation = false;
            }

            adjustNavigation(true);
            focusNewZone();
        }
    }
    @Override
    public void decreaseZoom() {
        // Mirror of increaseZoom: ignored during animation, and applied only while the new zoom
        // stays strictly above the minimum limit.
        if ((getReaderView() == null || !getReaderView().isAnimationRunning()) && (_userZoom - ZOOM_STEP) > ZOOM_MIN_LIMIT) {

            _userZoom -= ZOOM_STEP;
            if ((isBackwardShotNavigation() || isForwardShotNavigation()) && _lastFocusedItem != _mergedShot) {
                _isForwardShotNavigation = false;
                _isBackwardShotNavigation = false;
            }

            adjustNavigation(true);
            focusNewZone();
        }
    }

    @Override
    public boolean isAvailablePrevious() {
        // True when a saved previous shot exists in the current zone, or when backward shot mode
        // frames something other than the whole zone or the merged zones, or when a previous zone
        // or previous reading motion exists.
        return (this.isBackwardShotNavigation() && _landmarkPreviousShotId != null && getCurrentRZ().getShotRect(_landmarkPreviousShotId) != null) || (this.isBackwardShotNavigation() && _lastFocusedItem != getCurrentRZ().getZone() && _lastFocusedItem != _mergedRZ) || _landmarkPreviousRZ != null || (getCurrentRM() != null && getCurrentRM().getPreviousReadingMotion() != null) ;
    }

    @Override
    public boolean isAvailableNext() {
        // In forward shot mode it is true for a saved next shot, or for a next zone or next motion
        // after the current zone. Otherwise it relies on the saved next zone or on a next motion.
        return (this.isForwardShotNavigation() && _landmarkNextShotId != null && getCurrentRZ().getShotRect(_landmarkNextShotId) != null) || ((this.isForwardShotNavigation()) ? (getCurrentRM().getNextReadingZone(getCurrentRZ()) != null || getCurrentRM().getNextReadingMotion() != null) : (_landmarkNextRZ!= null || (getCurrentRM() != null && getCurrentRM().getNextReadingMotion() != null)));
    }

    @Override
    public void goToFirst() {
        // Restarts from the first zone of the current reading motion after clearing all state;
        // adjustNavigation(true) then rebuilds the merge and the landmarks from that zone.
        if (getCurrentRM() != null && getCurrentRM().getFirstReadingZone() != null) {
            resetNavigation();
            this.resetMaskWithoutAnimation();
            setCurrentRZ(getCurrentRM().getFirstReadingZone());
            _landmarkPreviousRZ = null;
            _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());

            adjustNavigation(true);
            focusNewZone();
        }
    }

    @Override
    public boolean isPageChanging() {
        return _isPageChanged;
    }

    @Override
    public INavigator cloneForNavigation() {
        // Same as clone(), narrowed to this class.
        return (SmartComicsNavigator) clone();
    }

    @Override
    public INavigator clone() {
        // Landmark zones and merged rectangles are cloned so the copy can navigate without moving
        // this navigator's landmarks; shot ids are immutable strings and the flags are primitives,
        // so they are simply copied.
        SmartComicsNavigator navigator = (SmartComicsNavigator) super.clone();
        if (navigator != null) {
            if (_landmarkNextRZ != null)
                navigator._landmarkNextRZ = (ReadingZone) _landmarkNextRZ.clone();
            if (_landmarkPreviousRZ != null)
                navigator._landmarkPreviousRZ = (ReadingZone) _landmarkPreviousRZ.clone();
            if (_landmarkRZ != null)
                navigator._landmarkRZ = (ReadingZone) _landmarkRZ.clone();
            if (_currentShotId != null)
                navigator._currentShotId = _currentShotId;
            if (_landmarkShotId != null)
                navigator._landmarkShotId = _landmarkShotId;
            if (_landmarkNextShotId != null)
                navigator._landmarkNextShotId = _landmarkNextShotId;
            if (_landmarkPreviousShotId != null)
                navigator._landmarkPreviousShotId = _landmarkPreviousShotId;
            if (_mergedRZ != null)
                navigator._mergedRZ = (Constants.Rect) _mergedRZ.clone();
            if (_mergedShot != null)
                navigator._mergedShot = (Constants.Rect) _mergedShot.clone();
            navigator._isForwardShotNavigation = isForwardShotNavigation();
            navigator._isBackwardShotNavigation = isBackwardShotNavigation();
        }
        return navigator;
    }

    @Override
    public void initializeNavigation(@NonNull LayoutContainer layoutContainer, @Nullable Constants.Point offsetForRZ, final int pageIndex) {
        // After the superclass setup, the mask is switched on and any navigation state from an
        // earlier run is cleared before the mask is snapped to the page.
        super.initializeNavigation(layoutContainer, offsetForRZ, pageIndex);

        setMaskEnabled(DEFAULT_MASK);
        resetNavigation();
        this.resetMaskWithoutAnimation();
    }

    /**
     * Puts the mask on the page bounds and forces a redraw, without moving the camera.
     */
    private void resetMaskWithoutAnimation() {
        if (getCurrentLayoutContainer() != null) {
            updateMaskTarget(getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread());
            getCurrentLayoutContainer().forceMaskUpdate();
        }
    }

    private void resetMaskWithAnimation() {
        resetMaskWithAnimation(null);
    }

    /**
     * Animates the camera and mask back to the full page; when the animation ends or is stopped,
     * the superclass stop runs, the mask is disabled and the caller's listener is notified.
     */
    private void resetMaskWithAnimation(final GuidedReadingEndOfAnimationListener listener) {
        if (getCurrentLayoutContainer() != null) {
            performAnimationRunning(true);

            Constants.Rect finalZone = getCurrentLayoutContainer().getRelativeCurrentPageBoundsInSpread();
            updateMaskTarget(finalZone);

            if (getCurrentRM() != null) {
                // Same type-specific zoom override as in startZoomOutAnimation.
                if (getCurrentRM().getType().equals("730")) {
                    _userZoom = ZOOM_MAX_LIMIT;
                }
            }

            _currentScaleZoneRelative = checkZoomForRec(finalZone, _userZoom);
            getCurrentLayoutContainer().getAnimationsManager().setAnimationMultipleListener(new AnimationMultiple.AnimationMultipleListener() {
                @Override
                public void onAnimationMultipleStarted(Object anim)
                {

                }

                @Override
                public void onAnimationMultipleChanged(Object anim, float[] newValues)
                {

                }

                @Override
                public void onAnimationMultipleEnded(Object anim)
                {
                    // The listener detaches itself first, so a later animation on the same manager
                    // does not stop navigation again.
                    if (anim instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager) anim).setAnimationMultipleListener(null);
                    }
                    SmartComicsNavigator.super.stop(false, listener);
                    setMaskEnabled(false);
                    if (listener != null) {
                        listener.animationEnded();
                    }
                }

                @Override
                public void onAnimationMultipleStopped(Object anim)
                {
                    if (anim instanceof LayoutContainerAnimManager) {
                        ((LayoutContainerAnimManager) anim).setAnimationMultipleListener(null);
                    }
                    SmartComicsNavigator.super.stop(false, listener);
                    setMaskEnabled(false);
                    if (listener != null) {
                        listener.animationEnded();
                    }
                }
            });
            getCurrentLayoutContainer().getAnimationsManager().startAnimationMoveToRect(finalZone, _currentScaleZoneRelative);
        }
    }

    /**
     * Clears every landmark, flag and merged rectangle; the current reading motion, current zone,
     * user zoom and last focused rectangle are kept.
     */
    private void resetNavigation() {
        _isForwardShotNavigation = false;
        _isBackwardShotNavigation = false;
        _isPageChanged = false;
        _landmarkRZ = null;
        setCurrentReadingZonesMerged(null);
        _landmarkNextRZ = null;
        _landmarkPreviousRZ = null;
        _currentShotId = null;
        _landmarkShotId = null;
        _landmarkNextShotId = null;
        _landmarkPreviousShotId = null;
        _mergedRZ = null;
        _mergedShot = null;
    }

    /**
     * Entry point used by start(). The event supplies the layout container, target point and
     * motion index, and the detected zone becomes the current zone.
     */
    public void startWithReadingMotion(final ReadingMotionDetectEvent detectedPageEvent, NavigationDirection direction) {
        if (detectedPageEvent != null && detectedPageEvent.getReadingMotion() != null) {
            initializeNavigation(detectedPageEvent.getLayoutContainer(), detectedPageEvent.getPTarget(), detectedPageEvent.getIndexRM());
            setCurrentRM(detectedPageEvent.getReadingMotion());
            setCurrentRZ(detectedPageEvent.getReadingMotion().getReadingZones().get(detectedPageEvent.getIndexRZ()));
            // Both landmarks point at the detected zone, so whichever of next() or previous() runs
            // next begins exactly there.
            _landmarkNextRZ = getCurrentRZ();
            _landmarkPreviousRZ = getCurrentRZ();

            // No direction, or NONE with a zone, starts forward without shot navigation; FORWARD
            // goes forward; any other value goes backward.
            if (direction == null || (direction == NavigationDirection.NONE && getCurrentRZ() != null)) {
                _isForwardShotNavigation = false;
                _isBackwardShotNavigation = false;
                next();
            } else {
                if (direction == NavigationDirection.FORWARD) {
                    next();
                } else {
                    previous();
                }
            }
            if (!_applicationOnPause) {
                getReaderView().showToast(R.string.afdpreader_glasspane_guided_reading_start);
            }
        }
    }

    /**
     * Ignored while no layout container is set.
     */
    private void updateMaskTarget(Constants.Rect target) {
        if (getCurrentLayoutContainer() != null) {
            getCurrentLayoutContainer().setMaskTarget(target);
        }
    }

    /**
     * Frames the result of the last adjustNavigation: the merged zones, or the current zone alone,
     * in zone mode, and the merged shot in shot mode.
     */
    public void focusNewZone() {
        // Since && binds tighter than ||, zone framing is used when neither shot flag is set or
        // when no merged shot exists.
        if (!_isBackwardShotNavigation && !_isForwardShotNavigation || _mergedShot == null) { // look for ZONE
            if (_mergedRZ != null) {
                _lastFocusedItem = _mergedRZ;
                Constants.Rect rect = new Constants.Rect(_mergedRZ);
                updateMaskTarget(rect);
                animateMoveToRect(_mergedRZ, _userZoom);
            } else {
                // The current zone can be null at the end of a reading motion, and then nothing
                // moves.
                if (getCurrentRZ() != null) { // rz == null at the end of thread. (last rz in RM)
                    _lastFocusedItem = getCurrentRZ().getZone();
                    Constants.Rect rect = new Constants.Rect(_lastFocusedItem);
                    updateMaskTarget(rect);
                    animateMoveToRect(_lastFocusedItem, _userZoom);
                }
            }
        } else {
            _lastFocusedItem = _mergedShot;
            // Going backward through shots, the mask shows the whole zone while the camera frames
            // the merged shot; going forward, the mask is left where it was.
            if (_isBackwardShotNavigation) {
                Constants.Rect rect = new Constants.Rect(getCurrentRZ().getZone());
                updateMaskTarget(rect);
            }
            animateMoveToRect(_mergedShot, _userZoom);
        }
    }

    @Override
    public void isAtIndex(Pager view, int index, ITouchEventWell touchEventWell) {
        //stop listening to pager changes
        view.removeOnPagerChangeListener(this);

        setMaskEnabled(true);
        // Takes the container of the page now shown and re-reads its maximum zoom before
        // refocusing, so zoom limits follow the new page.
        setCurrentLayoutContainer(view.getCurrentLayoutPager().getLayoutContainer());
        this.resetMaskWithoutAnimation();
        _isPageChanged = false;
        ZOOM_MAX_LIMIT = (float)getCurrentLayoutContainer().getZoomMax();
        focusNewZone();
    }

    /**
     * Shot navigation runs only when a start shot exists and the flag for the requested direction
     * is set; every other case merges zones.
     */
    public void adjustNavigation(final boolean forward) {
        double zoom = _userZoom;
        if (_currentShotId != null && ((forward && _isForwardShotNavigation) || (!forward && _isBackwardShotNavigation))) { // shot navigation
            navigateForShot(forward, zoom);
        } else { // zone navigation
            navigateForScene(forward, zoom);
        }
    }

    /**
     * Starts from the current shot and walks shots in the chosen direction, growing _mergedShot
     * until it first passes checkShotZoom, then still merging while the union keeps passing.
     * Example going forward over shots A, B, C, D from A: A∪B fails, A∪B∪C passes and A∪B∪C∪D
     * fails, so A to C is framed and D is the next start.
     */
    private void navigateForShot(final boolean forward, double zoom) {
        _mergedShot = new Constants.Rect(getAbsoluteShotRect(_currentShotId));
        _landmarkShotId = _currentShotId;

        boolean continueMergeByShot = true;
        boolean foundShotToTrak = false;
        String shot;

        // merge shots
        while (continueMergeByShot) {
            shot = (forward) ? getCurrentRZ().getNextShotId(_landmarkShotId) : getCurrentRZ().getPreviousShotId(_landmarkShotId);
            if (shot == null) {
                // If no union ever passed, only the start shot is framed, so the next step starts
                // at the shot right after it.
                if (!foundShotToTrak) { // reset rect merged if current shot is the one to show....
                    _mergedShot = new Constants.Rect(getAbsoluteShotRect(_currentShotId));
                    _landmarkShotId = _currentShotId;
                }
                continueMergeByShot = false; // break looop
            } else {
                Constants.Rect r2 = getAbsoluteShotRect(shot);
                Constants.Rect mergedTmp = mergeRect(_mergedShot, r2);
                if (!foundShotToTrak) {
                    _mergedShot = mergedTmp;
                    _landmarkShotId = shot;
                    if (checkShotZoom(_mergedShot)) { // We found a shot (rect) to track
                        foundShotToTrak = true;
                    }
                } else {
                    if (checkShotZoom(mergedTmp)) {
                        _mergedShot = mergedTmp;
                        _landmarkShotId = shot;
                    } else {
                        continueMergeByShot = false;
                    }
                }
            }
        }

        if (forward) {
            _landmarkNextShotId = getCurrentRZ().getNextShotId(_landmarkShotId);
            _landmarkPreviousShotId = getCurrentRZ().getPreviousShotId(_currentShotId);

            // The landmark now names where the following forward step starts.
            _landmarkShotId = _landmarkNextShotId;
            // With no shot left in the zone, next() moves on to the following zone; the forward
            // flag is only ever set here, never cleared.
            if (_landmarkNextShotId == null) { //save next RZ
                _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            } else {
                _isForwardShotNavigation = true;
            }
            // With no shot before the start, previous() returns to this zone as a whole.
            if (_landmarkPreviousShotId == null) {
                _landmarkPreviousRZ = getCurrentRZ();
            } else {
                _isBackwardShotNavigation = true;
            }
        } else {
            // Going backward, the merged zone list is dropped, the previous and next shots are
            // found around the merged run, and previous() stays anchored on the current zone.
            this.setCurrentReadingZonesMerged(null);
            _landmarkPreviousShotId = getCurrentRZ().getPreviousShotId(_landmarkShotId);
            _landmarkNextShotId = getCurrentRZ().getNextShotId(_currentShotId);

            _landmarkShotId = _landmarkPreviousShotId;

            if (_landmarkNextShotId == null) { //save next RZ
                _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            } else {
                _isForwardShotNavigation = true;
            }
            _landmarkPreviousRZ = getCurrentRZ();
        }
    }

    /**
     * Merges the current zone with its neighbours in the chosen direction and saves the zones and
     * shots where the next and previous steps start.
     */
    private void navigateForScene(final boolean forward, double zoom) {
        // A missing current zone is replaced by the motion's first zone; a missing motion or one
        // without zones clears motion and landmarks, leaving nothing to frame.
        if (getCurrentRZ() == null && getCurrentRM() != null && getCurrentRM().getFirstReadingZone() != null) {
            setCurrentRZ(getCurrentRM().getFirstReadingZone());
        } else if(getCurrentRM() == null || getCurrentRM().getFirstReadingZone() == null) {
            setCurrentRM(null);
            _landmarkRZ = null;
            _landmarkNextRZ = null;
            _landmarkPreviousRZ = null;
            return;
        }

        this.setCurrentReadingZonesMerged(null);
        _mergedRZ = new Constants.Rect(getCurrentRZ().getZone());
        _landmarkRZ = getCurrentRZ();

        List<ReadingZone> readingZones = new ArrayList<>();
        readingZones.add(_landmarkRZ);
        // merge scenes
        boolean continueMergeByRZ = true;
        while (continueMergeByRZ) {
            ReadingZone nextRect = (forward) ? getCurrentRM().getNextReadingZone(_landmarkRZ) : getCurrentRM().getPreviousReadingZone(_landmarkRZ);
            // Merging stops at the end of the motion or at a zone that needs shot reading, so that
            // zone is always stepped on its own.
            if (nextRect == null || checkShotReading(nextRect)) {  // is there a next rz or previous rz(backward)
                continueMergeByRZ = false; // break loop 
            } else {
                Constants.Rect next = new Constants.Rect(nextRect.getZone());
                Constants.Rect mergedTmp = new Constants.Rect(_mergedRZ).union(next);

                // shouldBeMerged decides at the user zoom whether the union is still acceptable;
                // the first refusal ends the merge.
                if (shouldBeMerged(mergedTmp, next, zoom)) {
                    _mergedRZ = new Constants.Rect(mergedTmp); // new global rect
                    _landmarkRZ = nextRect; //save next RZ
                    readingZones.add(nextRect);
                } else {
                    continueMergeByRZ = false; // break loop
                }
            }
        }
        this.setCurrentReadingZonesMerged(readingZones);
        _mergedShot = null;
        _currentShotId = null;
        _landmarkShotId = null;


        // Finds the zone just before the framed group: at the motion's first zone it is the
        // previous motion's last zone; otherwise it sits before the current zone going forward, or
        // before the farthest merged zone going backward.
        ReadingZone prevKTmp;
        if (getCurrentRZ() == getCurrentRM().getFirstReadingZone()) {
            prevKTmp = (getCurrentRM().getPreviousReadingMotion() != null) ? getCurrentRM().getPreviousReadingMotion().getLastReadingZone() : null;
        } else {
            prevKTmp = (forward) ? getCurrentRM().getPreviousReadingZone(getCurrentRZ()) : getCurrentRM().getPreviousReadingZone(_landmarkRZ);
        }

        // check if there is a shot to track (manage previous and next shot)
        _isForwardShotNavigation = checkShotReading(getCurrentRZ());
        // The current zone decides whether next() reads its shots, and the zone before the group
        // decides whether previous() does.
        _isBackwardShotNavigation = checkShotReading(prevKTmp);

        if (_isForwardShotNavigation) {
            _landmarkNextShotId = getCurrentRZ().getFirstShotId();
        } else {
            _landmarkNextShotId = null;
        }

        if (prevKTmp != null && _isBackwardShotNavigation) {
            // Backward shot reading enters the previous zone at its last shot.
            _landmarkPreviousShotId = prevKTmp.getLastShotId();
        } else {
            _landmarkPreviousShotId = null;
        }

        // Going forward, the next landmark is the zone after the group and the previous one is the
        // zone before the current zone; going backward the roles mirror around the farthest merged
        // zone.
        if (forward) {
            _landmarkRZ = getCurrentRM().getNextReadingZone(_landmarkRZ);
            _landmarkNextRZ = _landmarkRZ;
            _landmarkPreviousRZ = getCurrentRM().getPreviousReadingZone(getCurrentRZ());
        } else {
            _landmarkPreviousRZ = getCurrentRM().getPreviousReadingZone(_landmarkRZ);
            _landmarkNextRZ = getCurrentRM().getNextReadingZone(getCurrentRZ());
            _landmarkRZ = _landmarkNextRZ;
        }
    }

    // Shot reading applies only when every shot of the zone can be zoomed on, alone or merged with its neighbours.
    private boolean checkShotReading(ReadingZone rz) {
        // A zone whose own fit zoom already reaches the user zoom is shown whole. A zone that
        // passes this check but has no shots counts as shot-readable, because the loop below never
        // rejects it.
        if (rz == null || zoomForRect(rz.getZone()) >= _userZoom) {
            return false;
        }

        Constants.Rect rectTmp;
        for (String key : rz.getShots()) {
            rectTmp = rz.getAbsoluteShotRect(key);
            if (!checkShotZoom(rz, rectTmp) && !canBeMerged(rz, key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tries growing the shot toward later shots first and falls back to earlier shots.
     */
    private boolean canBeMerged(ReadingZone rz, String shotKey) {
        boolean shouldMerge = mergeUntilValid(rz, shotKey, true);
        if (!shouldMerge)
            shouldMerge = mergeUntilValid(rz, shotKey, false);
        return shouldMerge;
    }

    /**
     * Adds neighbouring shots one at a time in one direction and returns true as soon as the union
     * passes checkShotZoom; the shot alone is never tested, and running out of shots gives false.
     */
    private boolean mergeUntilValid (ReadingZone rz, String shotKey, boolean asc) {
        boolean continueMergeByShot = true;
        boolean valid = false;
        Constants.Rect r1 = new Constants.Rect(rz.getAbsoluteShotRect(shotKey));
        Constants.Rect mergedTmp = r1;
        String shotKeyTmp = shotKey;
        while (continueMergeByShot) {
            shotKeyTmp = (asc) ? rz.getNextShotId(shotKeyTmp) : rz.getPreviousShotId(shotKeyTmp);
            if (shotKeyTmp != null) {
                Constants.Rect r2 = rz.getAbsoluteShotRect(shotKeyTmp);
                mergedTmp = mergeRect(mergedTmp, r2);
                if (checkShotZoom(rz, mergedTmp)) {
                    continueMergeByShot = false;
                    valid = true;
                }
            } else {
                continueMergeByShot = false;
            }
        }
        return valid;
    }

    /**
     * Judges a rectangle against the current zone.
     */
    private boolean checkShotZoom(Constants.Rect r2) { return checkShotZoom(getCurrentRZ(), r2); }

    private boolean checkShotZoom(ReadingZone rz, Constants.Rect r2) {
        if (rz != null) {
            double zoomTmp = zoomForRect(r2);
            double zoomRZ = zoomForRect(rz.getZone());

            // The shot zoom is rounded to two decimals first: with a zone zoom of 1.6, a shot zoom
            // of 2.004 becomes 2.00 and meets the 2.0 threshold, provided the user zoom is at
            // least 2.0.
            zoomTmp = Math.round(zoomTmp * 100);
            zoomTmp = zoomTmp / 100;
            // A rectangle covering the whole page (0,0,1,1) never qualifies as a shot.
            if (r2.left() != 0 || r2.top() != 0 || r2.right() != 1 || r2.bottom() != 1) {
                return ((zoomTmp >= (zoomRZ * SHOT_ZOOM_DIFFERENCE_THRESHOLD)) && (_userZoom >= (zoomRZ * SHOT_ZOOM_DIFFERENCE_THRESHOLD)));
            } else
                return false;
        } else {
            Log.w(LOG_TAG, "checkShotZoom::getCurrentRZ() == null. Returning false.");
            return false;
        }
    }

    /**
     * Returns the union of both rectangles, a new copy of whichever one is present when the other
     * is null (with a warning), or null when both are missing.
     */
    private Constants.Rect mergeRect(Constants.Rect r1, Constants.Rect r2) {
        Constants.Rect mergedTmp = null;
        if (r1 == null && r2 == null) {
            mergedTmp = null;
            Log.w(LOG_TAG, "mergeRect::(first, second) null.");
        } else if (r1 != null && r2 != null) {
            mergedTmp = r1.union(r2);
        } else if (r1 == null) {
            Log.w(LOG_TAG, "mergeRect::(first) null.");
            mergedTmp = new Constants.Rect(r2);
        } else if (r2 == null) {
            Log.w(LOG_TAG, "mergeRect::(second) null.");
            mergedTmp = new Constants.Rect(r1);
        }
        return mergedTmp;
    }

    /**
     * Receives the end of the zoom-out started by startZoomOutAnimation. forward true or false
     * continues into the new reading motion in that direction, and null means the final zoom-out
     * that stops guided reading.
     */
    public class ZoomOutListener implements AnimationMultiple.AnimationMultipleListener
    {
        private SmartComicsNavigator _parent;
        private Boolean forward = true;
        public ZoomOutListener(SmartComicsNavigator parent)
        {
            _parent = parent;
        }

        public void setForward(Boolean forward)
        {
            this.forward = forward;
        }
        @Override
        public void onAnimationMultipleStarted(Object anim)
        {
            // Both bars are hidden for as long as the page transition lasts.
            _parent.getNavigationManager().setNavigationBarVisibility(false);
            _parent.getNavigationManager().setDetectorBarVisibility(false);
        }

        @Override
        public void onAnimationMultipleChanged(Object anim, float[] newValues){}

        @Override
        public void onAnimationMultipleEnded(Object anim)
        {
            // Detaches itself so later animations on this manager do not trigger it again.
            if (anim instanceof LayoutContainerAnimManager)
            {
                ((LayoutContainerAnimManager)anim).setAnimationMultipleListener(null);
            }

            if (forward != null)
            {
                // Snaps the reader view to the page of the new reading motion, then computes the
                // framing for that motion in the saved direction; focusNewZone is not called here.
                if (getReaderView() != null && _parent != null && _parent.getCurrentRM() != null)
                {
                    getReaderView().snapTo(_parent, _parent.getCurrentRM().getPageID());

                    adjustNavigation(forward);
                }

            }
            else
            {
                // Final zoom-out: the bars stay hidden, the superclass stop runs and the mask is
                // turned off.
                _parent.getNavigationManager().setNavigationBarVisibility(false);
                _parent.getNavigationManager().setDetectorBarVisibility(false);

                SmartComicsNavigator.super.stop(false);
                setMaskEnabled(false);
            }
        }

        @Override
        public void onAnimationMultipleStopped(Object anim)
        {
            // Only an interrupted final zoom-out clears the animation-running flag; an interrupted
            // page change leaves it unchanged.
            if (forward == null) //it's a last zoom out.
            {
                performAnimationRunning(false);
            }
        }
    }

}
