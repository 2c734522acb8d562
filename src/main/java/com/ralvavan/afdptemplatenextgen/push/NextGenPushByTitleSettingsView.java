/*
 * A clickable row that registers itself as its own click listener once inflated and opens
 * NextGenPushSettingsActivity on each tap.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;

public class NextGenPushByTitleSettingsView extends LinearLayout implements View.OnClickListener {

    public NextGenPushByTitleSettingsView(Context context) {
        super(context);
    }

    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenPushByTitleSettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is set only here, so a view built purely through a constructor, without
        // inflation, does not respond to taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent carries no extras.
        Intent i = new Intent(getContext(), NextGenPushSettingsActivity.class);
        getContext().startActivity(i);
    }
}
