package com.ralvavan.afdptemplatemodule.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
}
