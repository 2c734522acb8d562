/*
 * Shows an empty-list placeholder: an icon plus a message chosen from the device's connectivity
 * and a NoContentDto. onFinishInflate binds the two child views, so it must run before
 * updateModel, which uses them. updateModel checks connectivity first, then whether the dto
 * carries a server error, then lets any custom text from the dto replace the chosen message.
 * setVisibility fades the view in or out whenever its visibility actually changes.
 */
package com.ralvavan.stitch.presentation.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.stitch.presentation.R;
import com.ralvavan.utils.Internet;

public class BaseListNoContentItemView extends FrameLayout implements GenericItemObserverInterface<NoContentDto> {

    public static final String TAG = "BaseListNoContentItemView";

    protected ImageView _icon;
    protected TextView _text;

    public BaseListNoContentItemView(Context context) {
        super(context);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, so both fields stay null there.
        if (isInEditMode()) {
            return;
        }

        _icon = (ImageView) findViewById(R.id.no_content_icon);
        _text = (TextView) findViewById(R.id.no_content_text);
    }

    @Override
    public void updateModel(NoContentDto noContentDto) {
        // Connectivity is read on every call, so the same dto can render differently as the
        // network changes.
        boolean hasConnection = Internet.checkInternetConnection(getContext());
        // Plain "no content" unless the dto carries a server error
        boolean isCauseBy = (noContentDto == null || ((noContentDto == null || noContentDto.getConnectionError() == null) || (noContentDto.getConnectionError() != null && !noContentDto.getConnectionError().isServerError())));
        boolean isCausedByConnection = !hasConnection;
        String text = "";
        // A missing connection wins over every dto state: offline with a server-error dto still
        // shows the no-connection string and icon.
        if (isCausedByConnection) {
            text = getResources().getString(R.string.stitch_afsmt_empty_content_caused_by_connection);
            _icon.setImageResource(R.drawable.stitch_no_connexion);
        } else if (isCauseBy) {
            text = getResources().getString(R.string.stitch_afsmt_empty_content);
            _icon.setImageResource(R.drawable.stitch_no_content);
        } else {
            text = getResources().getString(R.string.stitch_afsmt_empty_content);
            _icon.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.stitch_ic_warning_stitch, getContext().getTheme()));
        }

        // A non-empty custom text replaces whichever message the branches picked, while their icon
        // is kept; null or empty text changes nothing.
        if (noContentDto != null && !TextUtils.isEmpty(noContentDto.getNoContentErrorText())) {
            text = noContentDto.getNoContentErrorText();
        }
        _text.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        if (isInEditMode()) {
            super.setVisibility(visibility);
        }

        // getVisibility() is read before super.setVisibility below, so the fade runs only on a
        // real change and repeating the current value skips it.
        if (getVisibility() != visibility) {
            boolean fadeIn = visibility == View.VISIBLE;
            BaseInterpolator interpolator = (fadeIn ? new AccelerateDecelerateInterpolator() : new AccelerateInterpolator());
            // Alpha is set first so each fade starts fully transparent when showing and fully
            // opaque when hiding.
            float initialAlpha = (fadeIn ? 0.f : 1.f);
            setAlpha(initialAlpha);
            animate().alpha(fadeIn ? 1.f : 0.f)
                    .setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime))
                    .setInterpolator(interpolator)
                    .start();
        }
        super.setVisibility(visibility);
    }
}
