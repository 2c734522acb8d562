/*
 * Coordinates guided reading over a reader view. A stored detection result selects one of three
 * navigators, keyed by reading-motion type, and this manager registers itself as listener on a
 * detector bar and a navigation bar. setLastRMDetectEvent picks _currentNavigator. start, toNext,
 * toPrevious and toFirst then drive that navigator, while stop, quit and onRMNotDetected tear the
 * state down. onMoveToReadingMotion notifies OnStartGuidedReadingListener subscribers and
 * refreshes button states. Action methods are gated on animation state, so nothing starts while
 * the navigator or the layout container is still animating.
 */
package com.ralvavan.dp.reader.guidednavigation;

import android.view.View;

import com.ralvavan.dp.reader.OnStartGuidedReadingListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.GuidedReadingEndOfAnimationListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetectEvent;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionDetector;
import com.ralvavan.dp.reader.readingmotion.navigator.INavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartComicsNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartReadingNavigator;
import com.ralvavan.dp.reader.readingmotion.navigator.SmartZoomingNavigator;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuidedNavigationManager extends NavigationManager {

    /*
     * Log
     */
    private static final String LOG_TAG = GuidedNavigationManager.class.getSimpleName();

    /*
     * Manager of the detector bar
     */
    private IBarManager _detectorBarManager;

    /*
     * Manager of the navigation bar
     */
    private IBarManager _navigationBarManager;

    /*
     * Detector
     */
    private ReadingMotionDetectEvent _lastRMDetectEvent;

    /*
     * Current navigator
     */
    private INavigator _currentNavigator;

    /*
     * Map of implemented reading motions
     */
    private Map<String, INavigator> _navigators;

    /*
     * Current reader view
     */
    private ReaderView _readerView;

    /*
     * Offset
     */
    protected int _bottomOffset;

    /*
     * Current Reflow Controller
     */
    private ReflowController _reflowController;

    /*
     * Last detected RM
     */
    private ReadingMotion _lastReadingMotion;

    /**
     * Instantiates a GuidedNavigationManager.
     */
    public GuidedNavigationManager() {
    }

    /**
     * Instantiates a GuidedNavigationManager.
     *
     * @param readerView - the document viewer used in parameter.
     */
    public GuidedNavigationManager(ReaderView readerView, IBarManager detectorManager, IBarManager navigationManager) {

        // The no-argument constructor leaves every reference null. It needs initialize before use.
        initialize(readerView, detectorManager, navigationManager);
    }

    /**
     * Order matters here. The navigators must exist before setReaderView hands them the view, and
     * the bar listeners are attached after that. Calling this again resets the existing navigators
     * instead of replacing them, and it returns this for chaining.
     */
    public GuidedNavigationManager initialize(ReaderView readerView, IBarManager detectorManager, IBarManager navigationManager) {

        buildNavigators();

        this.setBottomOffset(55);

        setReaderView(readerView);
        setDetectorBarListener(detectorManager);
        setNavigationBarListener(navigationManager);
        // The field is cleared directly rather than through setLastRMDetectEvent, so
        // onRMNotDetected is not triggered and _currentNavigator is left as it was.
        _lastRMDetectEvent = null;
        setRMNavigationMode(true);

        return this;
    }

    /**
     * Build the set of navigators.
     */
    private void buildNavigators() {

        // On a rebuild each existing navigator is reset, so the same instances and their links to
        // this manager and the reader view are kept.
        if (_navigators != null) {

            for (INavigator navigators : _navigators.values()) {

                navigators.reset();
            }
        }
        else {

            // keys are the reading motion types: "711" smart reading, "730" smart zooming, "712" smart comics
            _navigators = new HashMap<String, INavigator>();
            _navigators.put("711", new SmartReadingNavigator());
            _navigators.put("730", new SmartZoomingNavigator());
            _navigators.put("712", new SmartComicsNavigator());

            for (INavigator navigator : _navigators.values()) {

                // Each navigator gets a back-reference to this manager at creation; the reset path
                // relies on those links still holding.
                navigator.setNavigationManager(this);
            }
        }
    }

    /**
     * Make this manager ready for navigation.
     */
    public void initializeNavigation(boolean isRotation) {

        // Does nothing without a stored detection, and otherwise relies on onRMDetected having
        // chosen _currentNavigator for it.
        ReadingMotionDetectEvent lastRMDetection = getLastRMDetectEvent();

        if (lastRMDetection != null) {

            // The navigation bar is shown in reading-motion mode for every type except smart
            // zooming ("730").
            if (isRMNavigationMode() && (!lastRMDetection.getReadingMotion().getType().equals("730"))) {

                setNavigationBarVisibility(true);
            }

            if (isRotation) {

                // After a rotation the navigator's scale reference is rebased on the container's
                // current scale, before navigation restarts from the stored container, target
                // point and reading-motion index.
                _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
            }

            _currentNavigator.initializeNavigation(getLastRMDetectEvent().getLayoutContainer(),
                    getLastRMDetectEvent().getPTarget(),
                    getLastRMDetectEvent().getIndexRM());
        }
    }

    @Override
    public INavigator getNavigator() {
        return _currentNavigator;
    }

    @Override
    public boolean isRunning() {

        return (_currentNavigator != null) && (_currentNavigator.isRunning());
    }

    @Override
    public boolean isAnimationRunning() {

        return (_currentNavigator != null) && _currentNavigator.isAnimationRunning();
    }

    /**
     * Reports false when the reader view has no current layout container.
     */
    public boolean isAnimationRunningOnLayoutContainer() {

        boolean returnValue = false;
        LayoutContainer currentLayoutContainer = _readerView.getCurrentLayoutContainer();

        if (currentLayoutContainer != null) {

            returnValue = currentLayoutContainer.getAnimationsManager().isRunning();
        }

        return returnValue;
    }

    /**
     * Navigation-bar actions need a running navigator and no animation in either the navigator or
     * the layout container. Detector-bar actions below only need the container to be idle.
     */
    public boolean canNavigationActionBeLaunched() {

        return isRunning() && !isAnimationRunning() && !isAnimationRunningOnLayoutContainer();
    }

    public boolean canDetectorActionBeLaunched() {

        return !isAnimationRunningOnLayoutContainer();
    }

    public ReflowController getReflowController() {
        return _reflowController;
    }

    public void setReflowController(ReflowController reflowController) {
        _reflowController = reflowController;
    }



    /*
     * GETTERS / SETTERS
     */

    public int getBottomOffset() {
        return _bottomOffset;
    }

    public void setBottomOffset(int bottomOffset) {
        _bottomOffset = bottomOffset;
    }

    /**
     * The old bar manager is detached before the new one is attached, so a replaced bar no longer
     * calls into this manager. Passing null simply detaches.
     */
    protected void setDetectorBarListener(IBarManager detectorManager) {

        if (_detectorBarManager != null) {

            _detectorBarManager.setBarListener(null);
        }

        _detectorBarManager = detectorManager;

        if (_detectorBarManager != null) {

            _detectorBarManager.setBarListener(this);
        }
    }

    protected void setNavigationBarListener(IBarManager navigationManager) {

        if (_navigationBarManager != null) {

            _navigationBarManager.setBarListener(null);
        }

        _navigationBarManager = navigationManager;

        if (_navigationBarManager != null) {

            _navigationBarManager.setBarListener(this);
        }
    }

    public ReadingMotionDetectEvent getLastRMDetectEvent() {
        return _lastRMDetectEvent;
    }

    /**
     * An event without a reading motion counts as no detection. onRMNotDetected then sets the
     * field back to null, so such an event is never kept.
     */
    public void setLastRMDetectEvent(ReadingMotionDetectEvent lastRMDetectEvent) {

        this._lastRMDetectEvent = lastRMDetectEvent;

        if (lastRMDetectEvent != null && lastRMDetectEvent.getReadingMotion() != null) {

            onRMDetected();
        }
        else {
            onRMNotDetected();
        }
    }

    @Override
    public ReadingMotion getDetectedReadingMotion() {

        ReadingMotion result = null;

        ReadingMotionDetectEvent lastManualDetectEvent = getLastRMDetectEvent();

        if (lastManualDetectEvent != null) {

            result = lastManualDetectEvent.getReadingMotion();
        }

        return result;
    }

    public ReaderView getReaderView() {

        return _readerView;
    }

    /**
     * The identity check makes repeated calls with the same view do nothing. A new view is linked
     * to this manager and passed to every navigator, building the navigators first if needed.
     */
    protected void setReaderView(ReaderView readerView) {

        if (_readerView != readerView) {

            if (_readerView != null) {

                _readerView.setNavigationManager(null);
            }

            _readerView = readerView;

            if (_readerView != null) {

                _readerView.setNavigationManager(this);

                if (_navigators == null) {

                    buildNavigators();
                }

                for (INavigator navigator : _navigators.values()) {

                    if (navigator != null) {

                        navigator.setReaderView(_readerView);
                    }
                }
            }
        }
    }

    /*
     * PUBLIC API
     */

    public void pause() {

      // Unlike stop, this reads the current layout container without null checks, so it expects a
      // reader view with a container.
      _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

        if (_currentNavigator != null) {

            _currentNavigator.pause();
        }
    }

    public boolean resume() {

        if (_currentNavigator != null) {

            // Returns the navigator's own answer, and false when there is no navigator to resume.
            return _currentNavigator.resume();
        }

        return false;
    }

    public void stop(boolean canActivatedRMDetection) {

        stop(canActivatedRMDetection, null);
    }

    /**
     * The container is told first, then the navigator stops with the caller's listener. The UI is
     * reset afterwards: the bottom offset is removed, both bars are hidden and reset, and the
     * stored detection is dropped.
     */
    public void stop(boolean canActivatedRMDetection, final GuidedReadingEndOfAnimationListener listener) {

        if (_readerView != null && _readerView.getCurrentLayoutContainer() != null) {

            _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);
        }

        if (_currentNavigator != null) {

            _currentNavigator.stop(canActivatedRMDetection, listener);

            // release
            if (!canActivatedRMDetection) {

                _currentNavigator = null;
            }
        }

        // gestion de l'UI
        if (_readerView != null) {

            _readerView.removeBottomOffset();
        }

        if (_navigationBarManager != null) {

            setNavigationBarVisibility(false);
            _navigationBarManager.reset();
        }

        if (_detectorBarManager != null) {

            setDetectorBarVisibility(false);
            _detectorBarManager.reset();
        }

        // The field is cleared directly, so onRMNotDetected is not called. Any navigator kept
        // above therefore survives.
        _lastRMDetectEvent = null;
    }

    public void start(String readingMotion, Object... params) {

        // Calls that do not pass exactly two params, or that use an unmatched type, are ignored.
        // Example: start("730", container, point) goes to startSmartZooming. A param of the wrong
        // class throws ClassCastException at the cast.
        if ((!readingMotion.equalsIgnoreCase("")) && (params.length == 2)) {

            if (readingMotion.equalsIgnoreCase("730")) {

                // arg0 : layoutContainer
                // arg1 : PTarget
                startSmartZooming((LayoutContainer) params[0], (Constants.Point) params[1]);
            }
            else if (readingMotion.equalsIgnoreCase("711")) {

                //arg0 : navigation Direction
                //arg1 : boolean used for orientation change or not
                startGuidedNavigation(((SmartNavigator.NavigationDirection) params[0]), (Boolean) params[1]);
            }
            else if (readingMotion.equalsIgnoreCase("712")) {

                //arg0 : navigation Direction
                //arg1 : boolean used for orientation change or not
                startGuidedNavigation(((SmartNavigator.NavigationDirection) params[0]), (Boolean) params[1]);
            }
        }
    }

    /**
     * Lance un Guided Reading.
     */
    public void startGuidedNavigation(SmartNavigator.NavigationDirection direction, boolean isRotation) {

        // Does nothing without a stored detection. It passes that detection's own type on to the
        // navigator.
        ReadingMotionDetectEvent lastRMDetection = getLastRMDetectEvent();

        if (lastRMDetection != null) {

            if (isRotation) {

                _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getScale());
            }

            _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);
            _currentNavigator.start(lastRMDetection.getLayoutContainer(),
                    lastRMDetection,
                    direction,
                    lastRMDetection.getReadingMotion().getType());
        }
    }

    /**
     * Lance un Guided Reading (Zoomer).
     */
    public void startSmartZooming(LayoutContainer layoutContainer, Constants.Point position) {

        // Smart zooming replaces the current navigator no matter what was detected, and uses the
        // container's maximum zoom, not its current scale, as the scale reference.
        _currentNavigator = _navigators.get("730");

        if (_currentNavigator != null) {

            _currentNavigator.initializeScaleReference(_readerView.getCurrentLayoutContainer().getZoomMax());
            _currentNavigator.start(layoutContainer, position);
        }
    }

    @Override
    public void goToScene(String scene, List<ReadingMotion> mRMList) {

        if (_currentNavigator != null) {

            _currentNavigator.animateGoToScene(scene, mRMList);
        }
    }

    @Override
    public void goToScene(Constants.Rect mVisibleRect) {

        if (_currentNavigator != null) {

            _currentNavigator.animateGoToScene(mVisibleRect);
        }
    }

    @Override
    public void toPrevious(Object sender) {

        // The sender is compared by identity with the detector bar's view. Any other sender is
        // handled as a navigation-bar action.
        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {

            if (canDetectorActionBeLaunched()) {

                // Passing true as isRotation makes startGuidedNavigation rebase the scale
                // reference on the current container scale before starting.
                startGuidedNavigation(SmartNavigator.NavigationDirection.BACKWARD,true);
            }
        }
        else if (_navigationBarManager != null && (isRunning() && canNavigationActionBeLaunched())) {

            _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);
            // In right-to-left documents previous and next are swapped, so the button keeps moving
            // in its on-screen direction.
            if (!_readerView.getAveDocument().isRightToLeftMode()) {

                _currentNavigator.previous();
            }
            else {

                _currentNavigator.next();
            }
        }
    }

    @Override
    public void toNext(Object sender) {

        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {

            if (canDetectorActionBeLaunched()) {

                // Detector-bar "next" starts in the FORWARD direction.
                startGuidedNavigation(SmartNavigator.NavigationDirection.FORWARD, true);
            }
        }
        else if (_navigationBarManager != null && (isRunning() && canNavigationActionBeLaunched())) {

            // Same gating and right-to-left swap as toPrevious, with the directions reversed.
            _readerView.getCurrentLayoutContainer().onGuidedReadingStateChanged(true);

            if (!_readerView.getAveDocument().isRightToLeftMode()) {

                _currentNavigator.next();
            }
            else {

                _currentNavigator.previous();
            }
        }
    }
    
    @Override
    public void toFirst(Object sender) {

        // The detector-bar path reinitialises navigation on the current container from the stored
        // reading-motion index, with no target point, before jumping to the first step. It needs
        // both bar managers, a navigator and a stored detection.
        if (sender == _detectorBarManager.getBar()) {

            if (canDetectorActionBeLaunched()) {

                setNavigationBarVisibility(true);
                _currentNavigator.initializeNavigation(_readerView.getCurrentLayoutContainer(), null, _lastRMDetectEvent.getIndexRM());
                _currentNavigator.goToFirst();
            }
        }
        else if (sender == _navigationBarManager.getBar()) {

            if (canNavigationActionBeLaunched()) {

                _currentNavigator.goToFirst();
            }
        }
    }

    @Override
    public void decreaseZoom() {

        // canNavigationActionBeLaunched includes isRunning, so the navigator is known to be
        // non-null here.
        if (canNavigationActionBeLaunched()) {

            _currentNavigator.decreaseZoom();
        }
    }

    @Override
    public void increaseZoom() {

        if (canNavigationActionBeLaunched()) {

            _currentNavigator.increaseZoom();
        }
    }

    @Override
    public void goToInitialRM() {

        if (canDetectorActionBeLaunched()) {

            if (_currentNavigator != null) {

                // This resumes a navigator kept by stop(true). The navigation bar is shown only if
                // the resume succeeded.
                if (_currentNavigator.resume()) {

                    setNavigationBarVisibility(true);
                }
            }
        }
    }

    @Override
    public void goToReflow() {

        // Reflow is entered only while navigation runs and the reflow controller has a
        // reading-motion navigator.
        if ((_currentNavigator.isRunning()) && (_reflowController != null) && (_reflowController.getReadingMotionNavigator() != null)) {

            _reflowController.performGoToReflow();
        }
    }

    @Override
    public void quit(Object sender) {

        if (_detectorBarManager != null && sender == _detectorBarManager.getBar()) {

            if (canDetectorActionBeLaunched()) {

                // stop(true) keeps the navigator, so goToInitialRM can bring guided reading back.
                stop(true);
            }
        }
        else if (_navigationBarManager != null && (isRunning() && canNavigationActionBeLaunched())) {

            stop(true);
        }
    }

    public boolean isDetectorBarVisibility() {

        return (_detectorBarManager != null) && _detectorBarManager.isBarVisible();
    }

    public void setDetectorBarVisibility(boolean isVisible) {

        // The two bars are mutually exclusive: showing the detector bar hides a visible navigation
        // bar, while hiding it leaves the other bar alone.
        if (isVisible) {

            if ((_navigationBarManager != null) && _navigationBarManager.isBarVisible()) {

                _navigationBarManager.setBarVisibility(false);
            }
        }

        if (_detectorBarManager != null) {

            _detectorBarManager.setBarVisibility(isVisible);
        }
    }

    public boolean isNavigationBarVisibility() {

        return (_navigationBarManager != null) && _navigationBarManager.isBarVisible();
    }

    public void setNavigationBarVisibility(boolean isVisible) {

        // Mirrors setDetectorBarVisibility: showing the navigation bar hides a visible detector
        // bar.
        if (isVisible) {

            if ((_detectorBarManager != null) && _detectorBarManager.isBarVisible()) {

                _detectorBarManager.setBarVisibility(false);
            }
        }

        if (_navigationBarManager != null) {

            _navigationBarManager.setBarVisibility(isVisible);
        }
    }

    /**
     * Update the state of the bars buttons.
     */
    public void updateNavigationButtons() {

        if ((_currentNavigator != null) && (_navigationBarManager != null)) {

            boolean isRTL = _readerView.getAveDocument().isRightToLeftMode();

            // The button ids are swapped for right-to-left documents. Example: with isRTL true,
            // previous availability goes to 4 and next availability to 3; left-to-right gives the
            // reverse. Id 20 is enabled only when a reflow controller exists and reports reflow as
            // available.
            _navigationBarManager.setButtonEnabled(20, _reflowController != null && _reflowController.isAvailableReflow());
            _navigationBarManager.setButtonEnabled((isRTL ? 4 : 3),_currentNavigator.isAvailablePrevious());
            _navigationBarManager.setButtonEnabled((!isRTL ? 4 : 3), _currentNavigator.isAvailableNext());
            _navigationBarManager.setButtonEnabled(10, _currentNavigator.isAvailableDecreaseZoom());
            _navigationBarManager.setButtonEnabled(11, _currentNavigator.isAvailableIncreaseZoom());
        }
        else {

            // Without a navigator every button is disabled, so no action is offered that the
            // gating methods would refuse.
            disableNavigationButtons();
        }
    }

    private void disableNavigationButtons() {

        if (_navigationBarManager != null) {

            _navigationBarManager.setButtonEnabled(20, false);
            _navigationBarManager.setButtonEnabled(3, false);
            _navigationBarManager.setButtonEnabled(4, false);
            _navigationBarManager.setButtonEnabled(10, false);
            _navigationBarManager.setButtonEnabled(11, false);
        }
    }

    /**
     * Call by manager when a RM is detected, set the associated navigator for the currentNavigator
     */
    public void onRMDetected() {

        // A navigator is chosen only when the document's settings activate the detector; otherwise
        // _currentNavigator is left unchanged. A type with no entry in the map leaves it null.
        if (_readerView.getAveDocument().getReaderSettings().isRMDetectorActivated()) {

            _currentNavigator = _navigators.get(getLastRMDetectEvent().getReadingMotion().getType());

            if (_currentNavigator != null) {

                _currentNavigator.setCurrentLayoutContainer(getLastRMDetectEvent().getLayoutContainer());
            }
        }
    }

    /**
     * Call by manager when a RM is not detected.
     */
    public void onRMNotDetected() {

        _lastRMDetectEvent = null;

        // Hides only the detector bar. The navigator is dropped afterwards, so later actions find
        // no navigator.
        setDetectorBarVisibility(false);

        _currentNavigator = null;
    }

    @Override
    public void onMoveToReadingMotion() {

        // Listeners are dispatched before the buttons update; the dispatch only fires when the
        // reading motion changed, and every listener hears it before it is kept as the last one.
        DispatchListenersManager.getInstance().perform(_dispatchGuidedReadingEvent);
        // This is updated only after the dispatch, so each listener compares against the reading
        // motion from the previous call.
        _lastReadingMotion = _currentNavigator.getCurrentRM();

        // Update buttons
        updateNavigationButtons();

        ReadingMotion currentReadingMotion = _currentNavigator.getCurrentRM();

        // Only the smart reading and smart comics types bring up the navigation bar here. This
        // method relies on _currentNavigator being set.
        if ((currentReadingMotion != null) && (currentReadingMotion.getType().equals("711") || currentReadingMotion.getType().equals("712"))) {

            if (isRMNavigationMode()) {

                setNavigationBarVisibility(true);
            }
        }
    }

    public boolean isAvailableReadingMotion(LayoutContainer layoutContainer, Constants.Rect visibleRect, Constants.Point positionTap, Constants.Size visibleTapSize) {

        // The setter may clear an event that has no reading motion, so the result is false both
        // when nothing is detected and when the event lacks a reading motion.
        setLastRMDetectEvent(ReadingMotionDetector.detectReadingMotion(layoutContainer, visibleRect, positionTap, visibleTapSize));

        return (getLastRMDetectEvent() != null);
    }

    @Override
    public ReadingMotionDetectEvent detectReadingMotion(LayoutContainer layoutContainer, Constants.Rect visibleRect, Constants.Rect readingMotionRect, Constants.Size visibleTapSize) {

        // Same flow as isAvailableReadingMotion, but using a reading-motion rectangle instead of a
        // tap point. It returns the stored event, which is null when nothing usable was detected.
        setLastRMDetectEvent(ReadingMotionDetector.detectReadingMotion(layoutContainer, visibleRect, readingMotionRect, visibleTapSize));

        return getLastRMDetectEvent();
    }

    public void onPause() {

        if (_currentNavigator != null) {

            _currentNavigator.onPause();
        }
    }

    public void onResume() {

        if (_currentNavigator != null) {

            _currentNavigator.onResume();
        }
    }

    /**
     * Implemented by both the detector-bar and navigation-bar managers. getBar's view is compared
     * by identity against the sender in toNext, toPrevious, toFirst and quit, and setButtonEnabled
     * takes the numeric ids used in updateNavigationButtons.
     */
    public interface IBarManager {

        public void setBarListener(INavigationBarListener listener);

        public View getBar();

        public void setBarVisibility(boolean isVisible);

        public boolean isBarVisible();

        public void reset();

        public void setButtonEnabled(int buttonIdentifier, boolean isEnabled);
    }

    DispatchEvent<OnStartGuidedReadingListener> _dispatchGuidedReadingEvent = new DispatchEvent<OnStartGuidedReadingListener>(
    OnStartGuidedReadingListener.class) {

        @Override
        public void dispatch(OnStartGuidedReadingListener listener) {

            ReadingMotion newReadingMotion = _currentNavigator.getCurrentRM();

            // The comparison is by reference, so a distinct but equal ReadingMotion still
            // notifies, while null following null does not.
            if (newReadingMotion != _lastReadingMotion) {

                listener.OnStartGuidedReading(newReadingMotion);
            }
        }
    };
}
