/*
 * Base for the page transitions. transformPage sends a view to the vertical or the horizontal
 * hook, chosen by _orientation. It then calls fadePage on top, but only when useFade is set, and
 * it ignores null views. Subclasses use resetView to return a view to its identity transform,
 * which the shown transformers do at position 0 and outside their active band.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 
 * Base class of the adjustable page transitions.
 * 
 */
public abstract class AdjustablePageTransformer implements IAdjustablePageTransformer {

    /**
     * Use for element with Z-Axis in {@link PageTransition}. Ex: Flip
     */
    protected boolean _useRotation = false;
    /**
     * Any value other than LinearLayout.VERTICAL takes the horizontal path.
     */
    private int _orientation = LinearLayout.HORIZONTAL;
    private boolean useFade = false;

    public AdjustablePageTransformer() {

    }

    @Override
    public int getOrientation() {
        return _orientation;
    }

    @Override
    public void setOrientation(int orientation) {
        _orientation = orientation;
    }

    public boolean isUseFade() {
        return useFade;
    }

    public void setUseFade(boolean useFade) {
        this.useFade = useFade;
    }

    public boolean getUseRotation() {
        return _useRotation;
    }

    protected abstract void transformPageHorizontal(View view, float position);

    protected abstract void transformPageVertical(View view, float position);

    protected abstract void fadePage(View view, float position);

    /**
     * Clears every property the transformers set, so a view that leaves a transition is not left
     * part-way through it.
     */
    protected void resetView(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setTranslationX(0);
        view.setTranslationY(0);
        // setTranslationZ exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setTranslationZ(0);
        }
    }

    @Override
    public void transformPage(View view, float position) {
        if (view != null) {
            if (_orientation == LinearLayout.VERTICAL) {
                transformPageVertical(view, position);
            } else {
                transformPageHorizontal(view, position);
            }
            // Runs after the orientation hook, so the alpha set by fadePage overrides the alpha
            // set by that hook.
            if (isUseFade()) {
                fadePage(view, position);
            }
        }
    }
}
