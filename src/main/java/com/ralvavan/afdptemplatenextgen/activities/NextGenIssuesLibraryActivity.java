/*
 * Shows one title's issues in a collapsable StoreKit screen: onCreate reads the title id and name
 * from the launching intent, inflates the issues layout into the base container and fills its
 * LibraryListView. Each update reported by the network broadcast receiver rebuilds the list the
 * same way, since both paths go through updateIssues.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

/**
 * The library's issues of one title, opened from a title of the library (extras "currentTitleId"
 * and "currentTitleName").
 */
public class NextGenIssuesLibraryActivity extends StoreKitCollapsableActivity {

    private LibraryListView _libraryListView;

    private String _titleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; other devices keep the orientation they would otherwise
        // have.
        if (StitchUtils.isSmartphone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        _titleId = getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_ID);
        String titleName = getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_NAME);
        // Without a name the activity's current title is left as it is.
        if (!TextUtils.isEmpty(titleName)) {
            setTitle(titleName);
        }

        // The layout is attached directly into getContainer(), so library_list_view can be found
        // only after this call.
        LayoutInflater.from(this).inflate(R.layout.app_issues_library_activity, getContainer(), true);
        _libraryListView = (LibraryListView) findViewById(R.id.library_list_view);
        updateIssues();
    }

    private void updateIssues() {
        // With no title id the list is never built, neither at creation nor on network updates.
        if (!TextUtils.isEmpty(_titleId)) {
            // Builder is an inner class of LibraryListView, so it is created on this view instance
            // through the .new syntax.
            _libraryListView.new Builder()
                    .setTitle(_titleId)
                    .setLibType(1)
                    .update();
        }
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver() {
        return new SKNetworkBroadcastReceiver(this) {
            @Override
            public void onUpdate(Context context, Intent intent) {
                updateIssues();
            }

            @Override
            public View getContainer() {
                // Gives the receiver the base activity's coordinator layout as its container view.
                return _coordinatorLayout;
            }
        };
    }
}
