package com.ralvavan.framework.utils.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * ColorStateListBuilder is an helper for programatically building new {@link ColorStateList}
 *
 * Use {@link #append(int, int[]...)} to register a color for a states combination
 * then use {@link #build()}
 *
 * Note that the order in which states are described will be taken into account,
 * i.e. if you first pass a color for PRESSED state, then a color for ENABLED state,
 * the PRESSED color will take the precedence over ENABLED state if PRESSED is true too)
 * Please refer to Android documentation on State List drawable for more informations.
 */
public class ColorStateListBuilder {


    /**
     * A positive attribute id requires the state to be true. The negated id in the paired constant
     * requires it to be false.
     */
    public static final int[] ENABLED = new int[] {android.R.attr.state_enabled};
    public static final int[] DISABLED = new int[] {-android.R.attr.state_enabled};
    public static final int[] FOCUSED = new int[] {android.R.attr.state_focused};
    public static final int[] UNFOCUSED = new int[] {-android.R.attr.state_focused};
    public static final int[] ACTIVATED = new int[] {android.R.attr.state_activated};
    public static final int[] DEACTIVATED = new int[] {-android.R.attr.state_activated};
    public static final int[] PRESSED = new int[] {android.R.attr.state_pressed};
    public static final int[] UNPRESSED = new int[] {-android.R.attr.state_pressed};
    public static final int[] CHECKED = new int[] {android.R.attr.state_checked};
    public static final int[] UNCHECKED = new int[] {-android.R.attr.state_checked};
    public static final int[] SELECTED = new int[] {android.R.attr.state_selected};
    public static final int[] UNSELECTED = new int[] {-android.R.attr.state_selected};

    /**
     * Kept in insertion order. A ColorStateList uses the first spec whose states all match, so
     * earlier items win.
     */
    List<Item> _items = new ArrayList<>();

    /**
     * append a color for a states combination
     */
    public void append(@ColorInt final int color, final int[]... states) {
        // Concatenates every state array into one spec, so all given states must hold together.
        // For example, PRESSED plus CHECKED gives {state_pressed, state_checked}. With no states
        // the spec is empty and matches anything. Append it last so it acts as the default.
        int length=0;
        for (int[] ss:states) {
            length+=ss.length;
        }
        int[] combinedState=new int[length];
        int offset=0;
        for (int[] ss:states) {
            System.arraycopy(ss, 0, combinedState, offset, ss.length);
            offset+=ss.length;
        }
        // Anonymous Item subclass whose instance initializer copies the color and the combined
        // states.
        _items.add(new Item() {
            {
                _color = color;
                _states=combinedState;
            }
        });
    }

    /**
     * Generate the {@link ColorStateList}
     * @return {@link ColorStateList} object
     */
    @NonNull
    public ColorStateList build() {
        // states[i] pairs with colors[i]. With no items both arrays are empty.
        final int[][] states = new int[_items.size()][];
        final int[] colors = new int[_items.size()];
        for(int i = 0,size = _items.size(); i < size; i++) {
            final Item item = _items.get(i);
            states[i] = item._states;
            colors[i] = item._color;
        }

        return new ColorStateList(states, colors);
    }

    /**
     * Builds a {@link StateListDrawable}
     * @return {@link StateListDrawable}
     */
    @NonNull
    public StateListDrawable buildDrawable(){
        StateListDrawable drawable=new StateListDrawable();
        for (int i = 0,size = _items.size(); i < size; i++) {
            final Item item = _items.get(i);
            // StateListDrawable also takes the first matching state set, so the order matches
            // build().
            drawable.addState(item._states,new ColorDrawable(item._color));
        }
        return drawable;
    }

    /**
     * utility function for applying a tint drawable for a ColorStateList
     * @return a tinted drawable
     */
    @Nullable
    public Drawable applyTint(@NonNull Drawable drawable){
        // Use the returned drawable: wrap may return a different object from the one passed in.
        drawable= DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, build());
        return drawable;
    }

    static class Item {
        int [] _states;
        int _color;
    }
}
