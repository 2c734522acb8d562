/*
 * Runs the base application setup, then asks the subclass for a task notification view and, if one
 * is returned, hands it to the shared download manager instance.
 */
package com.ralvavan.dp.kioskwidgets.application;

import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.greendroid.GDApplication;
import com.ralvavan.utils.zave.ZaveDownloadManager;

/**
 * Application class.
 * This is the entry point of the app.
 */
public abstract class KioskWidgetsApplication extends GDApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        TasksManagerNotifView tasksManagerNotifView = initializedTasksManagerNotifView();
        if (tasksManagerNotifView != null)
            ZaveDownloadManager.getInstance(this).setTasksManagerNotifView(tasksManagerNotifView);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Subclasses supply the view for task notifications; returning null leaves the download
     * manager without one.
     */
    protected abstract TasksManagerNotifView initializedTasksManagerNotifView();

}
