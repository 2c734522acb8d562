/*
 * A FrameLayout that shows an annotation marker: a background drawable with a centered TextView
 * that shows the annotation number only while the pin is selected. Every constructor calls
 * buildUI, so the text view and the bounce animation exist before toggle or animatePin is called.
 * toggle flips the selection and cross-fades the background between two drawables. animatePin
 * plays the bounce, and the animation's end listener restarts it until the run counter passes the
 * configured repeat count. The setters change fields only; they do not update the view.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;

public class AnnotationPin extends FrameLayout
{

    private TextView _pinTextView;
    private String _annotationId;
    private int _annotationNumber;
    private Constants.Point _coordinate;
    private boolean _annotationSelected;

    private Animation _bounceAnimation;

    /**
     * Read from resources in buildUI. The bounce plays this many extra times after the first run.
     */
    private int _bounceAnimationRepeatCount;
    /**
     * Counts completed bounce runs. animatePin sets it back to zero so that each call gets the
     * full sequence.
     */
    private int _bounceAnimationNumberOfExecution = 0;

    static final Handler _handler = new Handler();

    public AnnotationPin(Context context)
    {
        super(context);
        buildUI();
    }

    public AnnotationPin(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        buildUI();
    }

    public AnnotationPin(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(21)
    public AnnotationPin(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * The only constructor that sets the id, number and coordinate. The others leave the id and
     * coordinate null and the number zero.
     */
    public AnnotationPin(Context context, String annotationId, int annotationNumber, Constants.Point coordinate)
    {
        super(context);
        this._annotationId = annotationId;
        this._annotationNumber = annotationNumber;
        this._coordinate = coordinate;
        this._annotationSelected = false;
        buildUI();
    }

    @SuppressLint({"NewApi", "ClickableViewAccessibility"})
    private void buildUI()
    {
        //Setup pin text view
        this._pinTextView = new TextView(this.getContext());
        this._pinTextView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The single-argument setTextAppearance exists only from API 23; older devices use the
        // overload that takes a Context.
        if (Build.VERSION.SDK_INT >= 23)
        {
            this._pinTextView.setTextAppearance(R.style.ComicsAnnotationPin_PinsMap);
        }
        else
        {
            this._pinTextView.setTextAppearance(getContext(), R.style.ComicsAnnotationPin_PinsMap);
        }
        // Starts in the unselected look, the same drawable that toggle restores on deselection.
        this.setBackground(this.getContext().getResources().getDrawable(R.drawable.annotation,
                this.getContext().getTheme()));
        this._pinTextView.setGravity(Gravity.CENTER);
        this.addView(this._pinTextView);

        //Setup bounce animation
        this._bounceAnimationRepeatCount = this.getContext().getResources().getInteger(R.integer.comics_annotation_bounce_repeat_count);
        this._bounceAnimation = AnimationUtils.loadAnimation(this.getContext(), R.anim.afdpreader_comics_annotation_bounce);
        this._bounceAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                AnnotationPin.this._bounceAnimationNumberOfExecution++;
                // Example with a repeat count of 2: after runs 1 and 2 the counter is 1 and then
                // 2, so the bounce restarts; after run 3 it is 3 and the bounce stops, giving
                // three plays in total.
                if (AnnotationPin.this._bounceAnimationNumberOfExecution <= AnnotationPin.this._bounceAnimationRepeatCount)
                {
                    AnnotationPin.this.startAnimation(AnnotationPin.this._bounceAnimation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    /**
     * Selecting shows the dot drawable and the number; deselecting restores the annotation
     * drawable and empties the text.
     */
    public void toggle()
    {
        if (this._annotationSelected)
        {
            animPinBackground(R.drawable.annotation);
            this._pinTextView.setText("");
            this._annotationSelected = false;
        }
        else
        {
            animPinBackground(R.drawable.dot);
            this._pinTextView.setText(String.valueOf(this._annotationNumber));
            this._annotationSelected = true;
        }
    }

    /**
     * Builds a two-layer TransitionDrawable. Layer 0 is the current background, which may itself
     * be a TransitionDrawable from an earlier toggle; layer 1 is the new drawable. The transition
     * lasts the platform's short animation time.
     */
    private void animPinBackground(final int drawableResId)
    {
        Drawable[] drawables = new Drawable[2];
        drawables[0] = this.getBackground();
        drawables[1] = this.getContext().getResources().getDrawable(drawableResId,
                this.getContext().getTheme());

        TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
        this.setBackground(transitionDrawable);
        // With cross-fade on, the old layer fades out instead of staying drawn under the new one.
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(this.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));

    }

    public void animatePin()
    {
        this._bounceAnimationNumberOfExecution = 0;
        this.startAnimation(this._bounceAnimation);
    }

    public String getAnnotationId()
    {
        return _annotationId;
    }

    public void setAnnotationId(String annotationId)
    {
        this._annotationId = annotationId;
    }

    public int getAnnotationNumber()
    {
        return _annotationNumber;
    }

    public void setAnnotationNumber(int annotationNumber)
    {
        this._annotationNumber = annotationNumber;
    }

    public Constants.Point getCoordinate()
    {
        return _coordinate;
    }

    public void setCoordinate(Constants.Point coordinate)
    {
        this._coordinate = coordinate;
    }

    public boolean isAnnotationSelected()
    {
        return _annotationSelected;
    }

    /**
     * Changes the flag only; the background and text stay as they are. The next toggle acts on the
     * new value.
     */
    public void setAnnotationSelected(boolean annotationSelected)
    {
        this._annotationSelected = annotationSelected;

    }
}
