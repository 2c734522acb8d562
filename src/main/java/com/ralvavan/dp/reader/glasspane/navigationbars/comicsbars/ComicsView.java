package com.ralvavan.dp.reader.glasspane.navigationbars.comicsbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;

/**
 * Overlay split into left and right tap areas that forward taps to an INavigationBarListener as
 * previous and next requests. Visibility is handled only through the view's alpha. initialize sets
 * the starting alpha and builds two 250 ms fades, displayButtons sets alpha at once, and
 * fadeIn/fadeOut animate it. onAnimationEnd fixes the final alpha once a fade ends. initialize
 * must be called before fadeIn or fadeOut, because the animations are created there.
 */
public class ComicsView extends RelativeLayout implements Animation.AnimationListener {

    //-------------------------------------------------------------------------
    // Static Variables
    //-------------------------------------------------------------------------
    /**
     * The debug tag for this class
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "FangaView";

    /**
     * Used as the duration of both the fade-in and the fade-out.
     */
    public static final int FADE_OUT_TIME_MS = 250;

    protected ImageView _nextButton;
    protected ImageView _previousButton;

    /**
     * Both default to true and are changed only through the setters.
     */
    private boolean _enabledNext = true;
    private boolean _enabledPrevious = true;

    private INavigationBarListener _listener;

    private Animation _fadeIn;
    private Animation _fadeOut;

    private boolean _isRTL;

    public ComicsView(Context context) {
        super(context);
    }

    public ComicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ComicsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initialize(Context context, boolean isRTL, boolean defaultVisibility) {
        _isRTL = isRTL;

        _fadeIn = new AlphaAnimation(0.0f, 1.0f);
        _fadeIn.setDuration(FADE_OUT_TIME_MS);
        _fadeIn.setInterpolator(new AccelerateInterpolator());
        // Registering this view as the listener lets onAnimationEnd set the final alpha once a
        // fade finishes.
        _fadeIn.setAnimationListener(this);

        _fadeOut = new AlphaAnimation(1.0f, 0.0f);
        _fadeOut.setDuration(FADE_OUT_TIME_MS);
        _fadeOut.setInterpolator(new AccelerateInterpolator());
        _fadeOut.setAnimationListener(this);

        if (defaultVisibility) {
            setAlpha(1f);
        } else {
            setAlpha(0.0f);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // findViewById returns null if the layout lacks this id, so the next line would throw. The
        // layout must contain both FrameLayouts.
        FrameLayout left = (FrameLayout) findViewById(R.id.left_layout);

        left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The left area always means previous.
                previous();
            }
        });

        FrameLayout right = (FrameLayout) findViewById(R.id.right_layout);

        right.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                next();
            }
        });
    }

    /**
     * Taps made before a listener is set are ignored by next() and previous().
     */
    public void setNavigationListener(INavigationBarListener listener) {
        this._listener = listener;
    }

    public void setEnabledNext(boolean enabled) {
        _enabledNext = enabled;
    }

    public void setEnabledPrevious(boolean enabled) {
        _enabledPrevious = enabled;
    }

    public void fadeIn() {
        // A fade-in is skipped when the view is already fully opaque. clearAnimation stops any
        // running fade so the two fades never overlap.
        if (getAlpha() != 1f) {
            clearAnimation();
            startAnimation(_fadeIn);
        }
    }

    public void fadeOut() {
        if (getAlpha() != 0f) {
            clearAnimation();
            startAnimation(_fadeOut);
        }
    }

    /**
     * The alpha changes at once with no animation.
     */
    public void displayButtons(boolean condition) {
        if (condition) {
            setAlpha(1f);
        } else {
            setAlpha(0f);
        }
    }

    private void next() {
        if (_listener != null) {
            _listener.toNext(this);
        }
    }

    private void previous() {
        if (_listener != null) {
            _listener.toPrevious(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Without fillAfter, the effect of an AlphaAnimation is dropped when it ends. Setting the
        // alpha property here keeps the final value; for example, after _fadeOut ends, alpha stays
        // at 0.
        if (animation == _fadeIn) {
            setAlpha(1f);
        } else if (animation == _fadeOut) {
            setAlpha(0f);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
