package com.ralvavan.afdptemplatemodule.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The drawer of the home screen lists every entry NextGen registers, in the order of drawer_array,
 * each under its title from drawer_title_array.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NextGenDrawerTest {

    @Test
    public void drawerListsEveryRegisteredEntry() {
        NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class).get();
        activity.createDrawerItemExecutor();
        activity.initDrawerItemExecutor();

        assertEquals(Arrays.asList("Store", "Library", "Settings", "Website", "Redeem"),
                activity._defaultDrawerItemExecutor.getAvailableDrawerTypeList());
        assertEquals("Redeem a code", activity._defaultDrawerItemExecutor.getAvailableDrawerTitleList().get(4));
    }

    @Test
    public void websiteEntryOpensTheAppsPage() {
        NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class).get();
        activity.createDrawerItemExecutor();
        activity.initDrawerItemExecutor();

        activity._defaultDrawerItemExecutor.createFragmentOrExecuteActionFromPosition(3);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        WebViewActivity website = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView page = website.findViewById(R.id.app_webview);
        assertEquals(activity.getString(R.string.app_webview_url), shadowOf(page).getLastLoadedUrl());
    }
}
