/*
 * A menu entry made of an icon and an article-count label whose child views are found after
 * inflation. setColor tints the icon with the background colour; when the label has a background
 * drawable, it also sets the label's text to the icon colour and tints that background. Both
 * setters do nothing when their children are missing.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;

public class ReflowNextGenMenuItem extends FrameLayout {

    TextView _articleCountTV;
    ImageView _itemIcon;

    public ReflowNextGenMenuItem(Context context) {
        super(context);
    }

    public ReflowNextGenMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _articleCountTV = (TextView) findViewById(R.id.reflownextgen_menu_item_tv);
        _itemIcon = (ImageView) findViewById(R.id.reflownextgen_menu_item_image);
    }

    public void setColor(@ColorInt int iconColor, @ColorInt int backgroundColor) {
        if (_itemIcon != null) {
            // SRC_ATOP keeps the icon's shape (its alpha) and replaces its colours with
            // backgroundColor.
            _itemIcon.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));
        }

        // The text colour changes only when the label has a background, so a label without one
        // keeps its layout colours entirely.
        if (_articleCountTV != null && _articleCountTV.getBackground() != null) {
            _articleCountTV.setTextColor(iconColor);
            _articleCountTV.getBackground().setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP));
        }
    }

    /**
     * Takes text that is already formatted; no number formatting happens here.
     */
    public void setArticleCount(String nbArticles) {
        if (_articleCountTV != null) {
            _articleCountTV.setText(nbArticles);
        }
    }
}
