/*
 * Builds a toggle-style quick action button from a QuickActionButtonDescription. Size and offsets
 * are converted from dips to pixels and placed on RelativeLayout parameters for one of four corner
 * alignments. The background swaps between two images from file paths according to the checked
 * state.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.model.gui.QuickActionButtonDescription;
import com.ralvavan.framework.utils.view.Pixels;

public class QuickActionButtonFactory {

    public static QuickActionButtonView create (Context context, QuickActionButtonDescription param) {

        //set layoutParameters
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Pixels.convertDipsToPixels(param.getWidth()), Pixels.convertDipsToPixels(param.getHeight()));
        // The same x and y are used as the horizontal and vertical distances from whichever parent
        // edges the alignment pins, so each case puts them in a different margin slot.
        int x = Pixels.convertDipsToPixels(param.getX());
        int y = Pixels.convertDipsToPixels(param.getY());
        switch (param.getAlignment()) {
            // No ALIGN_PARENT_TOP rule is needed because RelativeLayout places children at the
            // top-left by default. An alignment that matches no case gets no rules and no margins,
            // so it also lands at the top-left.
            case TOP_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.setMargins(x, y, 0, 0 );
                break;
            case TOP_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.setMargins(0, y,x , 0);
                break;
            // Example: with BOTTOM_RIGHT the margins are (0, 0, x, y), so x is measured in from
            // the right edge and y up from the bottom edge.
            case BOTTOM_RIGHT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(0, 0, x, y);
                break;
            case BOTTOM_LEFT:
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.setMargins(x, 0, 0, y);
                break;
        }

        //set background
        QuickActionButtonView button = new QuickActionButtonView(context);

        // Each BitmapDrawable is decoded from the file path in the description, not from an app
        // resource id.
        BitmapDrawable checkedDrawable = new BitmapDrawable(context.getResources(),param.getCheckedImagePath());
        BitmapDrawable uncheckedDrawable = new BitmapDrawable(context.getResources(),param.getUncheckedImagePath());

        StateListDrawable backgroundSelector = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match. The empty state set matches
        // every state, so the checked image must be added before it or it would never be shown.
        backgroundSelector.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        backgroundSelector.addState(new int[]{}, uncheckedDrawable);

        // Empty on and off labels leave the two background images as the button's only visible
        // content.
        button.setTextOff("");
        button.setTextOn("");
        button.setBackgroundDrawable(backgroundSelector);
        button.setLayoutParams(layoutParams);
        button.setEnabled(true);

        return button;
    }
}
