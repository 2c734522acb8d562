/*
 * Builds the settings screen from an ordered list of entry keys passed in its arguments: each key
 * becomes a view, and the views are stacked in a vertical container with thin divider lines
 * between them. The list is read in onCreateView and kept, so update, called from the hosting
 * activity's network receiver, can clear and rebuild the same entries. While resumed, the fragment
 * listens to the shared TouchLocker and shows or hides an overlay view as touch locking changes.
 */
package com.ralvavan.afdptemplatemodule.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.ArchiveContentView;
import com.ralvavan.afdptemplatemodule.settings.view.LegalView;
import com.ralvavan.afdptemplatemodule.settings.view.LicencesView;
import com.ralvavan.afdptemplatemodule.settings.view.PrivacyPolicyView;
import com.ralvavan.afdptemplatemodule.settings.view.PushSettingsView;
import com.ralvavan.afdptemplatemodule.settings.view.RestoreView;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.stitch.presentation.fragment.UpdateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that allow to display the different settings views.
 */
public class SettingsFragment extends Fragment implements TouchLocker.TouchLockListener, UpdateCallback
{
    /**
     * Entry keys shared with SettingsActivity and matched in displaySettingsViews; any other
     * string falls to the default case and produces no view.
     */
    public static final String SETTINGS_ANALYTICS       = "analytics";
    public static final String SETTINGS_ABOUT           = "settingsAbout";
    public static final String SETTINGS_LICENCES        = "settingsLicences";
    public static final String SETTINGS_LEGAL           = "settingsLegal";
    public static final String SETTINGS_PRIVACY_POLICY  = "privacyPolicy";
    public static final String SETTINGS_PUSH            = "settingsPush";
    public static final String SETTINGS_RESTORE         = "settingsRestore";
    public static final String SETTINGS_ARCHIVE_CONTENT = "settingsArchiveContent";
    public static final String SETTINGS_CONTACT_SUPPORT = "settingsContactSupport";

    /**
     * Bundle key under which newInstance stores the ordered key list.
     */
    public static final String SETTINGS_ARGS_NAME       = "settingsArgumentName";

    protected LinearLayout _settingsContainer;

    protected View _touchLockerView;

    /**
     * Ordered keys from the arguments; stays null when the arguments or the list are missing, and
     * then update does nothing.
     */
    protected List<String> _settingViewsType;

    public static SettingsFragment newInstance(ArrayList<String> orderedViews)
    {
        SettingsFragment fragment = new SettingsFragment();

        Bundle args = new Bundle();
        args.putStringArrayList(SETTINGS_ARGS_NAME, orderedViews);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View theView = inflater.inflate(R.layout.settings_layout, container, false);

        _touchLockerView = theView.findViewById(R.id.touch_locker_view);
        _settingsContainer = (LinearLayout) theView.findViewById(R.id.settings_container);

        // With no arguments or an empty list, the container stays as the layout defines it.
        if (getArguments() != null)
        {
            _settingViewsType =  getArguments().getStringArrayList(SETTINGS_ARGS_NAME);
            if(_settingViewsType != null && _settingViewsType.size() > 0)
            {
                displaySettingsViews(_settingViewsType);
            }
        }

        return theView;
    }

    @Override
    public void update()
    {
        if(_settingViewsType != null && _settingViewsType.size() > 0)
        {
            displaySettingsViews(_settingViewsType);
        }
    }

    private void displaySettingsViews(final List<String> settingsList)
    {
        // Clearing first means update can rebuild the entries many times without stacking
        // duplicates.
        _settingsContainer.removeAllViews();

        for(String settingType : settingsList)
        {
            View settingView = null;
            switch (settingType)
            {
                case SETTINGS_ANALYTICS:
                    settingView = new AnalyticsSettingsView(getActivity());
                    break;
                case SETTINGS_CONTACT_SUPPORT:
                    settingView = LayoutInflater.from(getContext()).inflate(R.layout.contact_support_view, _settingsContainer, false);
                    break;
                case SETTINGS_ABOUT:
                    settingView = LayoutInflater.from(getContext()).inflate(R.layout.about_view, _settingsContainer, false);
                    break;
                case SETTINGS_LICENCES:
                    settingView = new LicencesView(getActivity());
                    break;
                case SETTINGS_LEGAL:
                    // Legal and privacy policy entries appear only when their URL string resources
                    // are non-empty, even though the activity always lists them.
                    if (!TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_legals_url)))
                    {
                        settingView = new LegalView(getActivity());
                    }
                    break;
                case SETTINGS_PRIVACY_POLICY:
                    if (!TextUtils.isEmpty(getContext().getResources().getString(R.string.afsmt_privacy_policy_url)))
                    {
                        settingView = new PrivacyPolicyView(getActivity());
                    }
                    break;
                case SETTINGS_PUSH:
                    // Push, restore and archive flags are checked again here, so a key in the list
                    // still yields no view if its flag is off when the views are built.
                    if (KioskParams.isPushEnabled(getContext()))
                    {
                        if(KioskParams.isPushSettingsByTitleEnabled(getContext()))
                        {
                            settingView = getPushByTitleSettingsView();
                        }
                        else
                        {
                            settingView = getPushSettingsView();
                        }
                    }
                    break;
                case SETTINGS_RESTORE:
                    if (KioskParams.isRestoreEnable(getContext()))
                    {
                        settingView = new RestoreView(getActivity());
                    }
                    break;
                case SETTINGS_ARCHIVE_CONTENT:
                    if (KioskParams.isArchiveContentEnable(getContext()))
                    {
                        settingView = new ArchiveContentView(getContext());
                    }
                    break;
                default:
                    break;
            }

            // A null view means the entry is skipped, and no separator is added for it either.
            if (settingView != null)
            {
                _settingsContainer.addView(settingView);
            }

            // no separator after the last entry
            int index = settingsList.indexOf(settingType);
            // A separator follows each added view except the one at the last list position. The
            // test uses list position, not whether a later view was actually produced: with about,
            // licences, legal, privacyPolicy and an empty privacy URL, legal sits at index 2 of 4,
            // so a separator is still added after it.
            if(index < settingsList.size() - 1 && settingView != null)
            {
                _settingsContainer.addView(createSeparator());
            }
        }
    }

    /**
     * Protected so a subclass can customize the push entry; by default it turns on automatic
     * download in the inflated view. The cast requires the root of settings_push_view to be a
     * PushSettingsView.
     */
    protected View getPushSettingsView()
    {
        PushSettingsView pushSettingsView = (PushSettingsView) LayoutInflater.from(getContext()).inflate(R.layout.settings_push_view, _settingsContainer, false);
        pushSettingsView.setIsAutomaticDownloadEnabled(true);
        return pushSettingsView;
    }

    /**
     * Used when push settings by title are enabled; by default it returns the same view as
     * getPushSettingsView, so a subclass can override it to supply a per-title variant.
     */
    protected View getPushByTitleSettingsView()
    {
        return getPushSettingsView();
    }

    private View createSeparator()
    {
        View separator = new View(getActivity());
        // The divider is one density-independent pixel tall and spans the container's full width.
        int height = Pixels.convertDipsToPixels(1);
        separator.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, height));
        separator.setBackgroundColor(getContext().getResources().getColor(R.color.drawer_menu_divider_color));

        return separator;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering in onResume and clearing in onPause means only a visible fragment receives
        // lock changes, and the overlay view from onCreateView already exists when callbacks
        // arrive.
        TouchLocker.getInstance().setListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TouchLocker.getInstance().setListener(null);
    }

    @Override
    public void onTouchLockStateChanged(boolean touchLocked)
    {
        // The overlay is visible while touches are locked and is removed from the layout when they
        // are released.
        if (!touchLocked)
        {
            _touchLockerView.setVisibility(View.GONE);
        }
        else
        {
            _touchLockerView.setVisibility(View.VISIBLE);
        }
    }
}
