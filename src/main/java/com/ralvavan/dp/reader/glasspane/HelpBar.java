/*
 * Builds a sliding help panel anchored to the right edge that lists gesture hints, one row per
 * gesture with a tinted icon and a centred caption. initView creates the panel only once and
 * returns the same instance on every later call. getView, setFeatureState and getBarState all read
 * the view that initView created, so initView has to run before them. The rows are tinted with the
 * glasspane's reader theme color when they are built, so onApplyTheme rebuilds them to pick up a
 * new theme.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.util.List;

public class HelpBar extends Glasspane.GlasspaneBar {

    public HelpBar(@NonNull Glasspane glasspane) {
        super(glasspane, 100, 0);
    }

    /**
     * The icon cell has weight 0 and keeps its natural size, while the text cell has weight 1 and
     * takes the rest of the row width. Both cells read the theme color once, at construction, so a
     * row never changes color after it is built.
     */
    private View createItemView(@NonNull final Context ctx, @DrawableRes final int drawable, @StringRes final int string) {
        return new TableRow(ctx) {
            {
                addView(new ImageView(ctx) {
                    {
                        setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f));
                        setColorFilter(getGlasspane().getReaderTheme().getTextPrimaryColor());
                        setImageResource(drawable);
                    }
                });
                addView(new TextView(ctx) {
                    {
                        setLayoutParams(new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
                        setTextColor(getGlasspane().getReaderTheme().getTextPrimaryColor());
                        setGravity(Gravity.CENTER);
                        setText(string);
                    }
                });
            }
        };
    }

    SlidingView _view;

    @NonNull
    @Override
    public View initView(@NonNull final Context context, @Nullable String appUrl, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView readerView) {
        // The view is built lazily on the first call, and later arguments are ignored.
        if (_view == null) {
            _view = new SlidingView(context) {{
                // CONTENT position makes GlasspaneLayout give this view whatever height remains
                // after the top and bottom bars.
                setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
                setSlidingSide(Gravity.RIGHT);
                setContentView(new ScrollView(getContext()) {
                    {
                        // Keeps the scrolled panel at least as wide as the glasspane's minimum
                        // sliding panel size.
                        setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
                        // Fills the viewport so the table stretches to the full scroll view height
                        // even when it has only a few rows.
                        setFillViewport(true);
                        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        // _container is assigned inside this initializer, before addItems runs,
                        // because addItems adds its rows to _container.
                        addView(_container = new TableLayout(getContext()) {
                            {
                                setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                            }
                        });
                        addItems();
                    }
                });
            }};
        }

        return _view;
    }

    ViewGroup _container;

    private void addItems() {
        // Clearing first lets this be called again, for example on a theme change, without
        // duplicating the five rows.
        _container.removeAllViews();
        final Context ctx = _container.getContext();
        _container.addView(createItemView(ctx, R.drawable.af_gesture_click, R.string.afdpreader_glasspane_help_click));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_scrollv, R.string.afdpreader_glasspane_help_scrollv));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_pinch,R.string.afdpreader_glasspane_help_pinch));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_dclick,R.string.afdpreader_glasspane_help_dclick));
        _container.addView(createItemView(ctx, R.drawable.af_gesture_drag, R.string.afdpreader_glasspane_help_drag));
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void setFeatureState(boolean shown, boolean animated, Object param) {
        super.setFeatureState(shown, animated, param);
        // Requires initView to have created _view; the shown and animated flags are forwarded
        // unchanged.
        _view.setState(shown, animated);
    }

    @Override
    public boolean getBarState() {
        // View.isShown is true only when this view and all of its ancestors are visible, so the
        // state is read from the view hierarchy rather than from a stored flag.
        return _view.isShown();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // The theme argument is not read; both the rebuilt rows and the background take their
        // colors from the glasspane's current reader theme.
        addItems();
        _view.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getUIBackgroundColor());
    }
}
