/*
 * Glasspane bar registered under feature code 11 that shows a ComicsView with previous and next
 * tap areas, with the view starting transparent. Its flag, group and visibility handling follow
 * ComicsDetectorBar. It differs in that it hides its buttons during animated changes or while
 * group 12 is current, and it forwards enable states for two button types. initView must run
 * before any method that uses `_layoutBar`.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.List;

public class ComicsNavigationBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    /**
     * Assigned only in initView.
     */
    private ComicsView _layoutBar;

    public ComicsNavigationBar(@NonNull Glasspane glasspane) {
        // Code 11 must match the value used in setBarVisibility.
        super(glasspane, 11, 11, getGroupCodesSupForBar());
    }

    private static List<Integer> getGroupCodesSupForBar() {
        // Holds groups 0 and 12. Group 12 is also the group that hides the buttons in
        // onChangeFeature.
        List<Integer> groupCodes = new ArrayList<>();

        groupCodes.add(0);
        groupCodes.add(12);
        return groupCodes;
    }

    /**
     * Return the {@link View} Who wil represent this {@link Glasspane.GlasspaneBar}
     *
     * @param context  of view.
     * @param ref      of glasspane attached.
     * @param doc      to read.
     * @param layout   the current layout used.
     * @param listener representing the ReaderView.
     * @return The view to represents this GlasspaneBar.
     */
    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String ref, @NonNull AVEDocument doc, List<Reader> layout, @NonNull ReaderView listener) {

        _layoutBar = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, listener, false);
        // Passing false sets the starting alpha to 0, so the buttons stay invisible until
        // displayButtons(true) or fadeIn.
        _layoutBar.initialize(context, doc.isRightToLeftMode(), false);
        _layoutBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
        return _layoutBar;
    }

    @NonNull
    @Override
    public View getView() {
        return _layoutBar;
    }

    @Override
    public void setFeatureState(boolean state, boolean requestLayout, @Nullable Object data) {
        super.setFeatureState(state, requestLayout, data);

        // Activation and the desired group change only when data is non-null.
        if (data != null) {
            if (state) {
                _featureActivated = true;
                getGlasspane().setDesiredGroup(_groupCode);
            } else {
                // Removing old group.
                _featureActivated = false;
                getGlasspane().setDesiredGroupActivatedOrNoneGroup();
            }
        }
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        _layoutBar.setNavigationListener(listener);
    }

    @Override
    public View getBar() {
        return _layoutBar;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
    }

    @Override
    public void setBarVisibility(boolean isVisible) {
        // The fresh non-null object lets the resulting state change carry data.
        getGlasspane().requestFeatureVisibility(11, isVisible, true, new Object());
    }

    @Override
    public boolean isBarVisible() {
        // Null is treated as not visible.
        return _featureActivated != null && _featureActivated;
    }

    @Override
    public void onChangeFeature(boolean animated) {
        // For example, animated=true hides the buttons, animated=false with group 12 current hides
        // them, and animated=false with group 0 current shows them.
        if(animated || getGlasspane().getCurrentGroup() == 12) {
            _layoutBar.displayButtons(false);
        } else {
            _layoutBar.displayButtons(true);
        }
    }

    @Override
    public void setButtonEnabled(int typeButton, boolean enabled) {
        // Type 4 sets the next flag and type 3 sets the previous flag; any other type is ignored.
        switch (typeButton) {
            case 4:
                _layoutBar.setEnabledNext(enabled);
                break;
            case 3:
                _layoutBar.setEnabledPrevious(enabled);
                break;
            default:
                //nothing
        }

    }

    @Override
    public void onFadeIn(boolean animated) {
        //Nothing to do
    }

    @Override
    public void onFadeOut(boolean animated) {
        //Nothing to do
    }

    @Override
    public void reset() {
        //Nothing to do
    }
}
