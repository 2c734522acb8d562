/*
 * Factory helpers that build support-library Snackbars on a parent view. A base builder picks a
 * readable action-text colour from a community colour, and the OK and no-internet variants add
 * their actions on top of it. The timeout variant does not use that builder and styles itself with
 * a fixed background, white action text and a warning icon. The remaining helpers recolour a
 * snackbar background or wrap text in a colour span.
 */
package com.ralvavan.utils.view;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.graphics.AQColorUtils;

public class SKSnackbar {


    /**
     * AQColorUtils.getForegroundTextColor chooses the action colour from the community colour, the
     * white colour resource, a fixed #323232 colour and a 14sp size converted to pixels; only the
     * action colour is set, and the background is left as the library gives it.
     */
    public static Snackbar make(@NonNull final View parent, @NonNull final CharSequence text, @Snackbar.Duration final int duration, @ColorInt final int communityMainColor)
    {
        Snackbar snackBar = Snackbar.make(parent, text, duration);

        int actionTextColor = AQColorUtils.getForegroundTextColor(communityMainColor, ContextCompat.getColor(parent.getContext(), R.color.white), Color.parseColor("#323232"), Pixels.convertSpToPx(14));
        snackBar.setActionTextColor(actionTextColor);

        return snackBar;
    }

    public static Snackbar makeOkSnackBar(@NonNull final View parent, String message, @Nullable final View.OnClickListener okClickListener, @ColorInt final int communityMainColor)
    {
        Snackbar snackBar = SKSnackbar.make(parent, message, Snackbar.LENGTH_SHORT, communityMainColor);
        // The listener is wrapped so the action is registered even when okClickListener is null; a
        // null listener is simply skipped on click.
        return snackBar.setAction(parent.getContext().getResources().getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            }
        });
    }

    public static Snackbar makeNoInternetSnackBar(@NonNull final View parent, @Nullable final View.OnClickListener okClickListener, @ColorInt final int communityMainColor)
    {
        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed.
        Snackbar snackBar = SKSnackbar.make(parent, parent.getContext().getResources().getString(R.string.issue_detail_no_internet_toast), Snackbar.LENGTH_INDEFINITE, communityMainColor);
        return snackBar.setAction(parent.getContext().getResources().getString(R.string.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Wi-Fi settings screen is started through the clicked view's context before
                // the optional listener runs.
                v.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                if (okClickListener != null) {
                    okClickListener.onClick(v);
                }
            }
        });
    }

    public static Snackbar makeTimeoutSnackBar(@NonNull final View parent, @Nullable final View.OnClickListener onClickListener)
    {
        Snackbar snackBar = Snackbar.make(
                parent,
                parent.getContext().getResources().getString(R.string.offline_loading_failed),
                Snackbar.LENGTH_INDEFINITE);

        snackBar.setAction(
                parent.getContext().getString(R.string.offline_retry),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onClickListener != null)
                            onClickListener.onClick(v);
                    }
                });

        View view = snackBar.getView();
        view.setBackgroundColor(parent.getResources().getColor(R.color.orangeAlert));

        // Because this snackbar is not built through make, the action colour is fixed to white
        // against the orangeAlert background instead of being derived from a community colour.
        snackBar.setActionTextColor(Color.WHITE);

        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackBar.getView();

        ImageView iv = new ImageView(parent.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        iv.setLayoutParams(params);
        iv.setImageDrawable(VectorDrawableCompat.create(parent.getResources(), R.drawable.ic_warning, parent.getContext().getTheme()));
        iv.setColorFilter(Color.WHITE);

        // The cast assumes the snackbar layout's first child is a LinearLayout holding the message
        // and action; inserting at index 0 puts the white-tinted warning icon before the message.
        LinearLayout layoutText = (LinearLayout) layout.getChildAt(0);
        layoutText.addView(iv, 0);

        return snackBar;
    }



    public static void setBackgroundColor(Snackbar snackBar, @ColorRes int colorId){
        // Changing snackbar background color
        View snackbarView = snackBar.getView();
        // colorId is a colour resource id, resolved against the snackbar view's own context.
        int colorSnack = ContextCompat.getColor(snackbarView.getContext(), colorId);
        snackbarView.setBackgroundColor(colorSnack);
    }



    public static CharSequence getTextColor(CharSequence text, int color){
        SpannableStringBuilder coloredText = new SpannableStringBuilder().append(text);
        // The span covers the whole text, and SPAN_EXCLUSIVE_EXCLUSIVE leaves characters later
        // inserted at either edge uncoloured.
        coloredText.setSpan(new ForegroundColorSpan(color),0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return coloredText;
    }



    public static void removeSnackBar()
    {

    }
}
