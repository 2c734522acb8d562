/*
 * Shows or hides one progress overlay inside any ViewGroup. setProgressBar inflates the overlay on
 * the first show, picks a dark or light tint from the contrast with the root's background, and
 * fades the overlay in or out. showProgressBar shows it and posts the matching hide on the root
 * after a delay. The overlay is looked up by id on each call, so repeated calls reuse the same
 * inflated container.
 */
package com.ralvavan.stitch.presentation.view.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.stitch.presentation.R;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

public abstract class StitchViewUtil {

    /**
     * Minimum contrast ratio between the dark tint and the opaque background; below this value the
     * light tint is used instead, and such ratios run from 1 to 21.
     */
    private static final double CONTRAST_THRESHOLD = 2.6;

    @SuppressFBWarnings("BC_UNCONFIRMED_CAST_OF_RETURN_VALUE")
    public static ViewGroup setProgressBar(ViewGroup root, boolean visible) {
        // Null when the overlay was never inflated into this root.
        ViewGroup progressBarContainer = (ViewGroup) root.findViewById(R.id.sk_progressBar_container);

        // Inflation happens only when showing, so a hide request on a fresh root does nothing and
        // the method returns null.
        if ((progressBarContainer == null) && visible) {
            // With attachToRoot set to true, inflate returns root itself, so the container is then
            // searched for beneath it.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(root.getContext()).inflate(R.layout.stitch_sk_progressbar, root, true);
            progressBarContainer = (ViewGroup) viewGroup.findViewById(R.id.sk_progressBar_container);
        }

        if ((progressBarContainer != null) && visible) {
            final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.sk_progressBar);
            final TextView progressBarText = (TextView) root.findViewById(R.id.sk_progressBar_text);

            final int blackColor = ContextCompat.getColor(root.getContext(), R.color.stitch_black_light_translucent);
            final int whiteColor = ContextCompat.getColor(root.getContext(), R.color.stitch_white_translucent);

            Drawable backGroundDrawable = root.getBackground();

            if (backGroundDrawable instanceof ColorDrawable) {
                int backGroundColor = ((ColorDrawable) backGroundDrawable).getColor();

                // The background alpha is forced to 255 because calculateContrast requires an
                // opaque background. For example, a near-black background gives a ratio close to
                // 1, which is under 2.6, so the white tint is chosen.
                double contrastRatio = ColorUtils.calculateContrast(blackColor, ColorUtils.setAlphaComponent(backGroundColor, 255));

                if (contrastRatio < CONTRAST_THRESHOLD) {
                    progressBarText.setTextColor(whiteColor);
                    progressBar.getIndeterminateDrawable().setColorFilter(whiteColor, PorterDuff.Mode.MULTIPLY);
                } else {
                    progressBarText.setTextColor(blackColor);
                    progressBar.getIndeterminateDrawable().setColorFilter(blackColor, PorterDuff.Mode.MULTIPLY);
                }
            } else {
                // Backgrounds that are not plain colours, including a null background, fall back
                // to the dark tint.
                progressBarText.setTextColor(blackColor);
                progressBar.getIndeterminateDrawable().setColorFilter(blackColor, PorterDuff.Mode.MULTIPLY);
            }
        }

        if (progressBarContainer != null) {
            // Visibility is set before the fade begins.
            progressBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

            BaseInterpolator inter;
            if (visible) {
                inter = new AccelerateDecelerateInterpolator();
            } else {
                inter = new AccelerateInterpolator();
            }

            // The starting alpha is reset on every call, so a show always fades from 0 to 1 and a
            // hide from 1 to 0, even when an earlier animation was cut short.
            progressBarContainer.setAlpha(visible ? 0 : 1);
            progressBarContainer.animate()
                    .alpha(visible ? 1 : 0)
                    .setDuration(progressBarContainer.getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setInterpolator(inter)
                    .start();
        }

        // Null only when hiding on a root where the overlay was never shown.
        return progressBarContainer;
    }

    /**
     * The delayed hide is never cancelled by a later call, so with overlapping calls each one
     * hides the overlay when its own delay runs out.
     */
    public static ViewGroup showProgressBar(final ViewGroup viewGroup, long durationInMillis) {
        ViewGroup progressContainer = setProgressBar(viewGroup, true);
        viewGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgressBar(viewGroup, false);
            }
        }, durationInMillis);

        return progressContainer;
    }
}
