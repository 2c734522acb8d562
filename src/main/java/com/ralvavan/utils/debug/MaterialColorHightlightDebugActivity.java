/*
 * Builds its layout in code. For each theme attribute in ATTRS, it reads the color and adds a
 * padded text row filled with that color. The row is labeled with the name at the same index in
 * NAMES and the ARGB value in hex, and all rows are stacked in a scroll view. The text is black or
 * white depending on how bright the swatch is.
 */
package com.ralvavan.utils.debug;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Debug screen showing the colors of the current theme (primary, dark primary, accent, text,
 * background), each with its value, to check their contrast.
 */
public class MaterialColorHightlightDebugActivity extends Activity {

    /**
     * ATTRS and NAMES are parallel arrays, so they must keep the same length and order.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark, android.R.attr.colorAccent,
            android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.colorBackground };
    private static final String[] NAMES = new String[] { "colorPrimary", "colorPrimaryDark", "colorAccent", "textColorPrimary",
            "textColorSecondary", "colorBackground" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < ATTRS.length; i++) {
            TypedArray values = obtainStyledAttributes(new int[] { ATTRS[i] });
            // An attribute the theme does not define shows as transparent, labeled 00000000.
            int color = values.getColor(0, Color.TRANSPARENT);
            values.recycle();
            TextView swatch = new TextView(this);
            swatch.setPadding(32, 32, 32, 32);
            swatch.setBackgroundColor(color);
            swatch.setTextColor(isLight(color) ? Color.BLACK : Color.WHITE);
            swatch.setText(NAMES[i] + "  #" + String.format("%08X", color));
            list.addView(swatch);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    private static boolean isLight(int color) {
        // Brightness is weighted as 0.299 R + 0.587 G + 0.114 B, and alpha is ignored. Pure red
        // gives 255 × 299 / 1000 = 76, which is below 128, so it gets white text.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 >= 128;
    }
}
