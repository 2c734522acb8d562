/*
 * View contract backed by a notification, which a tasks manager fills with the current task,
 * counts of completed and total tasks, global progress and errors.
 */
package com.ralvavan.tasks;

import android.app.Notification;

/**
 * View of the tasks manager, shown as the foreground notification of {@link TasksManagerService}.
 */
public interface ITasksManagerView {

    void setProgress(Task<?, ?, ?> task, int percent, int nbTasksCompleted, int nbTasks, GlobalProgress globalProgress);

    void setErrorMessage(String message);

    Notification getNotification();

    /**
     * Id of the notification.
     */
    int getId();

    void setPresenter(Object presenter);
}
