/*
 * Glasspane bar registered under feature code 10 that lays a full-content ComicsView over the
 * reader, with the view starting fully opaque. The bar keeps a visible flag in
 * `_featureActivated`. setFeatureState sets or clears that flag only when it is given non-null
 * data, each new document position clears it, and isBarVisible reads it. setBarVisibility does not
 * touch the view directly; it asks the glasspane for feature 10 with a fresh non-null object as
 * data. initView must run first, because it is the only place `_layoutBar` is assigned.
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

public class ComicsDetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    /**
     * Null until initView runs, so getView and getBar return null before then, and setBarListener
     * and onChangeFeature would throw.
     */
    private ComicsView _layoutBar;

    public ComicsDetectorBar(@NonNull Glasspane glasspane) {
        // Feature code 10 is the same value that setBarVisibility passes to
        // requestFeatureVisibility, so the two must change together.
        super(glasspane, 10, 10, getGroupCodesSupForBar());
    }

    private static List<Integer> getGroupCodesSupForBar() {
        // A new list is built on each call, holding groups 0 and 12.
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

        // The ReaderView is passed as the parent only so that layout params resolve; the view is
        // not attached. The cast requires the root of this layout to be a ComicsView.
        _layoutBar = (ComicsView) LayoutInflater.from(context).inflate(R.layout.afdpreader_comics_layout, listener, false);
        // Passing true makes the overlay start at alpha 1, whereas ComicsNavigationBar passes
        // false and starts hidden.
        _layoutBar.initialize(context, doc.isRightToLeftMode(), true);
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

        // Calls with null data only run the base behaviour. Only non-null data changes the flag
        // and the glasspane's desired group.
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
        // The new Object() is non-null, so this request carries data of the kind setFeatureState
        // checks for.
        getGlasspane().requestFeatureVisibility(10, isVisible, true, new Object());
    }

    @Override
    public boolean isBarVisible() {
        // The flag is a Boolean that may be null, and null counts as not visible.
        return _featureActivated != null && _featureActivated;
    }

    @Override
    public void onChangeFeature(boolean animated) {
        // The buttons are shown at full alpha on every feature change, whatever the value of
        // animated.
        _layoutBar.displayButtons(true);
    }

    @Override
    public void setButtonEnabled(int typeButton, boolean enabled) {
        //Nothing to do
    }

    @Override
    public void reset() {
        //Nothing to do
    }

    @Override
    public void onNewDocumentPosition(int pageIndex, int articleId, int spreadIndex) {
        super.onNewDocumentPosition(pageIndex, articleId, spreadIndex);
        // Moving to any new page, article or spread marks the bar inactive, so isBarVisible
        // returns false afterwards. The view's alpha is not touched here.
        _featureActivated = false;
    }
}
