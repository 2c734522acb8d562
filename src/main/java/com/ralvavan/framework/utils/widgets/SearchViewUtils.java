/*
 * Tints the parts of a support-library SearchView with one color. Internal view ids are resolved
 * by name at run time. Each image part that is found gets an SRC_ATOP color filter, and the text
 * field gets text, hint and cursor color. The hint icon, held in a private field, is reached by
 * reflection. Parts that cannot be found are skipped, and a reflection failure is only logged, so
 * the remaining parts are still tinted.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.framework.utils.view.EditTextUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Field;

/**
 * Utility methods for SearchView
 */
@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class SearchViewUtils {

    private static final String LOG_TAG = "SearchViewUtils";

    public static void setSearchViewTint(SearchView searchView, @ColorInt int color, Context context) {
        if (searchView != null) {
            // Ids are looked up by resource name through the search view's resources, in the
            // package of the given context; getIdentifier returns 0 when a name does not resolve,
            // and the null checks below then skip that part.
            int searchButtonId = searchView.getContext().getResources().getIdentifier("id/search_button", null, context.getPackageName());
            int searchTextId = searchView.getContext().getResources().getIdentifier("id/search_src_text", null, context.getPackageName());
            int closeButtonId = searchView.getContext().getResources().getIdentifier("id/search_close_btn", null, context.getPackageName());
            int voiceButtonId = searchView.getContext().getResources().getIdentifier("id/search_voice_btn", null, context.getPackageName());
            int magIconId = searchView.getContext().getResources().getIdentifier("id/search_mag_icon", null, context.getPackageName());
            int goButtonId = searchView.getContext().getResources().getIdentifier("id/search_go_btn", null, context.getPackageName());

            ImageView searchButton = (ImageView) searchView.findViewById(searchButtonId);
            if (searchButton != null) {
                // SRC_ATOP keeps the icon's own transparency, so only its opaque pixels take the
                // new color.
                searchButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            EditText text = (EditText) searchView.findViewById(searchTextId);
            if (text != null) {
                text.setTextColor(color);
                text.setHintTextColor(color);
                EditTextUtils.setCursorDrawableColor(text, color);
            }

            ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
            if (closeButton != null) {
                closeButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            ImageView voiceButton = (ImageView) searchView.findViewById(voiceButtonId);
            if (voiceButton != null) {
                voiceButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            ImageView magIcon = (ImageView) searchView.findViewById(magIconId);
            if (magIcon != null) {
                magIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // Besides the filter, the icon's drawable is replaced by the result of
                // DrawableUtils.changeTint and set back on the view.
                Drawable magIconDrawable = magIcon.getDrawable();
                magIconDrawable = DrawableUtils.changeTint(magIconDrawable, color);
                magIcon.setImageDrawable(magIconDrawable);
            }

            try {
                // Any failure here, such as the private field being absent or holding null, lands
                // in the catch below, which logs a warning and lets the go button still be tinted.
                Field drawableField = SearchView.class.getDeclaredField("mSearchHintIcon");
                drawableField.setAccessible(true);
                Drawable drawable = (Drawable) drawableField.get(searchView);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.WARN, LOG_TAG, "Cannot change color of hint icon of : " + searchView, e);
            }

            ImageView goButton = (ImageView) searchView.findViewById(goButtonId);
            if (goButton != null) {
                goButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
