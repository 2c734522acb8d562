/*
 * Retints a SwitchCompat's thumb and track: each current drawable is wrapped, given a two-state
 * tint list, and set back on the switch.
 */
package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;

public class SwitchUtils {

    /**
     * Set {@link SwitchCompat} thumb and track color
     * Note : Of course operation is not animated
     */
    public static void setCheckBoxColors(final SwitchCompat switchCompat, @ColorInt final int trackColor, @ColorInt final int thumbColor) {
        // A ColorStateList uses the first entry whose state set matches, and each entry here
        // matches exactly one of unchecked or checked.
        final int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked }, // unchecked
                new int[] { android.R.attr.state_checked }  // checked
        };

        // Index order follows states: the fixed grey applies when unchecked and the caller's
        // colour when checked. The thumb colours below follow the same order.
        final int[] trackColors = new int[] {
                0xFF999999, trackColor
        };

        final int[] thumbColors = new int[] {
                0xFFDDDDDD, thumbColor
        };
        // DrawableCompat.wrap may return a new object, so the wrapped drawables are set back on
        // the switch at the end.
        final Drawable thumbDrawable = DrawableCompat.wrap(switchCompat.getThumbDrawable());
        DrawableCompat.setTintList(thumbDrawable, new ColorStateList(states,thumbColors));
        final Drawable trackDrawable = DrawableCompat.wrap(switchCompat.getTrackDrawable());
        DrawableCompat.setTintList(trackDrawable, new ColorStateList(states,trackColors));
        switchCompat.setThumbDrawable(thumbDrawable);
        switchCompat.setTrackDrawable(trackDrawable);

    }

}
