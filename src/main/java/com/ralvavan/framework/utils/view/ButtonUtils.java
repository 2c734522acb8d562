/*
 * Tints the box of a check box with a two-state ColorStateList, applied through
 * CompoundButtonCompat so it also takes effect on API levels without native button tinting.
 */
package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;

public class ButtonUtils {

    /**
     * Tints the box of the check box: uncheckedColor when unchecked, checkedColor when checked.
     */
    public static void setCheckBoxColors(final AppCompatCheckBox checkBox, @ColorInt final int uncheckedColor, @ColorInt final int checkedColor) {
        // A negative attribute id matches the state being off, so the first entry covers unchecked
        // and the second covers checked; colors pair with states by index.
        final int[][] states = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        final int[] colors = new int[] { uncheckedColor, checkedColor };
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
    }
}
