package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.stitch.presentation.view.fresco.draweeview.CacheSimpleDraweeView;
import com.ralvavan.stitch.presentation.view.generic.GenericItemObserverInterface;
import com.ralvavan.storekit.data.cellviewDTO.CellViewDTO;

/**
 * Card cell that sizes its cover from the DTO's width/height ratio, with the title and subtitle
 * stacked underneath.
 */
public abstract class BaseCellView<T extends CellViewDTO> extends CardView implements GenericItemObserverInterface<T> {

    protected T _dto;
    protected TextView _subtitleTextView;
    protected TextView _titleTextView;
    protected CacheSimpleDraweeView _coverAsyncImageView;

    /**
     * Set to true each time a new model is applied in updateModel.
     */
    protected boolean _needUpdate;

    /**
     * Flag to know if the subtitle text view should be hidden or not.
     */
    protected boolean _subtitleHidden;

    /**
     * Contain the layout in the cellview container.
     */
    protected View _relativeLayout;

    /**
     * Returns the combined height of the title and subtitle text views.
     *
     * @param context used to read the dimension resources
     * @return Height (in pixel) of title and subtitle text
     */
    public static int getTextViewTotalHeight(Context context) {
        return context.getResources().getDimensionPixelOffset(R.dimen.cellview_title_height)
                + context.getResources().getDimensionPixelOffset(R.dimen.cellview_subtitle_height);
    }

    public BaseCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _titleTextView = (TextView) findViewById(R.id.item_cell_view_tv);
        _subtitleTextView = (TextView) findViewById(R.id.item_subtitle_cell_view_tv);
        _coverAsyncImageView = (CacheSimpleDraweeView) findViewById(R.id.item_cell_view_asyncimage);
        _relativeLayout = findViewById(R.id.item_cell_view_container);

        // The view lookups above still run in the editor, but the text properties are only applied
        // at runtime.
        if (isInEditMode()) {
            return;
        }

        initTextViewProperties();
    }

    /**
     * Hook for subclasses to apply text view properties such as alignment or visibility.
     */
    protected void initTextViewProperties() {
    }

    /**
     * Sizes the cover, title and subtitle so that the cover keeps the DTO's ratio when the view wraps its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the default size. When the cell wraps its content, it is measured a
        // second time with EXACTLY specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //calculate size without padding
        int xpad = (getPaddingLeft() + getPaddingRight());
        int ypad = (getPaddingTop() + getPaddingBottom());
        int ww = getMeasuredWidth() - xpad;
        int hh = getMeasuredHeight() - ypad;

        // Bail out only when both dimensions are zero or negative; one usable dimension is enough
        // to size the cover.
        if (ww <= 0 && hh <= 0) {
            return;
        }

        // 0.7 is only used in the layout preview; at runtime the ratio always comes from _dto, so
        // a DTO must be set before measuring.
        float ratio = 0.7f;

        if (!isInEditMode()) {
            ratio = _dto.getRatio();
        }

        int calculatedHeight = 0;
        // A ratio of 0 or less skips resizing, and calculatedHeight stays 0 for updateImage.
        if (ratio > 0 && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
                || getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT)) {

            if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // Wrap height: the cover height is the width divided by the ratio, rounded up.
                // Example: ww 300, ratio 0.75 gives 400, plus the text heights.
                calculatedHeight = (int) Math.ceil(ww / ratio);
                hh = calculatedHeight + _titleTextView.getMeasuredHeight() + _subtitleTextView.getMeasuredHeight();

            } else {
                if (getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    //hh is the available height
                    int imageHeight = hh - _titleTextView.getMeasuredHeight() - _subtitleTextView.getMeasuredHeight();
                    // Wrap width: the width comes from the height left after the text. Example:
                    // 333 × 0.7 = 233.1, so round = 1, the height becomes 334 and ww = (int)233.8
                    // = 233.
                    float width = imageHeight * ratio;
                    int intValue = (int) width;
                    int round = (int) Math.ceil(width - intValue);
                    //Add one pixel when the width has a fractional part, to avoid render problems
                    calculatedHeight = (imageHeight + round);
                    ww = (int) ((calculatedHeight) * ratio);
                }
            }

            // The children get the computed size before the second measure, so the cover, text and
            // container all line up.
            _titleTextView.getLayoutParams().width = ww;
            _subtitleTextView.getLayoutParams().width = ww;
            _coverAsyncImageView.getLayoutParams().width = ww;
            _coverAsyncImageView.getLayoutParams().height = calculatedHeight;
            _relativeLayout.getLayoutParams().width = ww;
            _relativeLayout.getLayoutParams().height = hh;

            super.onMeasure(MeasureSpec.makeMeasureSpec(
                    ww + xpad, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(hh + ypad, MeasureSpec.EXACTLY)
            );
        }

        if (!isInEditMode()) {
            // Also runs when the layout was not wrapped; then calculatedHeight is 0 and
            // checkImageDimension depends on the width alone.
            updateImage(ww, calculatedHeight);
        }
    }

    /**
     * Updates the drawable associated with this cell
     *
     * @param width  width of the drawable that needs to be drawn
     * @param height height of the drawable that needs to be drawn
     */
    protected abstract void updateImage(int width, int height);

    /**
     * Update the model
     *
     * @param dto : the specific DTO for this cell view {extends CellViewDTO}
     */
    @Override
    public void updateModel(final T dto) {
        _dto = dto;
        _needUpdate = true;

        // A value of 0 means "keep the current size". Any other value, including WRAP_CONTENT, is
        // copied to the cell, container and cover.
        int layoutHeight = _dto.getLayoutHeight();
        int layoutWidth = _dto.getLayoutWidth();

        if (layoutHeight != 0) {
            getLayoutParams().height = layoutHeight;

            _relativeLayout.getLayoutParams().height = layoutHeight;
            _coverAsyncImageView.getLayoutParams().height = layoutHeight;

            // With a fixed height the children are anchored to the bottom, so the cover shrinks to
            // fit above the text.
            if (layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
                setRulesMatchParentHeight();
            }
        }

        if (layoutWidth != 0) {
            getLayoutParams().width = layoutWidth;

            _relativeLayout.getLayoutParams().width = layoutWidth;
            _coverAsyncImageView.getLayoutParams().width = layoutWidth;
        }
    }

    protected void setRulesMatchParentHeight() {
        //set the ImageView position
        ((RelativeLayout.LayoutParams) _coverAsyncImageView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_cell_view_tv);
        ((RelativeLayout.LayoutParams) _coverAsyncImageView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.item_subtitle_cell_view_tv);
        ((RelativeLayout.LayoutParams) _titleTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);

        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        ((RelativeLayout.LayoutParams) _subtitleTextView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
    }

    protected void setTextViewAlignment(TextView textView, int gravity) {
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).gravity = gravity;
        textView.setGravity(gravity);
    }

    protected void setTextViewHidden(TextView textView, boolean hidden) {
        // INVISIBLE rather than GONE, so the text still takes up space and the cell height stays
        // the same.
        textView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * True when either dimension is positive and not Integer.MAX_VALUE, which is how an unbounded
     * spec would show up.
     */
    protected boolean checkImageDimension(int width, int height) {
        if ((width > 0 && width != Integer.MAX_VALUE)
                || (height > 0 && height != Integer.MAX_VALUE)) {
            return true;
        }
        return false;
    }
}
