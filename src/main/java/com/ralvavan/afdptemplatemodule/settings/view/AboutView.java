/*
 * Shows an about popup when the view is tapped. Each tap inflates a fresh content layout, fills in
 * the version labels and hands it to SettingPopupUtils as a dialog that fills both directions. A
 * long press on the powered-by image shows or hides the versions section with a fade, acting on
 * the layout kept from the latest popup.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.SettingPopupUtils;
import com.ralvavan.dp.connection.ConnectionHelper;

public class AboutView extends FrameLayout implements View.OnClickListener {

    /**
     * Reassigned by every showAboutPopup call, so it refers to the most recent popup. The
     * long-click listener depends on it being set, which holds because that listener is attached
     * only to an image inside the same popup.
     */
    private LinearLayout _versionsLayout;

    public AboutView(Context context) {
        super(context);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AboutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only after XML inflation, so a view built in code never gets the
        // click listener; in the layout editor none is attached either.
        if (isInEditMode()) {
            return;
        }
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Show about popup
        showAboutPopup();
    }

    public void showAboutPopup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final View view = inflater.inflate(R.layout.about_content_view, null);

        _versionsLayout = (LinearLayout) view.findViewById(R.id.versions);
        ImageView poweredBy = (ImageView) view.findViewById(R.id.poweredBy);
        TextView app_factory_version = (TextView) view.findViewById(R.id.app_factory_version);
        TextView kiosk_template_version = (TextView) view.findViewById(R.id.kiosk_template_version);
        TextView reader_version = (TextView) view.findViewById(R.id.reader_version);

        TextView git_sha = (TextView) view.findViewById(R.id.git_sha);

        // The toggle is attached before poweredBy may be hidden. Once it is hidden it cannot be
        // long-pressed, and the versions section keeps the visibility the layout gives it.
        poweredBy.setOnLongClickListener(_versionsLongClickListener);

        if (ConnectionHelper.getInstance(getContext()).noBrandingPoweredBy()) {
            poweredBy.setVisibility(GONE);
        }

        // Each label keeps its layout text and gets a suffix appended, so a label reading "Reader"
        // would become "Reader (5.14)".
        app_factory_version.setText(app_factory_version.getText() + " (5.14)");
        kiosk_template_version.setText(kiosk_template_version.getText() + " (5.14)");
        reader_version.setText(reader_version.getText() + " (5.14)");
        git_sha.setText("Commit : 936ef7645b");

        SettingPopupUtils.createDialogFragment(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View.OnLongClickListener _versionsLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // GONE fades in and becomes VISIBLE. Any other state, including INVISIBLE, fades out
            // and becomes GONE.
            if (_versionsLayout.getVisibility() == View.GONE) {
                _versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
                _versionsLayout.setVisibility(View.VISIBLE);
            }
            else {
                _versionsLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                _versionsLayout.setVisibility(View.GONE);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
}
