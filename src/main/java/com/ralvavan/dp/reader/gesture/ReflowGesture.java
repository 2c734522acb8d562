/*
 * Drives the reflow overlay from gesture events: the title bar, the reflow popup with its spinner,
 * and the browser bar. onGestureHandled runs as gestures are recognised and records whether a
 * scale is in progress. onCatchBeginGesture and onCatchEndGesture then show, hide or retitle the
 * overlay by gesture type, asking the guided navigation manager and the reflow controller for the
 * reading motion and article title. The scale flag and the cached title are shared across these
 * callbacks, and each callback prints and swallows exceptions.
 */
package com.ralvavan.dp.reader.gesture;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.SimpleOnCatchEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.reflow.ReflowController;
import com.ralvavan.dp.reader.reflow.ReflowManager;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.utils.DisplayStateType;

public class ReflowGesture extends SimpleOnCatchEventWellListener implements EventWellLayout.GlobalGestureListener {

    protected ReflowManager _reflowManager;
    protected ReflowController _reflowController;
    protected ReaderActivity _readerActivity;
    protected INavigationManager _guidedNavigationManager;
    /**
     * Holds the last article title pushed to the overlay. Starting non-null lets onCatchEndGesture
     * call equals on it before any title has been read.
     */
    protected String _articleTitle = "";
    /**
     * Set when a Scale gesture is handled and cleared on the next TouchUp. While it is set, a long
     * press or a confirmed single tap leaves the title bar and popup untouched.
     */
    protected boolean _isScaleGesture = false;

    public ReflowGesture(ReaderActivity readerActivity, ReflowManager reflowManager, ReflowController reflowController, INavigationManager guidedNavigationManager) {
        this._reflowManager = reflowManager;
        this._reflowController = reflowController;
        this._readerActivity = readerActivity;
        this._guidedNavigationManager = guidedNavigationManager;
    }

    public String getArticleTitle() {
        return _articleTitle;
    }

    @Override
    public void onCatchBeginGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection eventDirection, Constants.Point position) {
        try {

            if (type.equals(ITouchEventWell.GestureType.DoubleTap)) {

                // A double tap always hides a shown browser bar and, after the branch below,
                // always removes the reflow popup.
                if (_readerActivity.isBrowserBarShowed())
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);

                // While guided navigation runs, a detected reading motion of either listed type
                // hides the title bar. Other types leave the title bar as it is.
                if (_guidedNavigationManager.isRunning()) {
                    ReadingMotion readingMotion = _guidedNavigationManager.getDetectedReadingMotion();
                    if (readingMotion != null) {
                        if (readingMotion.getType().equals("711")) {

                            _reflowManager.enableTitleBar(false);
                        } else if (readingMotion.getType().equals("712")) {
                            _reflowManager.enableTitleBar(false);
                        }
                    }
                }
                else {

                    // Without guided navigation, the title bar is shown with a fresh article title
                    // only when the tap position has a reading motion and reflow content was
                    // detected.
                    if (layoutContainer.isAvailableReadingMotion(position) && _reflowController.isReflowDetected()) {

                        _articleTitle = _reflowController.getArticleTitle();

                        _reflowManager.setTitleBarText(_articleTitle);
                        _reflowManager.setPopupTitle(_articleTitle);
                        // Show the reflow title
                        _reflowManager.enableTitleBar(true);
                    }
                }

                _reflowManager.removeReflowPopup();
            } else

            if (type.equals(ITouchEventWell.GestureType.LongPress)) {

                if (layoutContainer.isAvailableReadingMotion(position) && _reflowController.isReflowDetected()) {

                    _articleTitle = _reflowController.getArticleTitle();

                    // The title is cached even during a scale, but the popup and its spinner are
                    // prepared only when no scale is in progress.
                    if (!_isScaleGesture) {

                        _reflowManager.enableTitleBar(false);
                        _reflowManager.setPopupTitle(_articleTitle);
                        _reflowManager.enablePopupSpinner(true);
                    }
                }
            } else

            if (type.equals(ITouchEventWell.GestureType.TouchUp)) {

                // TouchUp ends any scale, so the next tap or long press acts normally again.
                _isScaleGesture = false;

                _reflowManager.enablePopupSpinner(false);
            } else {

                // Scale and scroll gestures clear the transient reflow UI as soon as they begin.
                // The title bar is left for onCatchEndGesture to decide.
                if (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {

                    _reflowManager.enablePopupSpinner(false);

                    // Hide reflow stuff
                    if (_readerActivity.isBrowserBarShowed())
                        _reflowManager.hideBrowserBar(DisplayStateType.ADDING);

                    _reflowManager.removeReflowPopup();
                }



                // This check is separate from the one above, but a single type can match only one
                // of them. Taps made during an animation or a scale are ignored.
                if (type.equals(ITouchEventWell.GestureType.SingleTapUpConfirmed)
                        && !layoutContainer.getNavigationManager().isAnimationRunning()
                        && !layoutContainer.getAnimationsManager().isRunning()) {

                    if (!_isScaleGesture) {

                        // Hide the reflow title
                        _reflowManager.enableTitleBar(false);

                        // The title bar has just been hidden. With no reflow detected the popup is
                        // removed; otherwise the title is refreshed in both the activity and the
                        // popup.
                        if (!_reflowController.isReflowDetected()) {

                            _reflowManager.removeReflowPopup();
                        } else {

                            _articleTitle = _reflowController.getArticleTitle();
                            _readerActivity.setArticleTitle(_articleTitle);

                            _reflowManager.setPopupTitle(_articleTitle);
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onCatchEndGesture(LayoutContainer layoutContainer, ITouchEventWell.GestureType type, ITouchEventWell.GestureDirection gestureDirection) {
        try {

            String articleTitle;

            // When the layout reports that the end of the gesture is reached, this callback does
            // nothing.
            if (!layoutContainer.isEndGestureReached()) {

                if (type.equals(ITouchEventWell.GestureType.Scale) || type.equals(ITouchEventWell.GestureType.ScrollHorizontal) || type.equals(ITouchEventWell.GestureType.ScrollVertical)) {

                    _reflowManager.enablePopupSpinner(false);

                    if (_readerActivity.isBrowserBarShowed())
                        _reflowManager.hideBrowserBar(DisplayStateType.ADDING);

                    _reflowManager.removeReflowPopup();

                    // The title bar is shown again only if the last detection event carries a
                    // reading motion and the page is not at original size. If either condition
                    // fails, the title bar is hidden. If both hold but reflow mode or reflow HTML
                    // is unavailable, it is left unchanged.
                    if (_guidedNavigationManager.getLastRMDetectEvent() != null
                            && _guidedNavigationManager.getLastRMDetectEvent().getReadingMotion() != null
                            && !_readerActivity.isOriginalSize()) {

                        // Check the current ReadingMotion
                        ReadingMotion readingMotion = _guidedNavigationManager.getLastRMDetectEvent().getReadingMotion();

                        if (_reflowController.isReflowMode() && _reflowController.isAvailableReaderReflowHtml() && !_readerActivity.isOriginalSize() && readingMotion != null) {

                            _reflowManager.enableTitleBar(true);
                            // The reading motion is handed to the controller before
                            // getArticleTitle is called, so the title is read only after the
                            // controller has the new motion.
                            _reflowController.setCurrentReadingMotion(readingMotion);

                            articleTitle = _reflowController.getArticleTitle();

                            // Comparing with the cached title avoids pushing the same text to the
                            // activity, title bar and popup after every scroll.
                            if (!_articleTitle.equals(articleTitle)) {

                                _articleTitle = articleTitle;

                                _readerActivity.setArticleTitle(_articleTitle);

                                _reflowManager.setTitleBarText(_articleTitle);
                                _reflowManager.setPopupTitle(_articleTitle);
                            }
                        }
                    } else {

                        _reflowManager.enableTitleBar(false);
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onGestureHandled(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection, Constants.Point point) {
        try {
            // A horizontal scroll on the pager removes the reflow popup in either glasspane state.
            // It hides the browser bar only when the glasspane is disabled.
            if (!_readerActivity.isGlasspaneEnabled() && touchEventWell instanceof PagerLayoutEventWell && gestureType == ITouchEventWell.GestureType.ScrollHorizontal){
                _reflowManager.removeReflowPopup();
                if (_readerActivity.isBrowserBarShowed()){
                    _reflowManager.hideBrowserBar(DisplayStateType.ADDING);
                }
            }
            else if (_readerActivity.isGlasspaneEnabled() && touchEventWell instanceof PagerLayoutEventWell && gestureType == ITouchEventWell.GestureType.ScrollHorizontal){
                _reflowManager.removeReflowPopup();
            }

            // Recording the scale here is what suppresses popup and title changes in
            // onCatchBeginGesture until the next TouchUp.
            if (gestureType == ITouchEventWell.GestureType.Scale) {
                _isScaleGesture = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGestureEnded(ITouchEventWell touchEventWell, ITouchEventWell.GestureType gestureType, ITouchEventWell.GestureDirection gestureDirection) {

    }
}
