/*
 * Hosts a SettingsFragment whose entries depend on kiosk configuration flags: onCreate builds the
 * ordered list of entry keys and hands it to the fragment, and a network broadcast receiver asks
 * that fragment to rebuild itself when an update arrives. The activity also locks phones to
 * portrait, takes its title from an intent extra, and handles Up navigation by either rebuilding
 * the parent back stack or returning to the parent in the current task.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.stitch.domain.utils.view.StitchUtils;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;
import com.ralvavan.storekit.activity.StoreKitCollapsableActivity;
import com.ralvavan.storekit.broadcast.SKNetworkBroadcastReceiver;

import java.util.ArrayList;

/**
 * This activity contains a settings list.
 */
public class SettingsActivity extends StoreKitCollapsableActivity
{

    /**
     * Kept so the broadcast receiver can reach the fragment; it is null until onCreate has run.
     */
    private Fragment _settingsFragment;

    /**
     * Activity arguments reference.
     */
    public static final String EXTRA_ACTIVITY_TITLE = "EXTRA_ACTIVITY_TITLE";

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // CHECK IF SMARTPHONE. IF SO, FORCE ORIENTATION.
        if (StitchUtils.isSmartphone(this))
        {
            // Force portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            String activityTitle = intent.getStringExtra(EXTRA_ACTIVITY_TITLE);
            // The title extra is optional: a null or empty value leaves the activity's default
            // title in place.
            if (!TextUtils.isEmpty(activityTitle))
            {
                // Set activity title
                setTitle(activityTitle);
            }
        }

        // The settings layout is attached to the container from the parent activity class, and it
        // must exist before the transaction below targets R.id.container inside it.
        LayoutInflater.from(this).inflate(R.layout.activity_settings, getContainer(), true);
        _settingsFragment = createSettingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, _settingsFragment).commit();
    }

    @Override
    protected SKNetworkBroadcastReceiver createBroadcastReceiver()
    {
        return new SKNetworkBroadcastReceiver(this)
        {
            @Override
            public void onUpdate(Context context, Intent intent)
            {
                // instanceof is false for null, so an update that arrives before the fragment
                // exists is ignored; SettingsFragment implements UpdateCallback and redraws all
                // its entries.
                if(_settingsFragment instanceof UpdateCallback)
                {
                    ((UpdateCallback)_settingsFragment).update();
                }
            }

            @Override
            public View getContainer()
            {
                // Gives the receiver the coordinator layout from the parent activity class as its
                // container view.
                return _coordinatorLayout;
            }
        };
    }

    /**
     * Protected so a subclass can supply a different fragment; by default the ordered list is
     * passed as the fragment's arguments.
     */
    protected SettingsFragment createSettingFragment()
    {
        return SettingsFragment.newInstance(getOrderedViewList());
    }

    /**
     * Entries appear on screen in list order. For example, with push and restore enabled and the
     * other flags off, the list is settingsPush, settingsRestore, settingsAbout, settingsLicences,
     * settingsLegal, privacyPolicy.
     */
    public ArrayList<String> getOrderedViewList()
    {
        ArrayList<String> _orderedViewList = new ArrayList<>();
        if (KioskParams.isAnalyticsSettingsViewEnable(this))
        {
            _orderedViewList.add(SettingsFragment.SETTINGS_ANALYTICS);
        }
        if (KioskParams.isPushEnabled(this))
        {
            _orderedViewList.add(SettingsFragment.SETTINGS_PUSH);
        }
        if (KioskParams.isRestoreEnable(this))
        {
            _orderedViewList.add(SettingsFragment.SETTINGS_RESTORE);
        }
        if (KioskParams.isArchiveContentEnable(this))
        {
            _orderedViewList.add(SettingsFragment.SETTINGS_ARCHIVE_CONTENT);
        }
        if (KioskParams.canContactSupport(this))
        {
            _orderedViewList.add(SettingsFragment.SETTINGS_CONTACT_SUPPORT);
        }
        // These four entries are always listed; the fragment can still drop legal and privacy
        // policy when their URL strings are empty.
        _orderedViewList.add(SettingsFragment.SETTINGS_ABOUT);
        _orderedViewList.add(SettingsFragment.SETTINGS_LICENCES);
        _orderedViewList.add(SettingsFragment.SETTINGS_LEGAL);
        _orderedViewList.add(SettingsFragment.SETTINGS_PRIVACY_POLICY);
        return _orderedViewList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // shouldUpRecreateTask is true when the activity was opened from another app's
                // task, so the parent chain is rebuilt in a new task.
                if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent))
                {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.create(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntentWithParentStack(upIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                }
                else if (upIntent != null)
                {
                    // This activity is part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, upIntent);
                }
                else
                {
                    // No parent activity is declared, so Up behaves like Back.
                    onBackPressed();
                }

                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
