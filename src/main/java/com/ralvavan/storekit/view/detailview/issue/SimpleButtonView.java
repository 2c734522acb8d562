package com.ralvavan.storekit.view.detailview.issue;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

/**
 * Custom ButtonView with a textView, an optional checkIcon and a colorFilter for its background
 */
public class SimpleButtonView extends FrameLayout {

    private TextView _textView;
    private Drawable _backgroundDrawable;
    private ColorFilter _colorFilter;
    private OnClickListener _onClickListener;

    public SimpleButtonView(Context context) {
        super(context);
    }

    public SimpleButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _textView = (TextView) findViewById(R.id.sk_issue_textview);

        //Save the default background
        _backgroundDrawable = getBackground();

        //Update this background with the default ColorFilter
        if (_colorFilter != null && _backgroundDrawable != null) {
            _backgroundDrawable.setColorFilter(_colorFilter);
        }
    }

    public TextView getTextView() {
        return _textView;
    }

    /**
     * Add or remove a check icon on the TextView, depending on boolean 'check'
     * And add or remove padding to the TextView
     *
     * @param check
     */
    public void checkButton(boolean check) {
        if (check) {
            // isChecked tests the left compound drawable, so the icon must stay in that slot.
            _textView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_done_white_24dp), null, null, null);

            // Drawable padding is converted from dips but the right padding of 10 is raw pixels.
            _textView.setCompoundDrawablePadding(Pixels.convertDipsToPixels(10));
            _textView.setPadding(0, 0, 10, 0);
        } else {
            // Setting all four slots to null is what makes isChecked return false.
            _textView.setCompoundDrawables(null, null, null, null);
            _textView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Change the backgroundDrawable ColorFilter
     *
     * @param color
     */
    public void setColorFilter(int color) {
        // SRC_ATOP tints only the background's opaque pixels. The filter is kept so
        // onFinishInflate and setEnabled can reapply it.
        _colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        if (_backgroundDrawable != null) {
            _backgroundDrawable.setColorFilter(_colorFilter);
        }
    }

    /**
     * Enable or not this Button
     * Also change the ColorFilter of its background
     *
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        _textView.setEnabled(enabled);

        if (_backgroundDrawable != null) {
            if (enabled) {
                //If enable, keep the default ColorFilter
                if (_colorFilter != null) {
                    _backgroundDrawable.setColorFilter(_colorFilter);
                } else {
                    _backgroundDrawable.clearColorFilter();
                }
            } else {
                //If disable, set the background to gray
                _backgroundDrawable.setColorFilter(0xFFCCCCCC, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public OnClickListener getOnClickListener() {
        return _onClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Kept locally because View offers no public getter for its click listener.
        super.setOnClickListener(onClickListener);

        _onClickListener = onClickListener;
    }

    /**
     * Checked means a left drawable is present, as set by checkButton(true); fails before
     * inflation because _textView is null.
     */
    public boolean isChecked() {
        Drawable[] compoundDrawables = _textView.getCompoundDrawables();
        return compoundDrawables[0] != null;
    }
}
