/*
 * Application entry point that sets up shared libraries and then builds the kiosk.
 */
package com.ralvavan.afdptemplatenextgen;

import com.ralvavan.dp.kioskwidgets.application.KioskWidgetsApplication;
import com.ralvavan.framework.utils.fresco.FrescoSettings;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.tasks.TasksManagerNotifView;

/**
 * The application: sets up the image pipeline and the cipher, then builds the {@link NextGen} kiosk.
 */
public class NextGenApplication extends KioskWidgetsApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FrescoSettings.initFresco(this);
        // what is kept encrypted (content keys, user data, DRM sources) goes through the global cipher
        CipherUtils.initGlobalCipher(this);
        // The new object is not stored here; NextGen.getInstance reaches it because
        // initializeApplication puts it in sInstance. It is built last so that Fresco and the
        // cipher are ready first.
        new NextGen(this);
    }

    @Override
    protected TasksManagerNotifView initializedTasksManagerNotifView() {
        // Persistent download notification with the system download icon, the app name and the
        // notification title.
        return new TasksManagerNotifView(this, android.R.drawable.stat_sys_download,
                getString(R.string.afsmt_app_name), getString(R.string.notif_persistent_title), null);
    }
}
