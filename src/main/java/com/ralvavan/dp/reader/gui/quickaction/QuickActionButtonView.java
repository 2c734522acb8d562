/*
 * Builds a toggle button whose clicks are passed to registered interaction listeners, and whose
 * visibility is animated. show fades the button in to a maximum alpha, then fades it out again
 * after a pause. That maximum is full opacity when the button is checked and half opacity when it
 * is not, and it is recomputed by checked(). disable and enable take the button out of the layout
 * and put it back.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.animation.Animator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

public class QuickActionButtonView extends ToggleButton implements IActionButtonView {

    public float _maxAlpha = 1.0f;

    /**
     * A copy-on-write list lets performToggle iterate safely even if a listener is added while the
     * listeners are being notified.
     */
    public CopyOnWriteArrayList<InteractionListener> _interactionListeners = new CopyOnWriteArrayList<InteractionListener>();

    public QuickActionButtonView(Context context) {
        super(context);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Listeners are told of every click. The checked state itself is left to
                // ToggleButton's own click handling.
                performToggle();
            }
        });
    }

    protected void performToggle() {
        for (InteractionListener listener : _interactionListeners) {
            listener.onToggle();
        }
    }

    @Override
    public void addInteractionListener(InteractionListener interactionListener) {
        // Null listeners are ignored, so performToggle never has to check for them.
        if (interactionListener != null) {
            _interactionListeners.add(interactionListener);
        }
    }

    @Override
    public void show() {

        // Cancelling first stops any fade still in progress, so the fade-in starts from the
        // button's current alpha.
        animate().cancel();
        animate().alpha(_maxAlpha).setStartDelay(0).setDuration(800).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the 800 ms fade-in the button stays visible for 1500 ms, then fades to 0
                // over 1000 ms. Clearing the shared animator's listener keeps the fade-out from
                // calling this callback again when it ends.
                animate().alpha(0f).setStartDelay(1500).setDuration(1000);
                animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {    }
        });
    }

    @Override
    public void hide() {

        this.animate().alpha(0f).setDuration(400);
    }

    @Override
    public void disable() {
        setVisibility(View.GONE);
    }

    @Override
    public void enable() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void checked(boolean checked) {
        setChecked(checked);
        // The new maximum alpha only takes effect on the next show(). Example: unchecking makes
        // the next fade-in stop at 0.5.
        computeMaxAlpha();

    }

    private void computeMaxAlpha() {

        _maxAlpha = 1f;

        if (!isChecked()) {
            _maxAlpha = 0.5f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
