package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.widget.Toolbar;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.navigationbars.DetectorBar;
import com.ralvavan.dp.reader.glasspane.navigationbars.NavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.events.glasspane.ShowHideGlasspanebarEvent;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.UserInterfaceUtils;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which constitute all the Glasspane environment.
 *
 */
@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements OnGlasspaneChangeRequest, ReflowButtonMenuBar.BarManager, UserInterfaceService.Themeable {

    /**
     * Name used to identify this component in the logs
     */
    public static final String LOG_TAG = "Glasspane";



    /**
     * Class names are instantiated by reflection in the constructor, so each entry needs a public
     * constructor taking a single Glasspane argument, or it is skipped with a printed stack trace.
     */
    public static String[] defaultBars = new String[]{
            ToolbarBar.class.getName(),
            AnnotationBar.class.getName(),
            DocumentThumbnailsBrowserBar.class.getName(),
            DetectorBar.class.getName(),
            NavigationBar.class.getName(),
            SettingsBar.class.getName(),
            HelpBar.class.getName(),
            SideToolbarBar.class.getName(),
            TocBar.class.getName(),
            SearchBar.class.getName()};



    /**
     * Adds all the GlasspanesBar and sends them the glasspane pointer to allow them to request features and listen for changes.
     *
     * @param context       - Context
     * @param glasspaneBars - class names of the bars to instantiate
     * @param startingTheme - initial reader theme
     */
    public Glasspane(@NonNull Context context, @NonNull String token, @NonNull AVEDocument doc, @Nullable List<Reader> readers, @NonNull ReaderView readerView,
                     @NonNull String[] glasspaneBars, @NonNull UserInterfaceService.Theme startingTheme) {
        super(context);

        _browseBarDescription = doc.getBestLayout(context).getBrowseBar();
        _menuBarDescription = doc.getMenuBar();

        // The dimension resource is already read in pixels and is then converted from dips again,
        // so the stored minimum is the resource value scaled by the screen density.
        _minSlidingPanelSizePx = Pixels.convertDipsToPixels(getResources().getDimensionPixelSize(R.dimen.min_sliding_panel_size_px));

        _currentTheme = startingTheme;

        // feature codes of the bars already added
        List<Integer> currentFeature = new ArrayList<Integer>();
        View curView;
        GlasspaneBar curBar;

        // instantiates each bar by reflection, skipping bars whose feature code is already present
        for (int i = 0; i < glasspaneBars.length; i++) {
            try {
                // Any failure here (unknown class, missing constructor, cast failure, an exception
                // inside initView) is caught below and only that bar is dropped; the loop carries
                // on with the remaining names.
                curBar = (GlasspaneBar) Class.forName(glasspaneBars[i]).getConstructor(Glasspane.class).newInstance(this);
                curView = curBar.initView(context, token, doc, readers, readerView);

                // The first bar with a given feature code wins; a later bar with the same code has
                // its view built but never added, and it is cleaned up at once. Bars with feature
                // code 0 also collide, so only one of them is kept.
                if (!currentFeature.contains(curBar.getFeatureCode())) {
                    addConfiguredView(curView);

                    _currentBars.add(curBar);

                    currentFeature.add(curBar.getFeatureCode());
                } else
                    curBar.cleanUp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Listens to glasspane request.
        DispatchListenersManager.getInstance().addListener(OnGlasspaneChangeRequest.class, this);

        // Documents with a side toolbar start in group 20; the others start in group 0, the "no
        // group" state.
        setCurrentGroup(doc.getSideToolbarDescription() != null
                ? 20
                : 0);

        // Hides every glasspane's bars by default.
        hideAllFeatures();
        // Animations are created only here, after the bars exist; before this call _fadeIn and
        // _fadeOut are null.
        onBarsReady();
    }

    @Nullable
    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    /*
    * List of current available bars
    */
    protected List<GlasspaneBar> _currentBars = new ArrayList<GlasspaneBar>();

    /**
     * Temp group id
     */
    protected int _currentGroupID = -1; // current group ID, if no view currently displayed (0)
    /**
     * Group ID conventions: -1 means "none" for the desired and temp groups, and setCurrentGroup
     * maps -1 to 0, so the current group is 0 when nothing is displayed.
     */
    protected int _desiredGroupID = -1; // group ID of the desired view, if none (-1)
    protected int _tempGroupID = -1; // group ID of the temp group, when we need to switch bars, if none (-1)

    /**
     * Entries are only ever appended and never removed, so a bar cached here stays reachable
     * through the lookup even after it leaves _currentBars.
     */
    SparseArray<GlasspaneBar> getBarByFeatureID_cache = new SparseArray<GlasspaneBar>();
    public BrowseBarDescription _browseBarDescription;
    public MenuBarDescription _menuBarDescription;
    private UserInterfaceService.Theme _currentTheme;


    /**
     * Dispatches a fade in request to all the current bars
     *
     * @param fadeIn
     */
    @Override
    public void dispatchFadeIn(boolean fadeIn) {
        super.dispatchFadeIn(fadeIn);
        for (GlasspaneBar bar : _currentBars) {
            bar.onFadeIn(fadeIn);
        }

        // In the no-group state, the system bars are shown again whenever the pane fades in.
        if (_currentGroupID == 0) {
            requestSystemUIVisibility(true);
        }
    }

    /**
     * @see GlasspaneEffects#dispatchFadeOut(boolean)
     */
    @Override
    public void dispatchFadeOut(boolean disableOnly) {
        super.dispatchFadeOut(disableOnly);
        for (GlasspaneBar bar : _currentBars) {
            bar.onFadeOut(disableOnly);
        }
        requestSystemUIVisibility(false);
    }

    /**
     * Dispatches a new position state to all the current bars
     *
     * @param layerIndex
     * @param pageIndex
     * @param totalPagesInLayer
     */
    public void dispatchNewDocumentPosition(int layerIndex, int pageIndex, int totalPagesInLayer) {
        for (GlasspaneBar bar : _currentBars) {
            bar.onNewDocumentPosition(layerIndex, pageIndex, totalPagesInLayer);
        }
    }

    /**
     * Dispatches a feature request to all the current bars
     *
     * @param featureCode
     * @param oldState
     * @param newState
     * @param animated
     * @param object
     */
    public void dispatchFeatureRequest(int featureCode, boolean oldState, boolean newState, boolean animated, @Nullable Object object) {
        // External listeners (the UI service and the event bus) are notified only on a real state
        // change. The bars below are told either way, so a repeated request still reaches them.
        if (oldState != newState) {
            // Service id 9 is cast to UserInterfaceService, and the context must be an
            // AVEReaderContext or this cast throws.
            UserInterfaceService uiService = (UserInterfaceService) ((AVEReaderContext) getContext()).getReaderService(AVEReaderContext.SERVICE_UI);
            if (uiService != null) {
                uiService.dispatchFeatureStateChanged(UserInterfaceUtils.mapFeatureCodeFromInternalToSDK(featureCode), newState);
            }

            BusProviderInterface busService = ServiceLocator.getInstance().getService(BusProviderInterface.class);
            // Feature codes 0 and -1 (the "all features" code) are never posted on the bus.
            if (featureCode > 0 && busService != null) {
                busService.post(new ShowHideGlasspanebarEvent(getBarByFeatureID(featureCode), newState));
            }

        }
        for (GlasspaneBar bar : _currentBars) {
            bar.onFeatureRequest(featureCode, newState, animated, object);
        }
    }

    /**
     * Dispatches a cleanUp call to all the current bars
     */
    public void dispatchCleanUp() {
        for (GlasspaneBar bar : _currentBars) {
            bar.cleanUp();
        }
    }

    /**
     * Hides all the glasspane bars.
     */
    public void hideAllFeatures() {
        dispatchFeatureRequest(-1, false, false, true, null);
    }

    /**
     * Displays feature bar if not shown and show the bar if GONE. If animated is true, the showing action go with an animation.
     * By the same way, hides the feature if it's shown.
     * See {@link OnGlasspaneChangeRequest} for possible featureCode value.
     *
     * @param featureCode
     * @param animated
     * @param data
     */
    @Override
    public void requestFeatureVisibility(int featureCode, boolean visible, boolean animated, Object data) {
        // Unknown feature codes report true here, so for them oldState differs from newState only
        // when visible is false.
        final boolean oldBarState = getFeatureBarState(featureCode);

        if (visible && getVisibility() != VISIBLE) {
            if (animated)
                toggleVisibilityWithAnimation();
            else {
                setVisibility(VISIBLE);
                requestSystemUIVisibility(true);
            }
        } else if (featureCode == 0
                && getVisibility() == VISIBLE
                && _currentGroupID != 10
                && _currentGroupID != 11) {
            if (animated)
                toggleVisibilityWithAnimation();
            else {
                setVisibility(GONE);
                requestSystemUIVisibility(false);
            }
        }

        dispatchFeatureRequest(featureCode, oldBarState, visible, animated, data);
    }

    @Override
    public void requestToggleFeatureWithAnimation(int featureCode, Object data) {
        final boolean currentBarState = getFeatureBarState(featureCode);
        // Every feature is hidden first, so the toggle leaves at most this one feature shown. Its
        // previous state is captured before the reset.
        hideAllFeatures();
        if (!currentBarState && getVisibility() != VISIBLE)
            toggleVisibilityWithAnimation();

        dispatchFeatureRequest(featureCode, currentBarState, !currentBarState, true, data);
    }

    @Override
    public void requestDesiredGroup(int defaultDisplayedGlasspaneBar) {
        setDesiredGroup(defaultDisplayedGlasspaneBar);
    }

    /**
     * Get bar state
     *
     * @param featureCode
     * @return boolean
     */
    private boolean getFeatureBarState(int featureCode) {
        GlasspaneBar bar = getBarByFeatureID(featureCode);
        if (bar != null)
            return bar.getBarState();
        return true;
    }

    public boolean hasFeature(int featureCode) {
        return getBarByFeatureID(featureCode) != null;
    }

    /**
     * If the desired group is set to 'None', it will do nothing special ;
     * if it is set to something else, it could mean that a feature is already activated, so we want to go to its group.
     */
    @Override
    public void toggleVisibilityWithAnimation() {

        // An always-visible menu bar makes the toggle a no-op. getMenuBarDescription() must be
        // non-null when this is reached.
        if (getMenuBarDescription().isAlwaysVisible())
            return;

        if (_desiredGroupID == -1) {

            // features which have no group are always here, we just display them (if any)
            for (GlasspaneBar bar : _currentBars) {
                // Because && binds tighter than ||, any bar in group 0 is shown whatever its
                // activation state. The activation check applies only to bars that list 0 among
                // their extra groups.
                if ((bar._groupCode == 0 ||
                        (bar._groupCodesSup != null && bar._groupCodesSup.contains(0)) && bar._featureActivated != null && bar._featureActivated)
                        && bar.getView().getVisibility() != VISIBLE) {
                    bar.getView().setVisibility(VISIBLE);
                } else if (bar._featureActivated != null && !bar._featureActivated && bar.getView().getVisibility() != GONE) {
                    bar.getView().setVisibility(GONE);
                }

            }
            super.toggleVisibilityWithAnimation();

            return;
        }

        // Toggling the desired group while it is already current goes back to group 0 instead.
        int gotoGroup = _currentGroupID != _desiredGroupID
                ? _desiredGroupID
                : 0;

        /* It will call a fadeout if we have the same group displayed */
        startGroupAnimation(gotoGroup);
    }

    public void toggleActivatedFeaturesVisibility() {
        int activeFeaturesGroup = 0;
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureActivated != null && bar._featureActivated) {
                activeFeaturesGroup = bar._groupCode;
                break;
            }
        }

        // The first activated bar decides the group. Groups 0 and -1, and the group already
        // current, cause no change.
        if (activeFeaturesGroup != 0 && activeFeaturesGroup != -1 && activeFeaturesGroup != _currentGroupID)
            setDesiredGroup(activeFeaturesGroup);
    }

    public void setDesiredGroup(int groupID) {
        if (_desiredGroupID != groupID) {
            // Group 0 is stored as -1 ("none"). The animation then runs with -1, which
            // setCurrentGroup turns back into 0.
            _desiredGroupID = groupID == 0
                    ? -1
                    : groupID;

            startGroupAnimation(_desiredGroupID);

            if (groupID != 0) {
                requestSystemUIVisibility(false);
            }
        } else {
            setVisibilityToActivatedFeatures();
        }
    }

    /**
     * When no group is desired, switches to the group of the first activated feature, if any.
     */
    public void setDesiredGroupActivatedInsteadOfNoneGroup() {
        // This only applies when no group is desired. The search uses -1 as "not found", so an
        // activated bar in group 0 still counts and sets group 0.
        if (_desiredGroupID == -1) {
            int activeFeaturesGroup = -1;
            for (GlasspaneBar bar : _currentBars) {
                if (bar._featureActivated != null && bar._featureActivated) {
                    activeFeaturesGroup = bar._groupCode;
                    break;
                }
            }

            if (activeFeaturesGroup != -1)
                setDesiredGroup(activeFeaturesGroup);
        }
    }

    public void setDesiredGroupActivatedOrNoneGroup() {
        int activeFeaturesGroup = -1;
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureActivated != null && bar._featureActivated) {
                activeFeaturesGroup = bar._groupCode;
                break;
            }
        }

        // With no activated bar this passes -1, which is not 0, so _desiredGroupID becomes -1 and
        // the system UI is hidden.
        setDesiredGroup(activeFeaturesGroup);
    }

    public void disableAllFeatures() {
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureActivated != null && bar._featureActivated)
                bar.disableFeature();
        }
    }

    public void disableFeatures(List<Integer> features) {
        for (GlasspaneBar bar : _currentBars) {
            if (features.contains(bar._featureCode))
                bar.disableFeature();
        }
    }

    public void setVisibilityOfFeatures(List<Integer> features, boolean visible) {
        for (GlasspaneBar bar : _currentBars) {
            if (features.contains(bar._featureCode))
                bar.getView().setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * If the desired group is not the group that is currently displayed :
     * - If the glasspane is visible, we call a fadeout, and when it ends, fadeIn animation is called
     * - If the glasspane is not visible, we just call the fadein animation
     */
    private void startGroupAnimation(int id) {
        // When visible, the switch is deferred: the target is parked in _tempGroupID and applied
        // in onAnimationEnd after the fade-out. Otherwise it takes effect at once and then fades
        // in.
        if (getVisibility() == View.VISIBLE) {
            _tempGroupID = id;
            setVisibilityWithAnimation(false);
        } else {
            setCurrentGroup(id);
            setVisibilityWithAnimation(true);
            refitWindows();
        }
    }

    private void setVisibilityToActivatedFeatures() {
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureActivated != null) {
                if (bar._featureActivated && bar.getView().getVisibility() != VISIBLE)
                    bar.getView().setVisibility(VISIBLE);
                else if (!bar._featureActivated && bar.getView().getVisibility() != GONE)
                    bar.getView().setVisibility(GONE);
            }
        }
    }

    public int getCurrentGroup() {
        return _currentGroupID;
    }

    /**
     * Show the good bar group and hide all the others.
     */
    private void setCurrentGroup(int group) {
        // We only want to do stuff if the group is different
        if (_currentGroupID != group) {
            // The visibility test below uses the normalized value, so a call with -1 matches the
            // bars of group 0.
            _currentGroupID = group == -1
                    ? 0
                    : group;
            group = _currentGroupID;

            for (GlasspaneBar bar : _currentBars) {
                // If we have a bar match the desired Group and his activated result is different to false
                // or we have a bar which one of its supported groups match the desired group
                // and the same time its activated result is different to false we show it, else hide it.
                if ((bar._groupCode == group && (bar._featureActivated == null || bar._featureActivated)) ||
                        (bar._groupCodesSup != null && bar._groupCodesSup.contains(group) && bar._featureActivated != null && bar._featureActivated))
                    bar.getView().setVisibility(VISIBLE);
                else
                    bar.getView().setVisibility(GONE);
                // Notify the GlasspaneBar through onChangeFeature().
                if (bar._groupCodesSup != null && bar._groupCodesSup.contains(group) && bar._featureActivated != null && bar._featureActivated)
                    bar.onChangeFeature(false);
                else if (bar._groupCode == group)
                    bar.onChangeFeature(true);
            }
        } else {
            setVisibilityToActivatedFeatures();
        }
    }

    /**
     * Returns the current desired specified Glasspane bars group.
     * Is equal -1 if no desired Glasspane bar or to desired Glasspane bar ID.
     *
     * @return groupID
     */
    public int getDesiredGroupID() {
        return _desiredGroupID;
    }

    /**
     * After a fade-out, switches to the pending group or hides the current one.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);

        // Only the fade-out drives group changes; the fade-in end needs nothing beyond the base
        // class.
        if (animation == _fadeOut) {
            /* If no tempGroup has been specified */
            if (_tempGroupID == -1) {
                /*
                 * If we're not at the no group, it means that we may have 1 feature
                 * which is displayed, and this feature we want it hidden.
                 * So we want to fadeout too.
                 */
                if (_currentGroupID != 0) {
                    setCurrentGroup(0);
                }
                /* Already at the no group */
                else {
                    // Already at group 0 with no pending group, this calls setCurrentGroup(-1),
                    // which re-applies activation visibility, and then resets the temp group.
                    restoreTempGroup();
                }
            }
            // If we had a tempGroup
            else {
                restoreTempGroup();
            }
        }

        // Fix insets.
        refitWindows();
    }

    /**
     * List the group codes of all activated features in all glasspane bars.
     *
     * @return
     */
    @NonNull
    private List<Integer> getActivatedFeatures() {
        List<Integer> features = new ArrayList<Integer>();
        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureActivated != null && bar._featureActivated)
                features.add(bar._groupCode);
        }
        return features;
    }

    /**
     * Restore tempGroup
     */
    private void restoreTempGroup() {
        setCurrentGroup(_tempGroupID);
        // The pending group is shown after the fade-out by fading back in; -1 means there is
        // nothing to reopen, so the pane stays hidden.
        if (_tempGroupID != -1 && getVisibility() != VISIBLE) {
            setVisibilityWithAnimation(true);
        }

        _tempGroupID = -1;
    }

    @Nullable
    public GlasspaneBar getBarByFeatureID(int featureID) {
        int indexOfKey = getBarByFeatureID_cache.indexOfKey(featureID);
        // SparseArray keys are sorted, so the entry at index 0 is never returned from the cache.
        // The smallest cached feature ID is always re-searched in the list and appended again.
        if (indexOfKey > 0)
            return getBarByFeatureID_cache.valueAt(indexOfKey);

        for (GlasspaneBar bar : _currentBars) {
            if (bar._featureCode == featureID) {
                getBarByFeatureID_cache.append(featureID, bar);

                return bar;
            }
        }
        return null;
    }

    public MenuBarDescription getMenuBarDescription() {
        return _menuBarDescription;
    }

    @Override
    public int getMenuBarHeight() {
        // This throws a NullPointerException if no bar has feature code 1.
        return getBarByFeatureID(1).getView().getHeight();
    }

    @Nullable
    public ToolbarController getToolbarController() {
        // The toolbar is the bar registered under feature code 1, which is the code that
        // ToolbarController passes to GlasspaneBar.
        GlasspaneBar barByFeatureID = getBarByFeatureID(1);
        if (barByFeatureID instanceof ToolbarController) {
            return (ToolbarController) barByFeatureID;
        }
        return null;
    }

    @Nullable
    public Toolbar getSupportToolbar() {
        ToolbarController toolbarController = getToolbarController();
        if (toolbarController != null) {
            return toolbarController.getToolbar();
        }
        return null;
    }

    @Override
    public void setReaderUIVisibility(boolean visible) {
        // With a desired group, this ignores the visible argument and just toggles between the
        // desired group and group 0.
        if (_desiredGroupID != -1) {
            int gotoGroup = _currentGroupID != _desiredGroupID
                    ? _desiredGroupID
                    : 0;
            startGroupAnimation(gotoGroup);
        } else {
            final boolean isSystemUIEnabled = getVisibility() == VISIBLE;
            if (visible != isSystemUIEnabled)
                setVisibilityWithAnimation(visible);
        }
    }

    public void requestSystemUIVisibility(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The context must be an Activity; requests below API 19 are ignored.
            Activity activity = (Activity) getContext();
            if (show) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // Hiding adds the fullscreen, immersive and hide-navigation flags. The three
                // layout flags stay set in both branches, so the content layout does not jump when
                // the bars toggle.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Above API 19, insets become padding only in group 0; other groups are laid out edge to
        // edge. The insets are consumed so that children do not apply them again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (_currentGroupID == 0) {
                setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            } else {
                setPadding(0, 0, 0, 0);
            }

            insets.consumeSystemWindowInsets();
        }

        return insets;
    }

    /**
     * On KitKat (API 19), applies the insets as padding.
     *
     * @param insets
     * @return
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        super.fitSystemWindows(insets);

        // API 19 has no onApplyWindowInsets path, so the padding is applied here; returning true
        // marks the insets as consumed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }

        return true;
    }

    private void refitWindows() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            requestApplyInsets();
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            requestFitSystemWindows();
        }
    }

    /**
     * Minimum size of a sliding panel, in pixels
     */
    private int _minSlidingPanelSizePx;

    public int getMinSlidingPanelSize() {
        return _minSlidingPanelSizePx;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (GlasspaneBar bar : _currentBars) {
            bar.configurationChanged(newConfig);
        }
    }

    public void dispatchExtraSpaceRequest(boolean moreSpace) {
        for (GlasspaneBar bar : _currentBars) {
            bar.onExtraSpaceRequest(moreSpace);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        _currentTheme = theme;

        dispatchApplyTheme(theme, -1);
    }

    @NonNull
    public UserInterfaceService.Theme getReaderTheme() {
        return _currentTheme;
    }

    public void dispatchApplyTheme(UserInterfaceService.Theme theme, int featureCode) {
        for (GlasspaneBar bar : _currentBars) {
            // A featureCode of -1 themes every bar; any other value themes only the bars with that
            // feature code.
            if (featureCode != -1 && featureCode != bar.getFeatureCode())
                continue;

            bar.onApplyTheme(theme);
        }
    }

    public static abstract class ToolbarController extends GlasspaneBar {

        public ToolbarController(@NonNull Glasspane bar) {
            // Feature code 1 in group 0. Glasspane looks the toolbar up by that code, so
            // subclasses must keep it.
            super(bar, 1, 0);
        }

        public Toolbar getToolbar() {
            return null;
        }

        /**
         * Try to delegate the call to the currently displayed activity.
         * If the activity really use the OptionsMenu, this method should return true.
         *
         * @param menuItem holding action.
         * @return true; the event will be consummed, false; the event will be passed along.
         */
        public boolean onActivityOptionsItemSelected(@NonNull MenuItem menuItem) {
            return false;
        }

        /**
         * Try to delegate the call to the currently displayed activity.
         * If the activity really use the OptionsMenu, this method should return true.
         *
         * @param menu
         * @return true; the event will be consummed, false; the event will be passed along.
         */
        public boolean onActivityPrepareOptionsMenu(@NonNull Menu menu) {
            return false;
        }
    }

    /**
     * Abstract class which is normally one of the children of the glasspane and add the stretch between modules (features) and the glasspane.
     * Handles GlasspaneBar features like font decrease / increase button of the Settings Bar.
     *
     */
    public static abstract class GlasspaneBar implements UserInterfaceService.Themeable {

        protected Glasspane _associatedGlasspane; // glasspane father view
        protected int _featureCode; // features added to this bar
        protected int _groupCode; // group code of this bar
        protected List<Integer> _groupCodesSup; // supported groups of this bar
        /* _featureActivated = TRUE : the feature is activated.
        * _featureActivated = FALSE : the feature is deactivated and its view is kept hidden.
        * _featureActivated = NULL : no activation state, the view follows its group.
        * */
        protected Boolean _featureActivated;


        /**
         * Creates a glasspane bar.
         *
         * See {@link GlasspaneBar} for more details about groupID & featureCode.
         *
         * @param associatedGlasspane
         * @param featureCode         - CoreReaderService.ValidReaderFeature
         * @param groupCode           - 0 to activate when no group displayed
         */
        public GlasspaneBar(@NonNull Glasspane associatedGlasspane, int featureCode, int groupCode) {
            _associatedGlasspane = associatedGlasspane;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = null;
        }

        /**
         * Creates a glasspane bar.
         *
         * See {@link GlasspaneBar} for more details about groupID & featureCode.
         *
         * @param associatedGlasspane
         * @param featureCode         - CoreReaderService.ValidReaderFeature
         * @param groupCode           - 0 to activate when no group displayed
         * @param groupCodeSup        - Supported group
         */
        public GlasspaneBar(@NonNull Glasspane associatedGlasspane, int featureCode, int groupCode, int groupCodeSup) {
            _associatedGlasspane = associatedGlasspane;
            _featureCode = featureCode;
            _groupCode = groupCode;
            List<Integer> temp = new ArrayList<Integer>();
            temp.add(groupCodeSup);
            _groupCodesSup = temp;
        }

        /**
         * Creates a glasspane bar.
         *
         * See {@link GlasspaneBar} for more details about groupID & featureCode.
         *
         * @param associatedGlasspane
         * @param featureCode         - CoreReaderService.ValidReaderFeature
         * @param groupCode           - 0 to activate when no group displayed
         * @param groupsListSup       - list of supported groups
         */
        public GlasspaneBar(@NonNull Glasspane associatedGlasspane, int featureCode, int groupCode, List<Integer> groupsListSup) {
            _associatedGlasspane = associatedGlasspane;
            _featureCode = featureCode;
            _groupCode = groupCode;
            _groupCodesSup = groupsListSup;
        }

        /**
         * Creates a glasspane bar with no feature and no group.
         *
         * @param associatedGlasspane
         */
        public GlasspaneBar(@NonNull Glasspane associatedGlasspane) {
            this(associatedGlasspane, 0, 0);
        }

        /**
         * @return the glasspane
         */
        @NonNull
        public Glasspane getGlasspane() {
            return _associatedGlasspane;
        }

        /**
         * Activate feature like button, etc...
         *
         * @param featureCode - feature code
         * @param show        - show or hide feature
         * @param animated    - show animations or not
         * @param data        - extraData if needed
         */
        public void onFeatureRequest(int featureCode, boolean show, boolean animated, @Nullable Object data) {
            // Bars with feature code 0 ignore all requests. The others react to their own code or
            // to -1, which means all features.
            if (_featureCode != 0)
                if (_featureCode == featureCode || featureCode == -1) {
                    setFeatureState(show, animated, data);
                }
        }

        /**
         * Activate feature like button, etc...
         *
         * @param show     - show or hide feature
         * @param animated - show animations or not
         * @param data     - extraData if needed
         */
        public void setFeatureState(boolean show, boolean animated, @Nullable Object data) {}

        /**
         * @return CoreReaderService.ValidReaderFeature
         */
        public int getFeatureCode() {
            return _featureCode;
        }

        /**
         * When user change to a New Document Position (Can be page or layer for example)
         *
         * @param layerIndex
         * @param pageIndex
         * @param totalPagesInLayer
         */
        public void onNewDocumentPosition(int layerIndex, int pageIndex, int totalPagesInLayer) {}


        /**
         * Called when the glasspane fades in.
         *
         * @param fadeIn
         */
        public void onFadeIn(boolean fadeIn) {}


        /**
         * Called when the glasspane fades out.
         *
         * @param fadeOut
         */
        public void onFadeOut(boolean fadeOut) {}

        /**
         * Called when a feature is changing to display appropriate content/button
         *
         * @param switchOff - true if we switch feature off, false on.
         */
        public void onChangeFeature(boolean switchOff) {}

        /**
         * Called when the extra space flag changed so that the whole view ends with a visible content
         *
         * @param hasExtraSpace true if extra space, false if not.
         */
        public void onExtraSpaceRequest(boolean hasExtraSpace) {}

        /**
         * Init the view and return it
         *
         * @param context
         * @param identification
         * @param document
         * @param readers
         * @param context1       - the reader view
         * @return
         */
        @NonNull
        abstract public View initView(@NonNull Context context, @Nullable String identification, @NonNull AVEDocument document, @Nullable List<Reader> readers, @NonNull ReaderView context1);

        /**
         * Return the view of the bar;
         *
         * @return
         */
        @NonNull
        abstract public View getView();

        /**
         * Called when the Glasspane is deleted and could be used like deleting listeners, etc...
         */
        public void cleanUp() {}

        /**
         * Called when configuration changed
         *
         * @param newConfig
         */
        public void configurationChanged(Configuration newConfig) {}

        /**
         * Disables current module
         */
        public void disableFeature() {}

        /**
         * Gets the returned state of the bar. If it is disabled, it will return false.
         *
         * @return
         */
        public boolean getBarState() {
            // The default is true ("shown"), which getFeatureBarState treats the same as an
            // unknown feature.
            return true;
        }
    }
}
