/*
 * Settings row that, when tapped, shows the licences text in a popup that SettingPopupUtils builds
 * from a separately inflated layout.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.SettingPopupUtils;

public class LicencesView extends LinearLayout implements View.OnClickListener {

    public LicencesView(Context context) {
        super(context);
        setLayoutParams();
        init();
    }

    public LicencesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams();
        init();
    }

    public LicencesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutParams();
        init();
    }

    private void setLayoutParams() {
        setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddingOffset = (int) getResources().getDimension(R.dimen.settings_layout_padding);
        setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset);
        // Padding is equal on all sides, and the layout transition animates later changes to the
        // children.
        setLayoutTransition(new LayoutTransition());
        setLayoutParams(params);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.licences_view, this, true);
        // inflate with attachToRoot true returns this view, so the click listener covers the whole
        // row.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Show licence popup
        showLicencesPopup();
    }

    private void showLicencesPopup() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new content view is inflated with no parent on every tap, so each popup gets its own
        // view tree.
        final View view = inflater.inflate(R.layout.licences_content_view, null);

        // The width fills the parent, while the height is passed as the fixed value 400, unlike
        // the about popup, which fills in both directions.
        SettingPopupUtils.createDialogFragment(view, ViewGroup.LayoutParams.MATCH_PARENT, 400);
    }

}
