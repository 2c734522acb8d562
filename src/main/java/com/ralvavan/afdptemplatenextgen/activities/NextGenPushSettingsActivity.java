/*
 * Shows the push notification settings list inside a collapsible store screen. onCreate inflates
 * push_settings_view, refreshes its model with null, and adds it to the inherited container. The
 * network broadcast receiver refreshes the same list each time an update arrives.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsListView;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

public class NextGenPushSettingsActivity extends StoreKitCollapsableActivity {

    private NextGenPushSettingsListView _listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (StitchUtils.isSmartphone(this))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // attachToRoot is false, so the container only supplies layout params, and the view is
        // added explicitly two lines below.
        _listView = (NextGenPushSettingsListView) LayoutInflater.from(this).inflate(R.layout.push_settings_view, getContainer(), false);
        _listView.updateModel(null);
        getContainer().addView(_listView);
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        // Each network update re-runs updateModel(null) on the list; getContainer hands the
        // receiver the inherited _coordinatorLayout.
        return new SKNetworkBroadcastReceiver(this){
            @Override
            public void onUpdate(Context context, Intent intent) {
                _listView.updateModel(null);
            }

            @Override
            public View getContainer() {
                return _coordinatorLayout;
            }
        };
    }
}
