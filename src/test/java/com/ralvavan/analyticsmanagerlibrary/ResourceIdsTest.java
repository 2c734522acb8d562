package com.ralvavan.analyticsmanagerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.ralvavan.afdptemplatenextgen.StartHost;
import org.robolectric.RuntimeEnvironment;

/** The ids fixed in the analytics libraries' R classes (src/main/java) point at the resources of those names in the built apk. */
@RunWith(StartHost.DeviceRunner.class)
public class ResourceIdsTest {
    @Test
    public void fixedIdsResolveByName() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("analytics_dispatcher_classes", res.getResourceEntryName(R.array.analytics_dispatcher_classes));
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertFalse(res.getBoolean(com.ralvavan.adjustanalyticslibrary.R.bool.adjust_analytics_prod_environment));
        assertEquals("adjust_analytics_default_app_token",
                res.getResourceEntryName(com.ralvavan.adjustanalyticslibrary.R.string.adjust_analytics_default_app_token));
    }
}
