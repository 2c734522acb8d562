package com.ralvavan.utils.widgets.spinner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;

/**
 * Both children are created in code from a Context only, so no attribute-set constructor is
 * provided for XML inflation.
 */
@SuppressLint("ViewConstructor")
public class CycleProgressBar extends FrameLayout {
    private Handler _handler;
    private ProgressBar _progressBarIndeterminate;
    private CycleProgressionView _progressBarCircle;

    public CycleProgressBar(Context context) {
        super(context);
        _handler  = SafeHandler.getInstance().createHandler();
        buildUi();
    }

    /**
     * Adds the spinner before the circle, so the circle is drawn on top; only one of the two is
     * visible at a time, spinner first.
     */
    private void buildUi() {
        _progressBarIndeterminate = new ProgressBar(getContext());
        _progressBarIndeterminate.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                Gravity.CENTER));
        _progressBarIndeterminate.setIndeterminate(true);
        _progressBarIndeterminate.setVisibility(View.VISIBLE);

        _progressBarCircle = new CycleProgressionView(getContext());
        _progressBarCircle.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,
                Gravity.CENTER));
        _progressBarCircle.setMax(100);
        _progressBarCircle.setProgress(0);
        // INVISIBLE rather than GONE keeps the circle measured and sized while the spinner is
        // shown, so switching does not relayout.
        _progressBarCircle.setVisibility(View.INVISIBLE);

        addView(_progressBarIndeterminate);
        addView(_progressBarCircle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // fit the circle to the smaller side of the view
        int size = h < w ? h : w;
        // The size given here is in pixels, whereas setProgressDiameter converts dips first;
        // whichever call runs last sets the drawn diameter.
        _progressBarCircle.setProgressDiameter(size);
    }

    public void showBackgroundFrame(boolean value) {
        if (value) {
            AQViewUtils.setBackgroundDrawable(this,getResources().getDrawable(R.drawable.afau_spinner_background_frame));
        } else {
            AQViewUtils.setBackgroundDrawable(this,null);
        }
    }

    /**
     * Define max of the determinate state<br>
     * {@link #removeIndeterminateState()} must be called before this method to show
     * the determinate state.
     *
     * @param value max value of the progress
     */
    public void setMax(int value) {
        _progressBarCircle.setMax(value);
    }

    /**
     * Define current progress of the determinate state<br>
     * {@link #removeIndeterminateState()} must be called before this method to show
     * the determinate state.
     *
     * @param value current progress
     */
    public void setProgress(int value) {
        _progressBarCircle.setProgress(value);
    }

    /**
     * @param value indicate : true -> Indeterminate state visible | false -> Determinate state visible
     */
    public void setIndeterminateEnabled(boolean value) {
        if (value) {
            _progressBarIndeterminate.setVisibility(View.VISIBLE);
            _progressBarCircle.setVisibility(View.INVISIBLE);
        } else {
            _progressBarIndeterminate.setVisibility(View.INVISIBLE);
            _progressBarCircle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param value set progress color
     */
    public void setProgressColor(int value) {
        _progressBarCircle.setProgressColor(value);
    }

    /**
     * @param value set progress background color
     */
    public void setProgressBackgroundColor(int value) {
        _progressBarCircle.setProgressBackgroundColor(value);
    }

    /**
     * @param value set ring color
     */
    public void setProgressRingColor(int value) {
        _progressBarCircle.setProgressRingColor(value);
    }

    /**
     * @param value set ring width
     */
    public void setProgressRingWidth(float value) {
        _progressBarCircle.setProgressRingWidth(value);
    }

    /**
     * @param value set size of the determinate spinner
     */
    public void setProgressDiameter(int value) {
        // The view gets the raw value while the layout params get the dip-converted value, so on
        // screens with density above 1 the drawing may be smaller than its bounds until
        // onSizeChanged passes pixels.
        _progressBarCircle.setProgressDiameter(value);
        _progressBarCircle.setLayoutParams(new FrameLayout.LayoutParams(
                Pixels.convertDipsToPixels(value), Pixels.convertDipsToPixels(value),
                Gravity.CENTER));
        _progressBarIndeterminate.setLayoutParams(new FrameLayout.LayoutParams(
                Pixels.convertDipsToPixels(value),Pixels.convertDipsToPixels(value),
                Gravity.CENTER));
    }

    /**
     * Remove and hide the indeterminate state
     */
    public void removeIndeterminateState() {
        // The guard makes repeated calls harmless; removeView on a child that is not attached
        // would do nothing, and the visibility switch still runs.
        if ((_progressBarIndeterminate.getParent()) != null) {
            removeView(_progressBarIndeterminate);
        }
        // With the spinner detached, setIndeterminateEnabled(true) alone would not show it again;
        // use addIndeterminateState for that.
        setIndeterminateEnabled(false);
    }

    /**
     * Add and show indeterminate state<br>
     */
    public void addIndeterminateState() {
        // addView throws if the child already has a parent, so it is only added when detached;
        // re-adding puts it after the circle, on top.
        if ((_progressBarIndeterminate.getParent()) == null) {
            addView(_progressBarIndeterminate);
        }
        setIndeterminateEnabled(true);
    }
}
