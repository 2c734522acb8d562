/*
 * Builds and drives the reader's overlay bars inside one FrameLayout: a menu bar, a bottom column
 * holding a download-progress row and a browse bar, sliding search, annotation, table-of-contents,
 * side-toolbar and debug panels, and the guided-navigation and detector bars. Visibility is kept
 * as flags on a small set of BarState objects; requests from the glasspane dispatcher, the
 * activity and the two guided-navigation adapters call transitions on the current state, and every
 * state change ends in updateView, which adds, removes or slides views until they match the flags.
 * A Handler auto-hides the menu and browse bars 3000 ms after the last scheduling call, asking a
 * Hideable first. The constructor must build the views before setting the first state, and
 * setHideableCondition must be called before the first timeout fires.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.gui.browsebar.AnnotationBarOld;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.DebugBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SearchBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SideToolbarBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@Deprecated
@SuppressLint("HandlerLeak")
public class ReaderBarManager implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager, ReaderGlobalListener.OnGoToPageInArticleListener {

    /**
     * What value of the auto-hide message; the delay that follows is in milliseconds.
     */
    private static final int HIDE_BAR = 0;
    private static final int HIDE_BAR_DELAY = 3000;
    /**
     * Height in dips, converted to pixels in buildUI for both the guided-navigation bar and the
     * detector bar.
     */
    public static final int NAVIGATION_BAR_HEIGHT = 55;
    private ReaderActivity _controller;

    private AVEDocument _aveDoc;

    /**
     * Consulted each time the auto-hide message fires; it stays null until setHideableCondition is
     * called.
     */
    private Hideable _hideListener;

    private MenuBar _menuBar;
    private FrameLayout _barLayout;
    private BrowseBar _browseBar;
    /**
     * Fixed once in buildUI: true only when the best layout has a browse bar description that is
     * not a StackBarDescription. It decides whether a browse bar is built and gates most
     * browse-bar checks.
     */
    private boolean _isBrowseBarDisplayed;

    private SearchBarOld _searchBar;
    private AnnotationBarOld _annotationBarOld;
    private TocBarOld _tocBar;
    private SideToolbarBarOld _fooBar;
    private DebugBarOld _debugBar;

    private RMBarManagerListener _rmBarManagerListener = new RMBarManagerListener();
    private DetectorBarManagerListener _detectorBarManagerListener = new DetectorBarManagerListener();

    private RMNavigationBar _rmNavigationBar;
    private RMDetectorBar _rmDetectorBar;

    /**
     * Current state. The five states are single final instances, so flags changed while a state is
     * current, such as an open TOC, stay on that object until something clears them.
     */
    private BarState _state;

    /**
     * Vertical column at the bottom of the bar layout, holding the progress row and then the
     * browse bar, so both are added and removed together.
     */
    private RemoveableLinearLayout _bottomLinearLayout;
    private LinearLayout _linearLayoutProgressBar;
    private ProgressBar _progressiveDownloadProgressBar;
    private TextView _progressTextView;

    /**
     * Set by setScreenChanged and cleared by onGoToPageInArticle.
     */
    private boolean _isScreenChanged;
    private boolean _isScrolling;
    /**
     * Obtained from SafeHandler; cancelShowingBookmarBar removes callbacks from it.
     */
    private Handler _handler;
    private Runnable _showBookmarkOnPageSelectedRunnable;
    private Runnable _showBookmarkOnPageScrolledRunnable;
    private static final long SHOW_BOOKMARK_BAR_DELAY = 1000;
    private static final int HIDE_BOOKMARK_BAR_DELAY = 2000;

    /**
     * Only the detector bar shows. Showing the nav bar switches to NavigationBarState, and showing
     * or toggling the menu switches to MenuBrowseBarState, which records this state as previous so
     * that hiding the menu returns here. Hiding the detector or all bars leads to NoneBarState,
     * and other requests fall through to the no-op defaults.
     */
    private final BarState DetectorBarState = new BarState(this) {
        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = true;
            _isTocBarVisible = false;
            _isSearchBarVisible = false;
            _isSideToolbarVisible = false;
            _isAnnotationBarVisible = false;
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void hideDetectorBar() {
            setState(NoneBarState);
        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }
    };

    /**
     * Only the guided-navigation bar shows. Its transitions mirror the detector state: the menu
     * opens over it and, when hidden, comes back to it, while hiding the nav bar or all bars leads
     * to NoneBarState.
     */
    private final BarState NavigationBarState = new BarState(this) {
        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isDetectorBarVisible = false;
            _isNavBarVisible = true;
            _isTocBarVisible = false;
            _isSearchBarVisible = false;
            _isSideToolbarVisible = false;
            _isAnnotationBarVisible = false;
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }

        @Override
        public void hideNavBar() {
            setState(NoneBarState);
        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }

    };

    /**
     * Only the side toolbar flag is set; the debug and annotation flags keep their false defaults.
     * From here the nav bar or the menu can be shown, and hiding the detector bar or all bars goes
     * to NoneBarState.
     */
    private final BarState SideToolbarState = new BarState(this) {
        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
            _isTocBarVisible = false;
            _isSearchBarVisible = false;
            _isSideToolbarVisible = true;
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void hideDetectorBar() {
            setState(NoneBarState);
        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the manager. The HIDE_BAR message is acted on only when a browse bar exists, so
     * in layouts without one the timeout does nothing.
     */
    private Handler _hideMenuBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_BAR && _browseBar != null) {
                // The browse bar's listener hears its current display state before any hiding
                // happens.
                _browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());

                // When the Hideable refuses, the message is posted again, so the check repeats
                // every 3000 ms until hiding is allowed.
                if (_hideListener.isHideable()) {
                    hideMenuBrowseBar();
                } else {
                    sendMenuBrowseBarDisplayTimeout();
                }
            }
        }
    };

    /**
     * Shows the menu and browse bars and also hosts the sub-panels (TOC, search, annotation,
     * debug, side toolbar) as flags on this one object. Opening a panel cancels the auto-hide
     * timer so the bars stay up, and closing one re-arms it.
     */
    private final BarState MenuBrowseBarState = new BarState(this) {
        {
            _isMenuBarVisible = true;
            _isBrowseBarVisible = true;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
            _isTocBarVisible = false;
            _isSearchBarVisible = false;
            _isSideToolbarVisible = false;
            _isDebugBarVisible = false;
            _isAnnotationBarVisible = false;
        }

        @Override
        public void toggleMenuBrowseBar() {
            hideMenuBrowseBar();
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        // The visible bars do not change here. The nav bar is only dropped as the return target,
        // so a later hideMenuBrowseBar goes to NoneBarState instead of bringing the nav bar back.
        @Override
        public void hideNavBar() {
            if (_previousState == NavigationBarState) {
                _previousState = null;
            }
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }

        // Same as hideNavBar, but for the detector bar as the return target.
        @Override
        public void hideDetectorBar() {
            if (_previousState == DetectorBarState) {
                _previousState = null;
            }
        }

        // Closes TOC and search first, then goes back to a remembered guided bar. Example: from
        // NavigationBarState, showMenuBrowseBar sets this state's previous to the nav state, so
        // hiding the menu calls setState(NavigationBarState). Any other previous state, including
        // null or the side toolbar, ends in NoneBarState.
        @Override
        public void hideMenuBrowseBar() {
            hideTOC();
            hideSearch();
            if (_previousState == DetectorBarState || _previousState == NavigationBarState) {
                setState(_previousState);
            } else {
                setState(NoneBarState);
            }
        }

        // Unlike hideMenuBrowseBar, this also closes debug and ignores the previous state, always
        // ending in NoneBarState.
        @Override
        public void hideAllBars() {
            hideTOC();
            hideSearch();
            hideDebug();
            setState(NoneBarState);

        }

        // TOC
        @Override
        public void showTOC() {
            // The TOC is exclusive with search and debug. The hides run first because each one
            // re-arms the timer, and the final removeDisplayTimeout cancels that so the bars stay
            // while the TOC is open.
            hideSearch();
            hideDebug();
            _isTocBarVisible = true;
            removeDisplayTimeout();
        }

        @Override
        public void hideTOC() {
            // updateView is not called here; the glasspane request methods call it after this
            // returns.
            _isTocBarVisible = false;
            sendMenuBrowseBarDisplayTimeout();
        }

        // Search
        @Override
        public void showSearch() {
            // Search closes the TOC and debug panels; removeDisplayTimeout has to come after them
            // to undo the timer they re-arm.
            hideTOC();
            hideDebug();
            _isSearchBarVisible = true;
            removeDisplayTimeout();
        }

        // Only the TOC is closed here; the search flag is cleared by the annotation panel's slide
        // listener once the panel reports it is shown.
        @Override
        public void showAnnotation() {
            hideTOC();
            _isAnnotationBarVisible = true;
            removeDisplayTimeout();
        }

        // The panel is told to hide directly as well as through the flag, and the auto-hide
        // countdown restarts.
        @Override
        public void hideAnnotation() {
            _isAnnotationBarVisible = false;
            if (_annotationBarOld != null) {
                _annotationBarOld.hide();
            }
            sendMenuBrowseBarDisplayTimeout();
        }

        // Same pattern as hideAnnotation: clear the flag, hide the panel if it was built, and
        // restart the countdown.
        @Override
        public void hideSearch() {
            _isSearchBarVisible = false;
            if (_searchBar != null) {
                _searchBar.hide();
            }
            sendMenuBrowseBarDisplayTimeout();
        }

        // side ToolBar
        @Override
        public void showSideToolbar() {
            // The side toolbar flag does not touch the timer or the other panels.
            _isSideToolbarVisible = true;
        }

        @Override
        public void hideSideToolbar() {
            _isSideToolbarVisible = false;
        }

        // Debug
        @Override
        public void showDebug() {
            // Debug closes the TOC and search panels, then cancels the timer they re-armed.
            hideTOC();
            hideSearch();
            _isDebugBarVisible = true;
            removeDisplayTimeout();
        }

        @Override
        public void hideDebug() {
            _isDebugBarVisible = false;
            sendMenuBrowseBarDisplayTimeout();
        }
    };

    /**
     * No bars are shown. Search can still open from here, without the menu bar, because this state
     * overrides showSearch; showTOC and showDebug keep the no-op defaults, so those panels do
     * nothing while this state is current.
     */
    private final BarState NoneBarState = new BarState(this) {
        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
            _isTocBarVisible = false;
            _isSearchBarVisible = false;
            _isSideToolbarVisible = false;
            _isDebugBarVisible = false;
            _isAnnotationBarVisible = false;
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void showSearch() {
            // In this state hideTOC and hideDebug are the base no-ops, so only the search flag and
            // timer change.
            hideTOC();
            hideDebug();
            _isSearchBarVisible = true;
            removeDisplayTimeout();
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }
    };

    /**
     * Adapter that lets GuidedNavigationManager drive the detector bar. Visibility requests are
     * dropped while any bar is animating, whereas the nav-bar adapter below always forwards them.
     */
    public class DetectorBarManagerListener implements GuidedNavigationManager.IBarManager {

        @Override
        public void setBarListener(INavigationBarListener listener) {
            // The listener is attached only when guided navigation is enabled in the document's
            // reader settings; otherwise the bar keeps whatever listener it had.
            if (_aveDoc.getReaderSettings().isGuidedNavigationActivated()) {
                _rmDetectorBar.setNavigationBarListener(listener);
            }
        }

        @Override
        public View getBar() {
            return _rmDetectorBar;
        }

        @Override
        public void setBarVisibility(boolean visibility) {
            if (!isRunningAnimation()) {
                forceShowDetectorGuidedNavBar(visibility);
            }
        }

        @Override
        public boolean isBarVisible() {
            // Reads the real View visibility rather than the state flags, so it reflects what is
            // on screen.
            return getBar().getVisibility() == View.VISIBLE;
        }

        @Override
        public void reset() {

        }

        @Override
        public void setButtonEnabled(int buttonId, boolean isEnanbled) {
        }
    }

    /**
     * Adapter that lets GuidedNavigationManager drive the guided-navigation bar and enable its
     * buttons.
     */
    public class RMBarManagerListener implements GuidedNavigationManager.IBarManager {

        @Override
        public void setBarListener(INavigationBarListener listener) {
            if (_aveDoc.getReaderSettings().isGuidedNavigationActivated()) {
                _rmNavigationBar.setNavigationBarListener(listener);
            }
        }

        @Override
        public View getBar() {
            return _rmNavigationBar;
        }

        @Override
        public void setBarVisibility(boolean visibility) {
            forceShowGuidedNavBar(visibility);
        }

        @Override
        public boolean isBarVisible() {
            return getBar().getVisibility() == View.VISIBLE;
        }

        @Override
        public void setButtonEnabled(int buttonId, boolean isEnanbled) {
            // Button ids map to bar methods: 3 previous, 4 next, 10 decrease zoom, 11 increase
            // zoom. Any other id is ignored.
            switch (buttonId) {
                case 3:
                    _rmNavigationBar.enableGoToPreviousRMButton(isEnanbled);
                    break;
                case 4:
                    _rmNavigationBar.enableGoToNextRMButton(isEnanbled);
                    break;
                case 10:
                    _rmNavigationBar.enableDecreaseZoomRMButton(isEnanbled);
                    break;
                case 11:
                    _rmNavigationBar.enableIncreaseZoomRMButton(isEnanbled);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void reset() {

        }
    }

    /**
     * All views are built before the first state is set, because updateView reads them.
     * Registration comes last, so dispatched glasspane requests only reach a fully built manager.
     */
    public ReaderBarManager(ReaderActivity controller, FrameLayout barLayout, AVEDocument document) {
        _controller = controller;
        _barLayout = barLayout;
        _aveDoc = document;

        _handler = SafeHandler.getInstance().createHandler();

        buildUI();

        // This calls the manager's setState, which does not record a previous state, so
        // NoneBarState starts with none. updateView runs once here and removes nothing that is not
        // yet added.
        setState(NoneBarState);

        // Registers for glasspane requests, so requestFeatureVisibility and
        // requestToggleFeatureWithAnimation can be called from outside.
        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);
    }

    @SuppressLint("NewApi")
    protected void buildUI() {
        _isBrowseBarDisplayed = (!(_aveDoc.getBestLayout(_controller).getBrowseBar() == null)
                && !(_aveDoc.getBestLayout(_controller).getBrowseBar() instanceof StackBarDescription));

        FrameLayout.LayoutParams navBarLayoutParams;

        FrameLayout.LayoutParams browseAndProgressBarLayoutParams;
        LinearLayout.LayoutParams progressBarParentLayoutParams;

        // One params object is shared by the nav bar and the detector bar: full width, 55 dips
        // high, pinned to the bottom.
        navBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(NAVIGATION_BAR_HEIGHT));
        navBarLayoutParams.gravity = Gravity.BOTTOM;

        // The bottom column wraps its content and sits at the bottom of the bar layout.
        browseAndProgressBarLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        _bottomLinearLayout = new RemoveableLinearLayout(_controller);

        _bottomLinearLayout.setLayoutParams(browseAndProgressBarLayoutParams);
        _bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // The progress row aligns right with a 10-pixel right and bottom margin; these margins are
        // raw pixels, not dips.
        progressBarParentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParentLayoutParams.gravity = Gravity.RIGHT;
        progressBarParentLayoutParams.setMargins(0, 0, 10, 10);

        // The progress bar is 80 by 8 dips.
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(80),
                Pixels.convertDipsToPixels(8));

        progressBarLayoutParams.gravity = Gravity.CENTER;

        _linearLayoutProgressBar = new LinearLayout(_controller);
        progressBarLayoutParams.setMargins(15, 7, 5, 7);
        _linearLayoutProgressBar.setBackgroundResource(R.drawable.afdpreader_background_progress_bar);
        _linearLayoutProgressBar.setLayoutParams(progressBarParentLayoutParams);
        _linearLayoutProgressBar.setOrientation(LinearLayout.HORIZONTAL);
        _progressiveDownloadProgressBar = new ProgressBar(_controller, null, android.R.attr.progressBarStyleHorizontal);
        // With a maximum of 100, the percentage values from RESOURCESPROGRESS can be set as
        // progress directly.
        _progressiveDownloadProgressBar.setMax(100);
        _progressiveDownloadProgressBar.setProgressDrawable(_controller.getResources().getDrawable(R.drawable.afdpreader_progressbar));

        _progressiveDownloadProgressBar.setLayoutParams(progressBarLayoutParams);

        LinearLayout.LayoutParams textProgressBarLayoutParams;
        textProgressBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        _progressTextView = new TextView(_controller);
        _progressTextView.setLayoutParams(textProgressBarLayoutParams);
        _progressTextView.setTypeface(null, Typeface.BOLD);
        _progressTextView.setTextColor(Color.WHITE);

        textProgressBarLayoutParams.setMargins(15, 7, 15, 7);
        textProgressBarLayoutParams.gravity = Gravity.CENTER;

        // The row starts hidden when document resources are already available; otherwise it stays
        // visible until RESOURCESAVAILABLE reports true.
        _linearLayoutProgressBar.setVisibility(_aveDoc.getDocumentStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);
        _linearLayoutProgressBar.addView(_progressiveDownloadProgressBar);
        _linearLayoutProgressBar.addView(_progressTextView);

        // Progress events update both the label and the bar; a new value of 42 shows "42%" and
        // fills 42 of 100. The new value is cast to Integer.
        _aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESPROGRESS.toString(),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        _progressTextView.setText((Integer) evt.getNewValue() + "%");
                        _progressiveDownloadProgressBar.setProgress((Integer) evt.getNewValue());
                    }
                });
        // Availability events only toggle the row between GONE and VISIBLE.
        _aveDoc.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESAVAILABLE.toString(),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        boolean value = (Boolean) evt.getNewValue();
                        if (value) {
                            _linearLayoutProgressBar.setVisibility(View.GONE);
                        } else {
                            _linearLayoutProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
        // Added first, so the progress row sits above the browse bar in the column.
        _bottomLinearLayout.addView(_linearLayoutProgressBar, progressBarParentLayoutParams);

        FrameLayout.LayoutParams menuBarLayoutParams;

        // The menu layout depends on the device type and on how many items the menu description
        // has.
        final MenuBar.LayoutType layoutToUse = getLayoutToUse(_aveDoc.getMenuBar().getItems().size());

        // The menu bar is built only when the document has no side toolbar description. With a
        // side toolbar, _menuBar stays null, and every later use in buildUI and updateView checks
        // for that.
        if (_aveDoc.getSideToolbarDescription() == null) {
            _menuBar = new MenuBar(_controller,
                    layoutToUse,
                    _aveDoc.getMenuBar() == null ? MenuBarDescription.getDefaultMenubar(_controller, _aveDoc) : _aveDoc.getMenuBar(),
                    _controller,
                    _controller,
                    _aveDoc.isRightToLeftMode());

            // Giving the bar a click listener makes it clickable, so taps on it are not passed to
            // the reader view underneath.
            _menuBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                }
            });

            // Any touch on the menu bar restarts the auto-hide delay
            _menuBar.setOnActivityListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    _hideMenuBarHandler.removeMessages(HIDE_BAR);
                    _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);

                    // Returning false leaves the touch for the menu bar's own handling after the
                    // timer restart.
                    return false;
                }
            });

            _menuBar.setLayoutParams(_menuBar.createLayoutParams());
            menuBarLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            menuBarLayoutParams.gravity = Gravity.BOTTOM;
        }

        // The browse bar is built from the document's description, reports its events to the
        // controller and goes below the progress row.
        if (_isBrowseBarDisplayed) {
            _browseBar = BrowseBar.createBrowseBarFromDescription(_controller, _aveDoc, _aveDoc.isRightToLeftMode());
            _browseBar.setLayoutParams((_browseBar).createLayoutParams());
            _browseBar.setBrowseBarListener(_controller);
            _bottomLinearLayout.addView(_browseBar);
        }

    /* -------------------------- *
     * PUT THE TOC AND DEBUG BAR *
     * -------------------------- */

        _searchBar = new SearchBarOld(_controller, _aveDoc, _controller) {
            {
                // The search panel uses a content size ratio of 0.7 on phones and 0.5 otherwise.
                setContentSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.7f : 0.5f, 1);

                setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The margins fit the panel between the menu bar at the top and the browse bar at
                // the bottom, each 0 when that bar is absent. This only works because both bars
                // got their layout params earlier in buildUI.
                lp.setMargins(0, _menuBar != null ? _menuBar.getLayoutParams().height : 0, 0, _browseBar != null ? _browseBar.getLayoutParams().height : 0);
                setLayoutParams(lp);

                // The panel's actual slide state overrides the flag on the current state. Once it
                // is shown, the annotation and TOC flags are cleared, and updateView slides those
                // panels away.
                addStateChangedListener(new SlidingView.Listener() {
                    @Override
                    public void onSlidingViewStateChanged(boolean isShown) {

                        ReaderBarManager.this._state._isSearchBarVisible = isShown;
                        if (ReaderBarManager.this._state._isSearchBarVisible == true) {
                            ReaderBarManager.this._state._isAnnotationBarVisible = false;
                            ReaderBarManager.this._state._isTocBarVisible = false;
                        }
                        ReaderBarManager.this.updateView();
                    }
                });

            }
        };

        _annotationBarOld = new AnnotationBarOld(_controller, _aveDoc, _controller) {
            {
                addOnInterceptTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any touch inside the annotation panel cancels auto-hide, so the bars
                        // stay while the user works there; the touch is not consumed.
                        ReaderBarManager.this.removeDisplayTimeout();
                        return false;
                    }
                });

                // The annotation panel uses a content size ratio of 0.8 on phones and 0.6
                // otherwise, with the same margins as search.
                setContentSizeRatio(DeviceUtils.isPhone(getContext()) ? 0.8f : 0.6f, 1);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, _menuBar != null ? _menuBar.getLayoutParams().height : 0, 0, _browseBar != null ? _browseBar.getLayoutParams().height : 0);
                setLayoutParams(lp);

                addStateChangedListener(new SlidingView.Listener() {
                    @Override
                    public void onSlidingViewStateChanged(boolean isShown) {

                        // Mirrors the search listener: showing annotations clears the search and
                        // TOC flags before updateView runs.
                        ReaderBarManager.this._state._isAnnotationBarVisible = isShown;
                        if (ReaderBarManager.this._state._isAnnotationBarVisible == true) {
                            ReaderBarManager.this._state._isSearchBarVisible = false;
                            ReaderBarManager.this._state._isTocBarVisible = false;
                        }
                        ReaderBarManager.this.updateView();
                    }
                });
            }
        };

        // The TOC panel exists only when the PDF table of contents has at least one child. Unlike
        // search and annotation, which updateView adds the first time they are shown, it goes into
        // the layout at once.
        if ((_aveDoc.getTocPdfContent() != null) && (!_aveDoc.getTocPdfContent().getChildren().isEmpty())) {
            _tocBar = new TocBarOld(_controller, _aveDoc, _controller) {
                {
                    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Top padding equal to the menu bar's height keeps the TOC content below the
                    // menu bar.
                    setPadding(0, _menuBar != null ? _menuBar.getLayoutParams().height : 0, 0, 0);

                    setBackgroundFromDescription(ReaderBarManager.this._aveDoc.getMenuBar());

                    addStateChangedListener(new SlidingView.Listener() {
                        @Override
                        public void onSlidingViewStateChanged(boolean isShown) {
                            // Notifications that match the current flag are skipped, so only a
                            // real change in the panel's state triggers updateView.
                            if (isShown != ReaderBarManager.this._state._isTocBarVisible) {
                                ReaderBarManager.this._state._isTocBarVisible = isShown;
                                if (ReaderBarManager.this._state._isTocBarVisible == true) {
                                    ReaderBarManager.this._state._isSearchBarVisible = false;
                                    ReaderBarManager.this._state._isAnnotationBarVisible = false;
                                }
                                ReaderBarManager.this.updateView();
                            }
                        }
                    });
                }
            };

            _barLayout.addView(_tocBar);
        }

        // When the side toolbar panel slides closed, the manager switches to NoneBarState, which
        // clears every flag.
        if (_aveDoc.getSideToolbarDescription() != null) {
            _fooBar = new SideToolbarBarOld(_controller, _aveDoc, _controller.getReaderView()) {
                {
                    addStateChangedListener(new SlidingView.Listener() {
                        @Override
                        public void onSlidingViewStateChanged(boolean isShown) {
                            if (!isShown) {
                                ReaderBarManager.this.setState(NoneBarState);
                            }
                        }
                    });
                }
            };
            _fooBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _barLayout.addView(_fooBar);
        }

        // The debug panel and its adapter are set up only when ReaderConstants.DEBUG_BAR is true.
        if (ReaderConstants.DEBUG_BAR) {
            DebugBar.DebugView.initAdapter(_controller, _aveDoc.getIssueId(),
                    _aveDoc, _controller.getReaderView(), -1);

            _debugBar = new DebugBarOld(_controller);
            _debugBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            if (_menuBar != null) {
                _debugBar.setPadding(0, _menuBar.getLayoutParams().height, 0, 0);
            }

            _barLayout.addView(_debugBar);
        }

        // Both guided bars are always built but are added to the layout only when a state asks for
        // them.
        _rmNavigationBar = new RMNavigationBar(_controller);
        _rmNavigationBar.setLayoutParams(navBarLayoutParams);
        _rmNavigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        _rmDetectorBar = new RMDetectorBar(_controller);
        _rmDetectorBar.setLayoutParams(navBarLayoutParams);
    }

    public RMBarManagerListener getRMBarManagerListener() {
        return _rmBarManagerListener;
    }

    public DetectorBarManagerListener getDetectorBarManagerListener() {
        return _detectorBarManagerListener;
    }

    /**
     * Example: on a phone with a V layout and 6 menu items the result is PHONE_DROPDOWN; on a
     * phone with 4 items it is PHONE_LAYOUT; on other devices it is DEFAULT_LAYOUT regardless of
     * size.
     */
    private MenuBar.LayoutType getLayoutToUse(int size) {

        MenuBar.LayoutType layoutToUse = MenuBar.LayoutType.DEFAULT_LAYOUT;

        if (DeviceUtils.getDeviceType(_controller) == DeviceUtils.DeviceType.PHONE) {
            layoutToUse = MenuBar.LayoutType.PHONE_LAYOUT;
            if (_aveDoc.isAvailableVLayout() && size > 4) {
                layoutToUse = MenuBar.LayoutType.PHONE_DROPDOWN;
            }
        }
        return layoutToUse;
    }

    public void setHideableCondition(Hideable hideable) {
        this._hideListener = hideable;
    }

    /**
     * Clears the return target on the current state, so the next hideMenuBrowseBar ends in
     * NoneBarState.
     */
    public void setLastBarTypeToNone() {
        this._state._previousState = null;
    }

    /**
     * Passes the article index to whichever of the browse and menu bars exist.
     */
    public void setArticleIndex(int index) {
        if (_isBrowseBarDisplayed) {
            _browseBar.isAtArticle(index);
        }
        if (_menuBar != null) {
            _menuBar.isAtArticle(index);
        }
    }

    /**
     * Base state: every transition is a no-op except hideAllBars, which calls hideTOC. updateView
     * reads the flags, and the subclasses override only the transitions they allow.
     */
    public abstract class BarState {

        /**
         * Written on the target state by setState below; because states are single instances, each
         * entry overwrites it.
         */
        protected BarState _previousState;

        protected ReaderBarManager _barManager;

        protected boolean _isMenuBarVisible = false;
        protected boolean _isBrowseBarVisible = false;
        protected boolean _isNavBarVisible = false;
        protected boolean _isDetectorBarVisible = false;
        protected boolean _isTocBarVisible = false;
        protected boolean _isSearchBarVisible = false;
        protected boolean _isSideToolbarVisible = false;
        protected boolean _isDebugBarVisible = false;
        protected boolean _isAnnotationBarVisible = false;

        /**
         * Keeps the manager so setState can hand the new state back to it.
         */
        BarState(final ReaderBarManager manager) {
            this._barManager = manager;
        }

        public boolean isDebugBarVisible() {
            return _isDebugBarVisible;
        }

        public void showSideToolbar() {
        }

        public void hideSideToolbar() {
        }

        public void showDebug() {
        }

        public void hideDebug() {
        }

        public void showTOC() {
        }

        public void hideTOC() {
        }

        public void showDetectorBar() {
        }

        public void hideDetectorBar() {
        }

        public void showSearch() {
        }

        public void hideSearch() {
        }

        public void showAnnotation() {
        }

        public void hideAnnotation() {
        }

        public void showNavBar() {
        }

        public void hideNavBar() {
        }

        public void showMenuBrowseBar() {
        }

        public void toggleMenuBrowseBar() {
        }

        public void hideMenuBrowseBar() {
        }

        public void hideAllBars() {
            hideTOC();
        }

        public boolean isMenuBarVisible() {
            return _isMenuBarVisible;
        }

        public boolean isBrowseBarVisible() {
            return _isBrowseBarVisible;
        }

        public boolean isNavBarVisible() {
            return _isNavBarVisible;
        }

        public boolean isDetectorBarVisible() {
            return _isDetectorBarVisible;
        }

        public boolean isTocBarVisible() {
            return _isTocBarVisible;
        }

        public BarState getPreviousState() {
            return _previousState;
        }

        public boolean isSearchBarVisible() {
            return _isSearchBarVisible;
        }

        public boolean isAnnotationBarVisible() {
            return _isAnnotationBarVisible;
        }

        public boolean isSideToolbarVisibile() {
            return _isSideToolbarVisible;
        }

        protected void setState(BarState state) {
            // The target remembers the state it came from, which is what lets MenuBrowseBarState
            // return to a guided bar; this must happen before the manager switches, since
            // updateView may trigger listeners that read it.
            state._previousState = this;
            _barManager.setState(state);
        }
    }

    /**
     * The state transition is skipped while any bar is animating, but the browse bar listener is
     * told its display state either way.
     */
    public void showMenuAndBrowseBar(final boolean isVisible) {
        if (!isRunningAnimation()) {
            if (isVisible) {
                _state.showMenuBrowseBar();
            } else {
                _state.hideMenuBrowseBar();
            }
        }

        if (_browseBar != null) {
            _browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
        }
    }

    public void toggleMenuBrowseBar() {
        // A menu description marked always visible makes toggling a no-op, and the listener is not
        // notified.
        if (_aveDoc.getMenuBar().isAlwaysVisible()) {
            return;
        }
        if (!isRunningAnimation()) {
            _state.toggleMenuBrowseBar();
        }

        if (_browseBar != null) {
            _browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
        }
    }

    /**
     * Besides the transition, any open browse-bar popup is dismissed even when an animation
     * blocked the state change.
     */
    public void hideMenuBrowseBar() {
        if (!isRunningAnimation()) {
            _state.hideMenuBrowseBar();
        }
        if (_browseBar != null) {
            _browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(_browseBar.getDisplayStateType());
            _browseBar.dismissPopup();
        }
    }

    /**
     * True when the menu, browse or nav bar is ADDING or REMOVING. The detector bar's transition
     * counts only when the layout has a browse bar, and that case is also true when _browseBar is
     * null.
     */
    protected boolean isRunningAnimation() {
        DisplayStateType menuBarState = _menuBar != null ? _menuBar.getDisplayStateType() : null;
        DisplayStateType browseBarType = _browseBar != null ? _browseBar.getDisplayStateType() : null;
        DisplayStateType rmNavigationBarStateType = _rmNavigationBar.getDisplayStateType();
        DisplayStateType rmDetectorBarStateType = _rmDetectorBar.getDisplayStateType();

        return menuBarState == DisplayStateType.REMOVING
                || menuBarState == DisplayStateType.ADDING
                || browseBarType == DisplayStateType.REMOVING
                || browseBarType == DisplayStateType.ADDING
                || rmNavigationBarStateType == DisplayStateType.REMOVING
                || rmNavigationBarStateType == DisplayStateType.ADDING
                || _isBrowseBarDisplayed
                && ((_browseBar == null)
                || rmDetectorBarStateType == DisplayStateType.REMOVING)

                || _isBrowseBarDisplayed
                && ((_browseBar == null)
                || rmDetectorBarStateType == DisplayStateType.ADDING);
    }

    /**
     * True when there is no browse bar, the layout has none, or the bar reports REMOVED.
     */
    public boolean isBrowseBarRemoved() {
        if (_browseBar == null) {
            return true;
        } else {
            return (!_isBrowseBarDisplayed)
                    || _browseBar.getDisplayStateType() == DisplayStateType.REMOVED;
        }
    }

    /**
     * False with no browse bar; otherwise true when the layout has none or the bar reports ADDED.
     */
    public boolean isBrowseBarAdded() {
        if (_browseBar == null) {
            return false;
        } else {
            return (!_isBrowseBarDisplayed)
                    || _browseBar.getDisplayStateType() == DisplayStateType.ADDED;
        }
    }

    public DisplayStateType getMenuBarDisplayStateType() {
        return _menuBar.getDisplayStateType();
    }

    /**
     * The menu description's height is in dips and is returned in pixels.
     */
    public int getHeightMenuBar() {
        return Pixels.convertDipsToPixels(_aveDoc.getMenuBar().getHeight());
    }

    /**
     * Routes through the current state, so it only has an effect where that state overrides
     * showNavBar or hideNavBar.
     */
    protected void forceShowGuidedNavBar(boolean isVisible) {
        if (isVisible) {
            _state.showNavBar();
        } else {
            _state.hideNavBar();
        }
    }

    /**
     * Same as forceShowGuidedNavBar, for the detector bar.
     */
    protected void forceShowDetectorGuidedNavBar(boolean isVisible) {
        if (isVisible) {
            _state.showDetectorBar();
        } else {
            _state.hideDetectorBar();
        }
    }

    /**
     * True when any of the nav, detector, browse or menu bars has fully reached ADDED; bars still
     * animating do not count.
     */
    public boolean isShowing() {
        return _rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED
                || _rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED
                || _isBrowseBarDisplayed
                && (_browseBar.getDisplayStateType() == DisplayStateType.ADDED)
                || _menuBar.getDisplayStateType() == DisplayStateType.ADDED;
    }

    public void hideAllBars() {
        _state.hideAllBars();
    }

    /**
     * Unlike BarState.setState, this does not record a previous state; it swaps the current state
     * and reconciles the views.
     */
    protected void setState(final BarState state) {
        _state = state;
        updateView();
    }

    /**
     * Makes each view match the current state's flags. hasToSetDisplayTimeout is set by the browse
     * and menu sections, and any open panel processed later clears it. Example: MenuBrowseBarState
     * with the TOC open sets it true for the menu, then false for the TOC, so no timer is armed.
     */
    private void updateView() {

        boolean hasToSetDisplayTimeout = false;

        // /////////////
        // BROWSE BAR //
        if (_browseBar != null
                && (_browseBar.getBrowseBarDescription() == null || _browseBar.getBrowseBarDescription().isEnable())) {
            // A browse description marked always visible keeps the column shown in every state.
            if (_state.isBrowseBarVisible() || _browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                if (isBrowseBarRemoved() && _isBrowseBarDisplayed) {
                    // Removing before adding moves the column to the top of the z-order and avoids
                    // adding a view that already has a parent.
                    _barLayout.removeView(_bottomLinearLayout);
                    _barLayout.addView(_bottomLinearLayout);

                }
                hasToSetDisplayTimeout = true;
            } else if (!_browseBar.getBrowseBarDescription().isAlwaysVisible() && isBrowseBarAdded() && _isBrowseBarDisplayed) {
                _bottomLinearLayout.removeFromParentView();
            }
        }

        // //////////
        // MENU BAR /
        if (_menuBar != null) {
            if (_state.isMenuBarVisible()) {
                if (_menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_menuBar);
                    _barLayout.addView(_menuBar);

                    // Without a browse bar, the bottom column holds only the progress row, so it
                    // appears and disappears with the menu bar.
                    if (_browseBar == null) {
                        _barLayout.removeView(_bottomLinearLayout);
                        _barLayout.addView(_bottomLinearLayout);
                    }
                }
            } else {
                if (_menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _menuBar.removeFromParentView();

                    if (_browseBar == null) {
                        _bottomLinearLayout.removeFromParentView();
                    }
                }
            }

            // Set whenever a menu bar exists, whether it was just shown or hidden.
            hasToSetDisplayTimeout = true;
        }

        // /////////////
        // SEARCH BAR //
        if (_searchBar != null) {
            if (_state.isSearchBarVisible()) {
                // The search panel is added the first time it is shown and then slid in; later
                // showings only slide it.
                if (_barLayout.indexOfChild(_searchBar) == -1) {
                    _barLayout.addView(_searchBar);
                    _searchBar.setState(true, true);
                } else {
                    if (_barLayout.indexOfChild(_searchBar) != -1 && !_searchBar.isShown()) {
                        _searchBar.setState(true, true);
                    }
                }

                // An open search panel keeps the bars from auto-hiding.
                hasToSetDisplayTimeout = false;
            } else {
                // Sliding out only happens when the panel is in the layout and currently shown.
                if (_barLayout.indexOfChild(_searchBar) != -1 && _searchBar.isShown()) {
                    _searchBar.setState(false, true);
                }
            }
        }

        if (_annotationBarOld != null) {
            if (_state.isAnnotationBarVisible()) {
                if (_barLayout.indexOfChild(_annotationBarOld) == -1) {
                    // The annotation panel is inserted at index 0, beneath the other children of
                    // the bar layout.
                    _barLayout.addView(_annotationBarOld, 0);
                    _annotationBarOld.setState(true, true);
                } else {
                    if (_barLayout.indexOfChild(_annotationBarOld) != -1 && !_annotationBarOld.isShown()) {
                        _annotationBarOld.setState(true, true);
                    }
                }

                hasToSetDisplayTimeout = false;
            } else {
                if (_barLayout.indexOfChild(_annotationBarOld) != -1 && _annotationBarOld.isShown()) {
                    _annotationBarOld.setState(false, true);
                }
            }
        }

        if (_tocBar != null) {
            if (_state.isTocBarVisible()) {
                // The TOC, side toolbar and debug panels were added in buildUI, so here they are
                // only slid in or out.
                _tocBar.setState(true, true);
                hasToSetDisplayTimeout = false;
            } else {
                if (_tocBar.isShown()) {
                    _tocBar.setState(false, true);
                }
            }
        }

        if (_fooBar != null) {
            if (_state.isSideToolbarVisibile()) {
                _fooBar.setState(true, true);
                hasToSetDisplayTimeout = false;
            } else {
                if (_fooBar.isShown()) {
                    _fooBar.setState(false, true);
                }
            }
        }

        if (_debugBar != null) {
            if (_state.isDebugBarVisible()) {
                _debugBar.setState(true, true);
                hasToSetDisplayTimeout = false;
            } else {
                if (_debugBar.isShown()) {
                    _debugBar.setState(false, true);
                }
            }
        }

        // The timer is armed after all panels have had their say, so an open panel wins over a
        // visible menu bar.
        if (hasToSetDisplayTimeout) {
            sendMenuBrowseBarDisplayTimeout();
        }

        // The guided bars are handled last, so a newly added one lands on top of the other
        // overlays.
        if (_rmDetectorBar != null) {
            if (_state.isDetectorBarVisible()) {
                if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_rmDetectorBar);
                    _barLayout.addView(_rmDetectorBar);
                }
            } else {
                if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _rmDetectorBar.removeFromParentView();
                }
            }
        }

        if (_rmNavigationBar != null) {
            if (_state.isNavBarVisible()) {
                if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_rmNavigationBar);
                    _barLayout.addView(_rmNavigationBar);
                }
            } else {
                if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                    _rmNavigationBar.removeFromParentView();
                }
            }
        }
    }

    /**
     * Clearing the pending message first keeps at most one HIDE_BAR queued, so each call restarts
     * the full 3000 ms countdown.
     */
    public void sendMenuBrowseBarDisplayTimeout() {
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
        _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
    }

    /**
     * Cancels a pending auto-hide without arming a new one.
     */
    public void removeDisplayTimeout() {
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
    }

    public RMDetectorBar get_rmDetectorBar() {
        return _rmDetectorBar;
    }

    public void set_rmDetectorBar(RMDetectorBar _rmDetectorBar) {
        this._rmDetectorBar = _rmDetectorBar;
    }

    public MenuBar getMenuBar() {
        return _menuBar;
    }

    public BrowseBar getBrowseBar() {
        return _browseBar;
    }

    /**
     * Feature ids map to panels: 20 side toolbar, 5 debug, 3 TOC, 4 search, 6 annotation. The
     * state decides whether the request is honored, and updateView runs even for unknown ids.
     */
    @Override
    public void requestFeatureVisibility(int feature, boolean visible,
                                         boolean animated, Object userData) {
        switch (feature) {
            case 20:
                if (visible) {
                    _state.showSideToolbar();
                } else {
                    _state.hideSideToolbar();
                }

                break;
            case 5:
                if (visible) {
                    _state.showDebug();
                } else {
                    _state.hideDebug();
                }
                break;

            case 3:
                if (visible) {
                    _state.showTOC();
                } else {
                    _state.hideTOC();
                }
                break;
            case 4:
                if (visible) {
                    _state.showSearch();
                } else {
                    _state.hideSearch();
                }
                break;
            case 6:
                if (visible) {
                    _state.showAnnotation();
                } else {
                    _state.hideAnnotation();
                }
                break;
            default:
                break;

        }

        updateView();
    }

    /**
     * Flips the panel based on the current state's flag. Example: in MenuBrowseBarState with the
     * TOC closed, feature 3 calls showTOC, the flag becomes true, the timer is cancelled and
     * updateView slides the TOC in; in NoneBarState showTOC is a no-op, so nothing visible
     * changes.
     */
    @Override
    public void requestToggleFeatureWithAnimation(int feature, Object userData) {
        switch (feature) {
            case 20:
                if (_state.isSideToolbarVisibile()) {
                    _state.hideSideToolbar();
                } else {
                    _state.showSideToolbar();
                }

                break;
            case 3:
                if (_state.isTocBarVisible()) {
                    _state.hideTOC();
                } else {
                    _state.showTOC();
                }
                break;
            case 5:
                if (_state.isDebugBarVisible()) {
                    _state.hideDebug();
                } else {
                    _state.showDebug();
                }
                break;
            case 4:
                if (_state.isSearchBarVisible()) {
                    _state.hideSearch();
                } else {
                    _state.showSearch();
                }
                break;
            case 6:
                if (_state.isAnnotationBarVisible()) {
                    _state.hideAnnotation();
                } else {
                    _state.showAnnotation();
                }
                break;
        }

        updateView();
    }

    @Override
    public int getMenuBarHeight() {
        return getHeightMenuBar();
    }

    /**
     * Reader UI visibility maps onto showing or hiding the menu and browse bars.
     */
    @Override
    public void setReaderUIVisibility(boolean isVisible) {
        showMenuAndBrowseBar(isVisible);
    }

    @Override
    public void requestDesiredGroup(int desiredGroup) {
        // Do nothing
    }

    public void setScreenChanged(boolean isScreenChanged) {
        this._isScreenChanged = isScreenChanged;
    }

    public void setScrolling(boolean isScrolling) {
        this._isScrolling = isScrolling;
    }

    public void cancelShowingBookmarBar() {
        _handler.removeCallbacks(_showBookmarkOnPageScrolledRunnable);
        _handler.removeCallbacks(_showBookmarkOnPageSelectedRunnable);
    }

    public SearchBarOld getSearchBarOld() {
        return _searchBar;
    }

    /**
     * Arriving at a page clears the screen-changed flag; the layout, page and article arguments
     * are not read.
     */
    @Override
    public void onGoToPageInArticle(LayoutContainer currentlayout, int currentPage,
                                    int currentArticle) {
        _isScreenChanged = false;
    }

    /**
     * Lets the owner veto auto-hiding; the handler asks it on every timeout and re-arms the
     * countdown while it returns false.
     */
    public interface Hideable {
        public boolean isHideable();
    }

}
