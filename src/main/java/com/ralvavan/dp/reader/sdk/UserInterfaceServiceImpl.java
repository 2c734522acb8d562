/*
 * Implements the reader's UI service on top of the hosting ReaderActivity and its Glasspane.
 * Visibility and feature-bar requests go to the glasspane after their feature codes are mapped
 * from SDK to internal values through UserInterfaceUtils. Theme requests go either to the activity
 * as a whole or to the glasspane for a single feature. Two listener lists receive insets callbacks
 * from the glasspane layout and interactivity events from the dispatch methods, each in
 * registration order. onReaderContextFinish empties both lists and detaches the gesture listener.
 * The nested theme classes hold the color fields that ThemeUtils fills: one recolors a view tree
 * in apply, and the other ignores the call.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.framework.utils.view.ColorStateListBuilder;
import com.ralvavan.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the {@link UserInterfaceService}
 */
class UserInterfaceServiceImpl implements UserInterfaceService, GlasspaneLayout.InsetsListener {

    /**
     * Set from the constructor's Context, which must be a ReaderActivity or the cast throws
     * ClassCastException.
     */
    ReaderActivity _container;
    /**
     * May be null after construction; getGlasspane asks the activity again on each call until it
     * returns one.
     */
    Glasspane _glasspane;

    /**
     * Both lists are plain ArrayLists: duplicates are allowed and remove drops one occurrence. A
     * listener that adds or removes a listener of the same kind during dispatch makes the for-each
     * loop throw ConcurrentModificationException.
     */
    final List<InsetsListener> _insetsListeners = new ArrayList<>();
    final List<InteractivityListener> _interactivityListeners = new ArrayList<>();

    /**
     * Holds the first theme built by generateThemeFromDocument() and is never reassigned
     * afterwards, so later calls return that same object.
     */
    Theme _docThemeCache = null;

    UserInterfaceServiceImpl(Context container) {
        _container = (ReaderActivity) container;
        _glasspane = _container.getGlasspane();
    }

    private Glasspane getGlasspane() {
        if (_glasspane == null) {
            _glasspane = _container.getGlasspane();
        }

        return _glasspane;
    }

    @Override
    public boolean isUIVisible() {
        return getGlasspane().getVisibility() == View.VISIBLE;
    }

    /**
     * With animate set, the glasspane receives the target state. Without it, false maps to GONE,
     * and isUIVisible then reports false.
     */
    @Override
    public void setUIState(boolean state, boolean animate) {
        if (animate) {
            getGlasspane().setVisibilityWithAnimation(state);
        } else {
            getGlasspane().setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void show() {
        // The toggle runs only while the UI is hidden, which makes it a one-way show; calling show
        // twice toggles once.
        if (!isUIVisible()) {
            _container.getGlasspane().toggleVisibilityWithAnimation();
        }
    }

    @Override
    public void hide() {
        // The mirror of show: the toggle runs only while the UI is visible.
        if (isUIVisible()) {
            _container.getGlasspane().toggleVisibilityWithAnimation();
        }
    }

    @Override
    public boolean isFeatureVisible(int featureCode) {
        // Looks up the bar by its internal ID. Outside debug mode, an unknown code maps to -2, and
        // any code without a bar reports false.
        Glasspane.GlasspaneBar featureBar = getGlasspane().getBarByFeatureID(
                UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode));
        if (featureBar != null) {
            return featureBar.getBarState();
        } else {
            return false;
        }
    }

    @Override
    public void requestFeatureState(int featureCode, boolean state, boolean blocking) {
        // The feature code is mapped from SDK to internal, as in isFeatureVisible and setTheme.
        getGlasspane().requestFeatureVisibility(
                UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode),
                state,
                blocking,
                null);
    }

    @Override
    public void addInsetsListener(@NonNull InsetsListener insetsListener) {
        _insetsListeners.add(insetsListener);
    }

    @Override
    public void removeInsetsListener(@NonNull InsetsListener insetsListener) {
        _insetsListeners.remove(insetsListener);
    }

    @Override
    public void onApplyReaderInsets(Rect reducedInsets) {
        // Forwards the glasspane's reduced insets unchanged to each registered listener.
        for (InsetsListener insetsListener : _insetsListeners) {
            insetsListener.onApplyReaderInsets(reducedInsets);
        }
    }

    @Override
    public void addInteractivityListener(@NonNull InteractivityListener listener) {
        _interactivityListeners.add(listener);
    }

    @Override
    public void removeInteractivityListener(@NonNull InteractivityListener listener) {
        _interactivityListeners.remove(listener);
    }

    @Override
    public void dispatchMenuItemClicked(int menuItemId) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onMenuItemClicked(menuItemId);
        }
    }

    @Override
    public void dispatchFeatureStateChanged(int featureCode, boolean isVisible) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onFeatureStateChanged(featureCode, isVisible);
        }
    }

    @Override
    public void dispatchAnnotationJump(@NonNull AnnotationService.Annotation target, @NonNull Location location) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onAnnotationJump(target, location);
        }
    }

    @Override
    public void dispatchTocJump(@NonNull TableOfContentsService.TableOfContentItem target, @NonNull Location location) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onTocJump(target, location);
        }
    }

    @Override
    public void dispatchBrowserJump(@NonNull Location location) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onBrowserJump(location);
        }
    }

    @Override
    public void dispatchAnnotationsToggled(boolean visible) {
        for (InteractivityListener listener : _interactivityListeners) {
            listener.onAnnotationsToggled(visible);
        }
    }

    @Override
    @NonNull
    public Theme generateThemeFromAndroidTheme(@NonNull Resources.Theme appTheme) {
        return ThemeUtils.generateThemeFromAndroidTheme(appTheme);
    }

    @Override
    @NonNull
    public Theme generateThemeFromDocument() {
        // The background color is read on every call, even when the cached theme is returned.
        @ColorInt int docBackgroundColor = _container.getAveDocument().getMenuBar().getBackgroundColor();
        // The accent passed here comes from getVibrantColorFromBackground on the same background
        // that generateThemeFromColors feeds to that call for text primary.
        return _docThemeCache == null ?
                (_docThemeCache = generateThemeFromColors(docBackgroundColor, AQColorUtils.getVibrantColorFromBackground(docBackgroundColor)))
                : _docThemeCache;
    }

    @Override
    @Nullable
    public Theme generateThemeFromDocument(int featureCode) {
        // -1 means no color was found. Codes other than 1 and 2, or a missing bar description,
        // lead to a null return.
        int docFeatureBackgroundColor = -1;

        // The raw SDK code is switched on without mapping; for 1 and 2 the SDK and internal values
        // are equal.
        switch (featureCode) {
            case 2: // browse bar
                // The browse bar is taken from the document's best layout for this activity, while
                // the menu bar is read from the document directly.
                BrowseBarDescription browseBarDescription = _container.getAveDocument().getBestLayout(_container).getBrowseBar();
                docFeatureBackgroundColor = browseBarDescription != null ? browseBarDescription.getBackgroundColor() : -1;
                break;

            case 1: // menu bar
                MenuBarDescription mainToolBarDescription = _container.getAveDocument().getMenuBar();
                docFeatureBackgroundColor = mainToolBarDescription != null ? mainToolBarDescription.getBackgroundColor() : -1;
                break;

        }

        return docFeatureBackgroundColor == -1 ? null : generateThemeFromColors(docFeatureBackgroundColor, AQColorUtils.getVibrantColorFromBackground(docFeatureBackgroundColor));
    }

    @Override
    @NonNull
    public Theme generateThemeFromColors(@ColorInt final int vibrant, @ColorInt final int accent) {
        return ThemeUtils.generateThemeFromColors(vibrant, accent);
    }

    @Override
    public Theme getTheme() {
        return _container.getReaderTheme();
    }

    @Override
    public void setTheme(@NonNull Theme theme) {
        // This form hands the theme to the activity; the two-argument form below sends it to the
        // glasspane for one mapped feature only.
        _container.setReaderTheme(theme);
    }

    @Override
    public void setTheme(@NonNull Theme theme, int featureCode) {
        getGlasspane().dispatchApplyTheme(theme, UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode));
    }

    @Override
    public void onReaderContextFinish() {
        // Emptying both lists and detaching the gesture listener stops callbacks into SDK code
        // once the reader context ends.
        _interactivityListeners.clear();
        _insetsListeners.clear();

        if (_container != null) {
            _container.setOnGlasspaneGestureListener(null);
        }
    }

    @Override
    public void setUIGestureListener(final GestureListener listener) {
        // Only single taps are forwarded: onSingleTapUp calls the SDK listener's
        // onSingleTapConfirmed and returns true to consume the tap. The listener is called without
        // a null check, so a null listener throws on the first tap; detaching is done through
        // onReaderContextFinish.
        _container.setOnGlasspaneGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onSingleTapConfirmed(e);
                return true;
            }
        });
    }

    /**
     * Colors live in package-private fields that ThemeUtils writes directly, and each getter
     * simply returns its field. _navigationBar has no getter here, and apply is left to the
     * subclasses.
     */
    static abstract class AbsThemeImpl implements Theme {

        @Override
        @ColorInt
        public int getUIBackgroundColor() {
            return _uiBackground;
        }

        @ColorInt
        int _uiBackground;

        @Override
        @ColorInt
        public int getDarkPrimaryColor() {
            return _darkPrimary;
        }

        @ColorInt
        int _darkPrimary;

        @ColorInt
        int _navigationBar;

        @Override
        @ColorInt
        public int getWindowBackgroundColor() {
            return _windowBackground;
        }

        @ColorInt
        int _windowBackground;

        @Override
        @ColorInt
        public int getTextPrimaryColor() {
            return _textPrimary;
        }

        @ColorInt
        int _textPrimary;

        @Override
        @ColorInt
        public int getTextSecondaryColor() {
            return _textSecondary;
        }

        @ColorInt
        int _textSecondary;

        @Override
        @ColorInt
        public int getAccentColor() {
            return _accent;
        }

        @ColorInt
        int _accent;

        @Override
        @ColorInt
        public int getIconColor() {
            return _icon;
        }

        @ColorInt
        int _icon;

        @Override
        @ColorInt
        public int getDividerColor() {
            return _divider;
        }

        @ColorInt
        int _divider;
    }

    static class ThemeImplWithApply extends AbsThemeImpl {

        @Override
        public void apply(View root) {
            // Only leaf views are styled. A ViewGroup's children are visited recursively, but the
            // group itself receives no colors.
            if (root instanceof ViewGroup) {
                ViewGroup rootGroup = (ViewGroup) root;
                for (int i = 0, size = rootGroup.getChildCount(); i < size; ++i) {
                    apply(rootGroup.getChildAt(i));
                }
            } else {
                // These checks are not exclusive. Button extends TextView, so a button first gets
                // the TextView colors and then has its text color replaced by the state list
                // below. SeekBar extends ProgressBar, so it gets both the progress tints and the
                // thumb tint.
                if (root instanceof TextView) {
                    TextView rootTextView = (TextView) root;
                    rootTextView.setTextColor(getTextPrimaryColor());
                    rootTextView.setHintTextColor(getTextSecondaryColor());
                    rootTextView.setHighlightColor(getAccentColor());
                    rootTextView.setLinkTextColor(getAccentColor());
                }

                if (root instanceof Button) {
                    Button rootButton = (Button) root;
                    // Enabled buttons show accent text and disabled ones show secondary text;
                    // entries are appended in the listed order.
                    rootButton.setTextColor(new ColorStateListBuilder() {{
                        append(getAccentColor(), ENABLED);
                        append(getTextSecondaryColor(), DISABLED);
                    }}.build());

                    // The background is tinted accent when unpressed and enabled, text primary
                    // when pressed, and text secondary when disabled.
                    ViewCompat.setBackgroundTintList(rootButton, new ColorStateListBuilder() {{
                        append(getAccentColor(), UNPRESSED, ENABLED);
                        append(getTextPrimaryColor(), PRESSED);
                        append(getTextSecondaryColor(), DISABLED);
                    }}.build());
                }

                if (root instanceof ProgressBar) {
                    ProgressBar rootProgressBar = (ProgressBar) root;
                    // Each drawable is wrapped, tinted and set back on the bar, because the
                    // wrapper returned by DrawableCompat.wrap is what carries the tint. A bar
                    // without that drawable is skipped.
                    if (rootProgressBar.getProgressDrawable() != null) {
                        Drawable drawableProgress = DrawableCompat.wrap(rootProgressBar.getProgressDrawable());
                        DrawableCompat.setTint(drawableProgress, getAccentColor());
                        rootProgressBar.setProgressDrawable(drawableProgress);
                    }

                    if (rootProgressBar.getIndeterminateDrawable() != null) {
                        Drawable drawableInderminate = DrawableCompat.wrap(rootProgressBar.getIndeterminateDrawable());
                        DrawableCompat.setTint(drawableInderminate, getAccentColor());
                        rootProgressBar.setIndeterminateDrawable(drawableInderminate);
                    }
                }

                if (root instanceof SeekBar) {
                    SeekBar rootSeekBar = (SeekBar) root;
                    // getThumb exists only from API 16, so on API 15 and below the thumb keeps its
                    // color while the progress tints above still apply.
                    if (Build.VERSION.SDK_INT > 15) {
                        Drawable drawableThumb = DrawableCompat.wrap(rootSeekBar.getThumb());
                        DrawableCompat.setTint(drawableThumb, getAccentColor());
                        rootSeekBar.setThumb(drawableThumb);
                    }
                }
            }
        }
    }

    static class ThemeImplNoApply extends AbsThemeImpl {
        /**
         * Views are left unchanged; the colors are available only through the getters.
         */
        @Override
        public void apply(View root) {
            // Null Implementation
        }

    }

}
