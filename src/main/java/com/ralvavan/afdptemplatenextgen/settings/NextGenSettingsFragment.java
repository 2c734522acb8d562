/*
 * Settings screen that inflates its own layout for the push-by-title settings section and sends a
 * "setting" screen view to analytics each time it resumes.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKiosk;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatenextgen.R;

import java.util.ArrayList;

public class NextGenSettingsFragment extends SettingsFragment {

    /**
     * The input list travels as a fragment argument under "settingsArgumentName", so it is kept
     * when the framework re-creates the fragment.
     */
    public static NextGenSettingsFragment newInstance(ArrayList<String> input) {
        NextGenSettingsFragment fragment = new NextGenSettingsFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("settingsArgumentName", input);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View getPushByTitleSettingsView() {
        // attachToRoot is false, so the returned view is not added to _settingsContainer, which
        // only supplies layout parameters.
        return LayoutInflater.from(getContext()).inflate(R.layout.settings_push_by_title_view, _settingsContainer, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ModuleKiosk.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("setting");
    }
}
