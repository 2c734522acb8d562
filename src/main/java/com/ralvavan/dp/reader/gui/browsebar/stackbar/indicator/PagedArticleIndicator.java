/*
 * Draws an article indicator in two rows: a top row with a 51 x 27 pixel arrow between two 2-pixel
 * lines, and a bottom row with one clickable title label per IndicatorModel plus a size toggle
 * button. update rebuilds the bottom row, keeping labels out of the last 44 dp where the button
 * sits, then moves the arrow over the entry under the horizontal centre. Labels and button share
 * the StackBar controller as click listener and are told apart by tag: the article model, or
 * ACTION_FULLSCREEN_EXPAND. update reads getWidth, so every position depends on this view's
 * measured width.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.indicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBar;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;
import java.util.Random;

@SuppressLint("ViewConstructor")
public class PagedArticleIndicator extends LinearLayout {

    public static final String ACTION_FULLSCREEN_EXPAND = "ActionFullScreenExpand";

    static Random r = new Random();
    private FrameLayout _topBar;
    private FrameLayout _bottomBar;

    private View vCenter;
    private View vLeft;
    private View vRight;

    private StackBar _controller;

    private ImageView _increaseSizeButton;

    /**
     * Last state given to displayButtonSize, kept so the button that update recreates shows the
     * same icon.
     */
    private boolean _increaseSize;

    public PagedArticleIndicator(Context context, StackBar controller) {
        super(context);

        this._controller = controller;
        _increaseSize = false;
        buildUI();
    }

    private void buildUI() {

        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        _topBar = new FrameLayout(getContext());
        // The row is 27 raw pixels tall, the same height as the arrow and the 27 added in
        // getHeightFixed, and it stays hidden until updateTopBar first runs.
        _topBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 27));
        _topBar.setBackgroundColor(Color.TRANSPARENT);
        _topBar.setVisibility(View.INVISIBLE);

        vLeft = new View(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
        vLeft.setLayoutParams(layoutParams);
        vLeft.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

        vCenter = new View(getContext());
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(51, 27, 0);
        vCenter.setLayoutParams(layoutParams2);
        vCenter.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow);

        vRight = new View(getContext());
        layoutParams = new FrameLayout.LayoutParams(0, 2, Gravity.BOTTOM);
        vRight.setLayoutParams(layoutParams);
        vRight.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator_arrow_line);

        _topBar.addView(vLeft);
        _topBar.addView(vCenter);
        _topBar.addView(vRight);

        _bottomBar = new FrameLayout(getContext());
        _bottomBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(40)));
        _bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

        addView(_topBar);
        addView(_bottomBar);
    }

    public void updateTopBar(int x) {
        _topBar.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vCenter.getLayoutParams();
        params.leftMargin = x - vCenter.getLayoutParams().width / 2;
        vCenter.requestLayout();

        // update left
        params = (FrameLayout.LayoutParams) vLeft.getLayoutParams();
        params.width = x - vCenter.getLayoutParams().width / 2;
        vLeft.requestLayout();

        params = (FrameLayout.LayoutParams) vRight.getLayoutParams();
        params.leftMargin = x + vCenter.getLayoutParams().width / 2;
        params.width = getWidth() - (x + vCenter.getLayoutParams().width / 2);
        vRight.requestLayout();
    }

    /**
     * Height of both rows: the 40 dp bottom row plus the 27-pixel top row.
     */
    public int getHeightFixed() {
        return Pixels.convertDipsToPixels(40) + 27;
    }

    public void update(List<IndicatorModel> articleArray) {
        // Removes the old labels and the old button, so each call rebuilds the row from scratch.
        _bottomBar.removeAllViews();
        _bottomBar.setBackgroundResource(R.drawable.afdpreader_stackbar_indicator);

        for (IndicatorModel indicator : articleArray) {
            int x = indicator.getX();
            int width = indicator.getWidth();
            // Labels that reach into the last 44 dp are cut off at that boundary. Example: width
            // 800 with a 44 dp reserve of 88 px puts the boundary at 712, so an entry with x = 650
            // and width 100 ends up with width 62.
            if (x + width >= getWidth() - Pixels.convertDipsToPixels(44)) {
                width = getWidth() - Pixels.convertDipsToPixels(44) - x;
            }
            // Entries that start inside the reserved area are skipped rather than drawn.
            if (x < getWidth() - Pixels.convertDipsToPixels(44)) {
                TextView artV = new TextView(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, LayoutParams.FILL_PARENT, 0);
                params.leftMargin = x;
                artV.setLayoutParams(params);
                artV.setGravity(Gravity.CENTER);
                artV.setTextSize(18);
                artV.setTextColor(Color.WHITE);
                artV.setSingleLine();
                artV.setEllipsize(TextUtils.TruncateAt.END);
                artV.setText(indicator.getArticleTitle());

                artV.setOnClickListener(_controller);
                artV.setTag(indicator.getArticleModel());

                _bottomBar.addView(artV);
            }
        }

        // Finds the entry that contains this view's horizontal centre and moves the arrow to that
        // entry's midpoint. previousX takes that midpoint, so later entries are tested against it
        // instead. The comparisons are strict, so a centre exactly on an entry edge matches
        // nothing. If nothing matches, the top row keeps its last state, which is hidden on the
        // first call.
        int previousX = getWidth() / 2;
        for (IndicatorModel indicator : articleArray) {
            if (previousX > indicator.getX() && previousX < indicator.getX() + indicator.getWidth()) {
                previousX = indicator.getX() + indicator.getWidth() / 2;
                updateTopBar(previousX);
            }
        }

        // arrow increase/decrease size
        _increaseSizeButton = new ImageView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(36), Pixels.convertDipsToPixels(36), Gravity.CENTER_VERTICAL);
        params.leftMargin = getWidth() - Pixels.convertDipsToPixels(44);
        _increaseSizeButton.setLayoutParams(params);
        _increaseSizeButton.setTag(ACTION_FULLSCREEN_EXPAND);
        _increaseSizeButton.setScaleType(ScaleType.FIT_CENTER);
        _increaseSizeButton.setOnClickListener(_controller);
        // Reapplies the stored state because this ImageView is new on every call.
        displayButtonSize(_increaseSize);
        _bottomBar.addView(_increaseSizeButton);
    }

    /**
     * Display the correct icon for the increase/decrease size button
     *
     * @param increaseSize
     */
    public void displayButtonSize(boolean increaseSize) {
        // The state is stored even while no button exists yet, so the next update picks it up;
        // true shows the increase icon and false the decrease icon.
        _increaseSize = increaseSize;
        if (_increaseSizeButton != null) {
            if (_increaseSize) {
                _increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_increase_size);
            } else {
                _increaseSizeButton.setImageResource(R.drawable.afdpreader_stackbar_decrease_size);
            }
        }
    }
}
