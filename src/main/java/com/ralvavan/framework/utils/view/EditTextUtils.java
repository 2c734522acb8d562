/*
 * Recolours an EditText's text cursor and its three selection handles by reaching private
 * framework fields through reflection. It reads the resource ids that TextView holds for the
 * cursor and the handles, and loads each drawable, passing the theme on API 21 and later. It tints
 * each one with a SRC_ATOP colour filter and writes it into the matching field of the TextView's
 * internal editor object. Any failure, such as a field that does not exist on the running
 * platform, stops the work at that step and is logged as a warning; drawables already written stay
 * set.
 */
package com.ralvavan.framework.utils.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Field;

@SuppressFBWarnings("REC_CATCH_EXCEPTION")
public class EditTextUtils {

    public static void setCursorDrawableColor(EditText pEditText, int pColor) {
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            // If this field holds null, the getClass call below throws NullPointerException, which
            // the catch logs.
            Object editor = editorField.get(pEditText);

            Class<?> editorClass = editor.getClass();
            // All eight field lookups happen before anything is written, so a missing field aborts
            // the method without changing the view.
            Field mCursorDrawable = editorClass.getDeclaredField("mCursorDrawable");
            Field mSelectHandleLeft = editorClass.getDeclaredField("mSelectHandleLeft");
            Field mSelectHandleRight = editorClass.getDeclaredField("mSelectHandleRight");
            Field mSelectHandleCenter = editorClass.getDeclaredField("mSelectHandleCenter");

            mCursorDrawable.setAccessible(true);
            mSelectHandleLeft.setAccessible(true);
            mSelectHandleRight.setAccessible(true);
            mSelectHandleCenter.setAccessible(true);

            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            Field mTextSelectHandleLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
            Field mTextSelectHandleRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
            Field mTextSelectHandleRes = TextView.class.getDeclaredField("mTextSelectHandleRes");

            mCursorDrawableRes.setAccessible(true);
            mTextSelectHandleLeftRes.setAccessible(true);
            mTextSelectHandleRightRes.setAccessible(true);
            mTextSelectHandleRes.setAccessible(true);

            // These are resource ids read as ints from the TextView itself, not from the editor
            // object.
            int resIdCursorDrawable = mCursorDrawableRes.getInt(pEditText);
            int resIdTextSelectHandleLeft = mTextSelectHandleLeftRes.getInt(pEditText);
            int resIdTextSelectHandleRight = mTextSelectHandleRightRes.getInt(pEditText);
            int resIdTextSelectHandle = mTextSelectHandleRes.getInt(pEditText);

            // The cursor field is written with a two-element array, so it must hold Drawable[].
            // Both entries are loaded from the same cursor id and tinted alike. A field of another
            // type makes set throw, and that exception is logged.
            Drawable[] drawables = new Drawable[2];

            // The theme-taking getDrawable overload exists only from API 21; older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= 21) {
                drawables[0] = pEditText.getContext().getResources().getDrawable(resIdCursorDrawable, pEditText.getContext().getTheme());
                drawables[1] = pEditText.getContext().getResources().getDrawable(resIdCursorDrawable, pEditText.getContext().getTheme());
            } else {
                drawables[0] = pEditText.getContext().getResources().getDrawable(resIdCursorDrawable);
                drawables[1] = pEditText.getContext().getResources().getDrawable(resIdCursorDrawable);
            }

            // SRC_ATOP keeps the drawable's alpha shape and paints the colour only over its
            // non-transparent pixels.
            drawables[0].setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
            drawables[1].setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);

            mCursorDrawable.set(editor, drawables);

            Drawable dleft;
            if (Build.VERSION.SDK_INT >= 21) {
                dleft = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandleLeft, pEditText.getContext().getTheme());
            } else {
                dleft = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandleLeft);
            }
            dleft.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleLeft.set(editor, dleft);

            Drawable dright;
            if (Build.VERSION.SDK_INT >= 21) {
                dright = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandleRight, pEditText.getContext().getTheme());
            } else {
                dright = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandleRight);
            }
            dright.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleRight.set(editor, dright);

            Drawable dcenter;
            if (Build.VERSION.SDK_INT >= 21) {
                dcenter = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandle, pEditText.getContext().getTheme());
            } else {
                dcenter = pEditText.getContext().getResources().getDrawable(resIdTextSelectHandle);
            }
            dcenter.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
            mSelectHandleCenter.set(editor, dcenter);

        } catch (Exception ignored) {
            Logger.getInstance().log(LoggerInterface.Priority.WARN, "EditTextUtils", "Cannot change color in EditText.", ignored);
        }
    }

}
